/*
 * Backs a RecyclerView list of other apps, where each row shows an icon that Picasso loads from
 * the item's icon address, together with the app name. The row layout comes from the caller as
 * mRes and must contain the three view ids the ViewHolder looks up. A tap on a row passes that
 * row's app id to RvMoreAppsResponseListener.onRvMoreAppsItemClick.
 */
package com.telrania.coupleFrames.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.pojos.MoreAppPOJO;
import com.telrania.coupleFrames.presenter.RvMoreAppsResponseListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RvMoreAppsAdapter extends RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * Layout resource id inflated for every row, supplied by the caller.
     */
    private int mRes;
    private ArrayList<MoreAppPOJO> mAlMoreApps;
    private Context mContext;
    private RvMoreAppsResponseListener mRvMoreAppsResponseListener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llExit;
        private ImageView ivExit;
        private TextView tvExit;

        public ViewHolder(View itemView) {
            super(itemView);
            llExit = (LinearLayout) itemView.findViewById(R.id.item_ll_moreapp);
            ivExit = (ImageView) itemView.findViewById(R.id.item_iv_moreapp);
            tvExit = (TextView) itemView.findViewById(R.id.item_tv_moreapp);
        }
    }

    public RvMoreAppsAdapter(LayoutInflater layoutInflater, int mRes, ArrayList<MoreAppPOJO> alMoreApps, Context context, RvMoreAppsResponseListener rvMoreAppsResponseListener) {

        mLayoutInflater = layoutInflater;
        this.mRes = mRes;
        mAlMoreApps = alMoreApps;
        mContext = context;
        mRvMoreAppsResponseListener = rvMoreAppsResponseListener;
    }

    @Override
    public int getItemCount() {
        return mAlMoreApps.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (mAlMoreApps.size() > 0) {

            Picasso.with(mContext).load(mAlMoreApps.get(position).getAppiconImage()).into(holder.ivExit);
            holder.tvExit.setText(mAlMoreApps.get(position).getAppName());

            // The app id is looked up by the holder's current adapter position at tap time, not by
            // the bound position, so it follows the list if items shift.
            holder.llExit.setOnClickListener(v -> {
                String appId = mAlMoreApps.get(holder.getAdapterPosition()).getAppId();
                mRvMoreAppsResponseListener.onRvMoreAppsItemClick(appId);

            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from mRes with the parent for its layout params but not attached,
        // because RecyclerView attaches it itself.
        return new ViewHolder(mLayoutInflater.inflate(mRes, parent, false));
    }
}
