/*
 * Lists background category names as text rows and reports the tapped category's refcode, parsed
 * as an int, to the listener. A single selected position, starting at the first row, is drawn in
 * hot pink and every other row in white. Each tap updates that position and rebinds all rows to
 * move the highlight.
 */
package com.telrania.coupleFrames.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.pojos.BgCategoryPojo;

import java.util.List;

public class RvBgCategoryAdapter extends RecyclerView.Adapter<RvBgCategoryAdapter.ViewHolder> {
    private List<BgCategoryPojo> mListBgCategory;
    private Context mContext;
    private LayoutInflater layoutInflater;

    private int mFocusedColor;
    private int mTextFocusedColor;
    /**
     * Required: the click handler calls it without a null check.
     */
    private bgCategoryOnclicklistener bgCategoryOnclicklistener;

    public interface bgCategoryOnclicklistener {
        void bgCatergoryClicked(int refcode);
    }

    public RvBgCategoryAdapter(List<BgCategoryPojo> list, LayoutInflater layoutInflater, Context context, bgCategoryOnclicklistener bgCategoryOnclicklistener)
    {
        this.mListBgCategory = list;
        this.mContext = context;
        this.layoutInflater=layoutInflater;
        this.bgCategoryOnclicklistener=bgCategoryOnclicklistener;

        mFocusedColor = context.getResources().getColor(R.color.white);
        mTextFocusedColor = mContext.getResources().getColor(R.color.color_07_HotPink);
    }

    @Override
    public RvBgCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        return new ViewHolder(layoutInflater.inflate(R.layout.item_rv_new_bg_category, parent,false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView mTextName;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextName = (TextView) itemView.findViewById(R.id.text_name);
        }
    }

    /**
     * Index of the highlighted category; rows are compared with it on each bind.
     */
    private int pos = 0;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        holder.mTextName.setText(mListBgCategory.get(i).getName());

        holder.mTextName.setOnClickListener(view -> {
            // No position while the rows wait to be laid out again after a tap's refresh.
            if (holder.getAdapterPosition() < 0) return;
            // Integer.parseInt throws NumberFormatException when a refcode is not a plain decimal
            // integer, and the listener is not called in that case.
            bgCategoryOnclicklistener.bgCatergoryClicked(Integer.parseInt(mListBgCategory.get(holder.getAdapterPosition()).getRefcode()));
            pos = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
        // Both branches are set because recycled rows may hold the other colour.
        holder.mTextName.setTextColor(pos == i ? mTextFocusedColor : mFocusedColor);
    }

    @Override
    public int getItemCount () {
        return mListBgCategory.size();
    }


}
