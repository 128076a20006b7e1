/*
 * Backs a RecyclerView list of frame thumbnails whose data list mixes two kinds of entry: the
 * first localImageCount are drawable resource ids and the rest are image URLs as strings. Local
 * thumbnails are decoded and scaled directly, and remote ones load through Picasso at the same
 * item size. A tap loads the full frame into the static suitBitmap, decoding a local frame at once
 * or fetching a remote one through Glide at the size of a bundled reference frame.
 * frameClickListener.frameClicked is called only after suitBitmap is set, so the listener can read
 * it.
 */
package com.telrania.coupleFrames.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telrania.coupleFrames.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RvFrameAdapter extends RecyclerView.Adapter<RvFrameAdapter.ViewHolder> {
    /**
     * Target size for remote frames, read from a bundled drawable in the constructor; because it
     * is static, each new adapter overwrites it.
     */
    private static int suitheight;
    private static int suitwidth;
    /**
     * Public and static, it holds the bitmap of the frame last tapped and is set just before
     * frameClicked runs, so other code can read it.
     */
    public static Bitmap suitBitmap;
    private int localImageCount;
    private frameClickListener frameClickListener;
    private ArrayList resArray;
    private LayoutInflater inflater;
    private int itemwidth, itemheight;
    private Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mFrameIv;
        private ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            mFrameIv = (ImageView) itemView.findViewById(R.id.image_rv_frame);
            progressBar=(ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }



    public interface frameClickListener {
        void frameClicked(int pos);
    }


    public RvFrameAdapter(ArrayList resArray, Context context, int width, LayoutInflater inflater, frameClickListener frameClickListener, int localImageCount) {
        this.frameClickListener = frameClickListener;
        this.inflater = inflater;
        this.resArray = resArray;
        mContext = context;
        // Each item is half the given width less 20, with a 612:850 width-to-height ratio; a width
        // of 1080 gives 520, and 520*850/612 gives a height of 722 in integer arithmetic.
        itemwidth = width / 2 - 20;
        itemheight = itemwidth * 850 / 612;
        this.localImageCount=localImageCount;
        // The reference drawable is decoded only to read its dimensions.
        Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.image_frame_face_suit_01);
        suitwidth=bitmap.getWidth();
        suitheight=bitmap.getHeight();
    }

    @Override
    public int getItemCount() {
        return resArray.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (position<localImageCount) {
            // Local entries must be Integer resource ids or this cast throws, and the decoded
            // bitmap is scaled to the item size without filtering.
            Bitmap bmp=BitmapFactory.decodeResource(mContext.getResources(),(Integer)  resArray.get(position));
            Bitmap newBitmap=Bitmap.createScaledBitmap(bmp,itemwidth,itemheight,false);
            holder.mFrameIv.setImageBitmap(newBitmap);
        } else {
            // Remote entries become a URL through toString and show a placeholder until they load.
            Picasso.with(mContext).load(resArray.get(position).toString()).placeholder(R.drawable.image_loading_portrait).resize(itemwidth, itemheight).into(holder.mFrameIv);
        }

        holder.mFrameIv.setOnClickListener(v -> {
            if (holder.getAdapterPosition() >= 0) {

                // Local frames are decoded at full size, not at thumbnail size, before the
                // listener is told.
                if (position < localImageCount) {
                    suitBitmap = BitmapFactory.decodeResource(mContext.getResources(), (Integer) resArray.get(position));
                    Log.e("bitmap height",suitBitmap.getHeight()+"");
                    Log.e("bitmap Width",suitBitmap.getWidth()+"");
                    frameClickListener.frameClicked(holder.getAdapterPosition());
                }
                else {
                    // Shows progress while the remote frame downloads, and hides it once the
                    // bitmap is delivered or the download fails.
                    holder.progressBar.setVisibility(View.VISIBLE);
                    Glide.with(mContext).asBitmap().load(resArray.get(position).toString())
                            .into(new CustomTarget<Bitmap>(suitwidth,suitheight) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    // Glide was asked for a bitmap of suitwidth by suitheight, and
                                    // the result becomes the shared suitBitmap before the listener
                                    // fires.
                                    suitBitmap = bitmap;
                                    Log.e("bitmap height",suitBitmap.getHeight()+"");
                                    Log.e("bitmap Width",suitBitmap.getWidth()+"");
                                    holder.progressBar.setVisibility(View.GONE);
                                    frameClickListener.frameClicked(position);
                                }
                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    // On failure the listener is not called, so suitBitmap keeps
                                    // the frame from an earlier tap.
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                }
            }
        });

    }

    @Override
    public RvFrameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RvFrameAdapter.ViewHolder(inflater.inflate(R.layout.item_rv_frame, parent, false));
    }
}
