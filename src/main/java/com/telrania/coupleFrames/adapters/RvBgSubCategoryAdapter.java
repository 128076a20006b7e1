/*
 * Shows background images in a grid of cells sized by each entry's type, with a small shape badge
 * and the image loaded through Picasso behind a placeholder. The constructor derives the cell
 * sizes from half the screen width: square, portrait and landscape. Binding picks the badge and
 * size from the type, and a tap passes the entry's image string to the listener.
 */
package com.telrania.coupleFrames.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.pojos.BgSubCategoryPojo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RvBgSubCategoryAdapter extends RecyclerView.Adapter<RvBgSubCategoryAdapter.ViewHolder> {
    private final List<BgSubCategoryPojo> mList;
    private Context mContext;
    /**
     * Cell sizes in pixels from the constructor: w1 by h1 is landscape, w2 by h2 portrait, and w3
     * is the side of the square.
     */
    private int w1, h1, w2, h2, w3;
    private int mThumbnail;
    private bgOnClickListener bgOnClickListener;

    /**
     * w, h and mThumbnail are shared fields rewritten on each bind, so a type outside 1 to 3
     * reuses whatever the previous bind left in them (0 before any bind).
     */
    private int w; //for setting the width of item
    private int h; //for setting the height of item
    private LayoutInflater layoutInflater;
    @Override
    public RvBgSubCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new RvBgSubCategoryAdapter.ViewHolder(layoutInflater.inflate(R.layout.item_rv_new_bg_sub_category, parent,false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private final ImageView mImageThumbnail;
        private final ImageView mImageMain;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageMain = (ImageView) itemView.findViewById(R.id.image);
            mImageThumbnail = (ImageView) itemView.findViewById(R.id.image_thumbnail);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        // The type string must parse as an integer, or Integer.parseInt throws while binding.
        switch (Integer.parseInt(mList.get(holder.getAdapterPosition()).getType())) {
            case 1:
                mThumbnail = R.drawable.icon_thumbnail_square;
                w = w3;
                h = w3;
                break;

            case 2:
                mThumbnail = R.drawable.icon_thumbnail_portrait;
                w = w2;
                h = h2;
                break;

            case 3:
                mThumbnail = R.drawable.icon_thumbnail_landscape;
                w = w1;
                h = h1;
                break;
        }

        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(w, h);
        // Margins are raw pixels, not dp.
        params.setMargins(5, 5, 5, 5);
        holder.mImageMain.setLayoutParams(params);
        Picasso.with(mContext).load(mThumbnail).into(holder.mImageThumbnail);
        Picasso.with(mContext).load(mList.get(holder.getAdapterPosition()).
                getImage()).placeholder(R.drawable.image_place_holder).into(holder.mImageMain);

        // The listener is called without a null check, so one must be supplied.
        holder.mImageMain.setOnClickListener(v -> bgOnClickListener.bgOnClicked(mList.get(holder.getAdapterPosition()).getImage()));
    }

    @Override
    public int getItemCount () {
    return mList.size();
}
    public interface bgOnClickListener {
        public void bgOnClicked(String image);
    }



/**
 * With a screen width of 1000: w1 = 500, h1 = (int)(500 / 1.3888888f) = 360, h2 = (int)(500 *
 * 1.3888888f) = 694, so landscape is 500x360, portrait 500x694 and square 500x500; the int casts
 * truncate rather than round.
 */
public RvBgSubCategoryAdapter(List<BgSubCategoryPojo> pojoList, LayoutInflater layoutInflater, int screen_width, Context context, bgOnClickListener listener) {
    mList = pojoList;
    w1 = screen_width / 2;
    h1 = (int) ((float) w1 / 1.3888888f);
    w2 = w1;
    h2 = (int) ((float) w1 * 1.3888888f);
    w3 = w2;
    mContext = context;
    bgOnClickListener = listener;
    this.layoutInflater=layoutInflater;
}
}
