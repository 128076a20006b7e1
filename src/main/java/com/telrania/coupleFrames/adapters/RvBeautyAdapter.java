/*
 * Shows a row of round icons and reports which one the user taps, marking the chosen icon with a
 * tick image. In foundation mode every array entry is a drawable drawn as is; otherwise entry 0 is
 * a drawable and every other entry is a colour resource used to tint a shared hair thumbnail. A
 * tap sends the entry's resource id to the listener, or null for entry 0, then records the
 * position and rebinds all rows so only that row shows the tick.
 */
package com.telrania.coupleFrames.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.utils.SizeUtils;
import com.telrania.coupleFrames.view.CircleImageView;

import kotlin.jvm.internal.Intrinsics;

public final class RvBeautyAdapter extends RecyclerView.Adapter<RvBeautyAdapter.ViewHolder> {

    public final class ViewHolder extends RecyclerView.ViewHolder {
        
        private final CircleImageView mImage;
        
        /**
         * Each view is a square as wide as the action bar height with 4 dp padding on all sides;
         * it reads the outer adapter's context, so holders need an adapter instance.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.mImage = (CircleImageView) itemView;
            int actionBarHeight = SizeUtils.INSTANCE.getActionBarHeight(context);
            this.mImage.setLayoutParams(new ViewGroup.LayoutParams(actionBarHeight, actionBarHeight));
            int convertDpToPx = SizeUtils.INSTANCE.convertDpToPx(4, context);
            this.mImage.setPadding(convertDpToPx, convertDpToPx, convertDpToPx, convertDpToPx);
        }

        public final CircleImageView getImage() {
            return this.mImage;
        }
    }
    
    private final Context context;
    private final boolean isFoundationMode;

    private final int[] arrIcons;
    private final OnClickListener onClickListener;
    /**
     * Selected position; 0 by default, so the first icon shows the tick before any tap.
     */
    private int mClickPosition;

    public RvBeautyAdapter(Context context, int[] arrIcons, boolean isFoundationMode, OnClickListener onClickListener) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrIcons, "arrIcons");
        
        this.context = context;
        this.arrIcons = arrIcons;
        this.isFoundationMode = isFoundationMode;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return this.arrIcons.length;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Outside foundation mode, the first entry is treated as a drawable and its filter
        // cleared, since a recycled view may still carry another row's tint.
        if (this.isFoundationMode) {
            holder.getImage().setImageResource(this.arrIcons[i]);
        } else if (i == 0) {
            holder.getImage().setImageResource(this.arrIcons[0]);
            holder.getImage().setColorFilter(null);
        } else {
            holder.getImage().setImageResource(R.drawable.icon_thumbnail_hair);
            holder.getImage().setColorFilter(ContextCompat.getColor(this.context, this.arrIcons[i]), PorterDuff.Mode.SCREEN);
        }

        final RvBeautyAdapter rvBeautyAdapter = this;
        holder.getImage().setOnClickListener(v -> {
            // A negative adapter position ignores the tap, leaving both the listener and the
            // selection untouched.
            if (holder.getAdapterPosition() >= 0) {
                Integer num = null;
                // Position 0 always reports null, so a listener can tell the first entry apart
                // from a real resource id.
                if (holder.getAdapterPosition() > 0) {
                    if (rvBeautyAdapter.onClickListener != null) {
                        OnClickListener onClickListener = rvBeautyAdapter.onClickListener;
                        num = Integer.valueOf(rvBeautyAdapter.arrIcons[holder.getAdapterPosition()]);
                        onClickListener.onClick(num);
                    }
                } else if (rvBeautyAdapter.onClickListener != null) {
                    OnClickListener onClickListener2 = rvBeautyAdapter.onClickListener;
                    onClickListener2.onClick(num);
                }
                // The selection moves even when the listener is null.
                rvBeautyAdapter.mClickPosition = holder.getAdapterPosition();
                rvBeautyAdapter.notifyDataSetChanged();
            }
        });
        // The selected row replaces its icon with the tick image; outside foundation mode its tint
        // is removed first so the tick is not recoloured.
        if (this.mClickPosition == i) {
            if (!this.isFoundationMode) {
                holder.getImage().setColorFilter(null);
            }
            holder.getImage().setImageResource(R.drawable.icon_effect_tick_transperent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        return new ViewHolder(new CircleImageView(this.context));
    }

    public interface OnClickListener {
        void onClick(Integer num);
    }
}
