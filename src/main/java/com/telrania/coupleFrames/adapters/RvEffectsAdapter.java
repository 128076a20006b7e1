/*
 * Backs a RecyclerView list of photo effects. Each row shows a thumbnail and a label, and tapping
 * a row builds a GPUImage filter and hands it to the EffectClickListener. Row 0 means no effect
 * and gets a passthrough filter built from inline shaders, while row n builds the filter for
 * mArrFilters[n - 1] through GPUImageFilterTools. The tapped row's index is kept in mPos, and
 * every row is then rebound so that only that row draws the selected border. The icon and name
 * arrays must stay the same length and in step, with mArrFilters one entry shorter.
 */
package com.telrania.coupleFrames.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.GPUImageFilterTools;
import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.presenter.EffectClickListener;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class RvEffectsAdapter extends RecyclerView.Adapter<RvEffectsAdapter.ViewHolder> {

    /**
     * Thumbnail for each row. Its length sets getItemCount, so adding an effect means one entry
     * here, one in mArrFilterNames and, except for the no-effect row, one in mArrFilters, all at
     * matching positions.
     */
    private int[] mArrFilterIcons = {R.drawable.btn_noeffect,
            R.drawable.img_effect_01,
            R.drawable.img_effect_02,
            R.drawable.img_effect_03,
            R.drawable.img_effect_04,
            R.drawable.img_effect_05,
            R.drawable.img_effect_06,
            R.drawable.img_effect_07,
            R.drawable.img_effect_08,
            R.drawable.img_effect_09,
            R.drawable.img_effect_10,
            R.drawable.img_effect_11,
            R.drawable.img_effect_12,
            R.drawable.img_effect_13,
            R.drawable.img_effect_14,
            R.drawable.img_effect_15,
            R.drawable.img_effect_16,
            R.drawable.img_effect_17,
            R.drawable.img_effect_18,
            R.drawable.img_effect_19,
            R.drawable.img_effect_20,
            R.drawable.img_effect_21,
            R.drawable.img_effect_22,
            R.drawable.img_effect_23,
            R.drawable.img_effect_24};
    /**
     * Labels shown with each thumbnail, indexed by adapter position like mArrFilterIcons, so entry
     * 0 belongs to the no-effect row.
     */
    private String[] mArrFilterNames = {"None",
            "Aimei",
            "Danhuang",
            "Danlan",
            "Fugu",
            "Gaoleng",
            "Huijiu",
            "Jiaopian",
            "Keai",
            "Lomo",
            "Moren",
            "NuanXin",
            "Qingxin",
            "Rixi",
            "Wennuan",
            "Curves1",
            "Curves2",
            "Curves3",
            "Aqua",
            "Arrow",
            "Berry",
            "Green",
            "Mixed",
            "Yellow",
            "Zebra"};

    /**
     * Filter types indexed by position minus one, because row 0 has no entry here; for example,
     * tapping row 3 builds the filter for mArrFilters[2].
     */
    private GPUImageFilterTools.FilterType[] mArrFilters = {GPUImageFilterTools.FilterType.ACV_AIMEI,
            GPUImageFilterTools.FilterType.ACV_DANHUANG,
            GPUImageFilterTools.FilterType.ACV_DANLAN,
            GPUImageFilterTools.FilterType.ACV_FUGU,
            GPUImageFilterTools.FilterType.ACV_GAOLENG,
            GPUImageFilterTools.FilterType.ACV_HUAIJIU,
            GPUImageFilterTools.FilterType.ACV_JIAOPIAN,
            GPUImageFilterTools.FilterType.ACV_KEAI,
            GPUImageFilterTools.FilterType.ACV_LOMO,
            GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
            GPUImageFilterTools.FilterType.ACV_NUANXIN,
            GPUImageFilterTools.FilterType.ACV_QINGXIN,
            GPUImageFilterTools.FilterType.ACV_RIXI,
            GPUImageFilterTools.FilterType.ACV_WENNUAN,
            GPUImageFilterTools.FilterType.ACV_CURVES01,
            GPUImageFilterTools.FilterType.ACV_CURVES02,
            GPUImageFilterTools.FilterType.ACV_CURVES03,
            GPUImageFilterTools.FilterType.ACV_AQUA,
            GPUImageFilterTools.FilterType.ACV_ARROW,
            GPUImageFilterTools.FilterType.ACV_BERRY,
            GPUImageFilterTools.FilterType.ACV_GREEN,
            GPUImageFilterTools.FilterType.ACV_MIXED,
            GPUImageFilterTools.FilterType.ACV_YELLOW,
            GPUImageFilterTools.FilterType.ACV_ZEEBRA};

    /**
     * Filter from the latest tap, starting as the passthrough built in the constructor; every tap
     * replaces it with a new filter instead of reusing it.
     */
    private GPUImageFilter mFilter;
    private Context mContext;
    /**
     * Index of the selected row; its default of 0 makes the no-effect row show as selected before
     * any tap.
     */
    private int mPos;
    private EffectClickListener mEffectClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mItemImg;
        private TextView mItemTv;
        private RelativeLayout mItemRl;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemImg = (ImageView) itemView.findViewById(R.id.item_effect_iv);
            mItemTv = (TextView) itemView.findViewById(R.id.item_effect_tv);
            mItemRl = (RelativeLayout) itemView.findViewById(R.id.item_effect_rl);
        }
    }

    public RvEffectsAdapter(Context mContext, EffectClickListener effectClickListener) {
        this.mContext = mContext;
        // The two shaders pass each vertex position and texture coordinate through as they are and
        // sample the input texture unchanged, so this filter leaves the image as it was.
        String VERTEX_SHADER = "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + " \n"
                + "varying vec2 textureCoordinate;\n"
                + " \n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = position;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "}";

        String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
                + " \n"
                + "uniform sampler2D inputImageTexture;\n"
                + " \n"
                + "void main()\n"
                + "{\n"
                + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "}";

        mFilter = new GPUImageFilter(VERTEX_SHADER, FRAGMENT_SHADER);

        this.mEffectClickListener = effectClickListener;
    }

    @Override
    public int getItemCount() {
        return mArrFilterIcons.length;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.mItemImg.setBackgroundResource(mArrFilterIcons[position]);
            holder.mItemTv.setText(mArrFilterNames[position]);

            holder.mItemImg.setOnClickListener(v -> {
                // getAdapterPosition is read at tap time instead of the bound position, and a
                // negative value, meaning the view is no longer tied to an item, makes the tap do
                // nothing.
                if (holder.getAdapterPosition() >= 0) {
                    if (holder.getAdapterPosition() == 0) {
                        String VERTEX_SHADER = "attribute vec4 position;\n"
                                + "attribute vec4 inputTextureCoordinate;\n"
                                + " \n"
                                + "varying vec2 textureCoordinate;\n"
                                + " \n"
                                + "void main()\n"
                                + "{\n"
                                + "    gl_Position = position;\n"
                                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                                + "}";

                        String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
                                + " \n"
                                + "uniform sampler2D inputImageTexture;\n"
                                + " \n"
                                + "void main()\n"
                                + "{\n"
                                + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                                + "}";
                        mFilter = new GPUImageFilter(VERTEX_SHADER, FRAGMENT_SHADER);

                    } else {
                        mFilter = GPUImageFilterTools.createFilterForType(mContext, mArrFilters[holder.getAdapterPosition() - 1]);
                    }
                    // The listener gets the new filter first; then mPos is updated and all rows
                    // are rebound, so the previous row loses its selected border and the tapped
                    // one gains it.
                    mEffectClickListener.onEffectClicked(mFilter);
                    mPos = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
            // Both branches set a background because a recycled holder keeps whatever border its
            // last item had.
            if (mPos == position)
                holder.mItemRl.setBackgroundResource(R.drawable.selected_border);
            else
                holder.mItemRl.setBackgroundResource(R.drawable.border);
        } catch (Exception ignored) {
            // Any exception while binding is printed and swallowed, leaving the row with whatever
            // was set before the failure.
            ignored.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_effect, parent, false);
        return new ViewHolder(view);
    }

}
