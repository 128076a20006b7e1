/*
 * Runs a recolouring screen where the user picks a hair colour from a horizontal list and paints
 * it onto a bitmap with KtStickerPaintView, then saves the result. onCreate loads the image saved
 * under the text_paintImage string name into the paint view and wires the colour list. The inner
 * adapter reads the activity's colour arrays and paint view, and forwards each tap's brush colour
 * to that view. onStickerPaintActivityClick drives undo, redo and the single or multi colour mode,
 * highlighting the chosen toolbar entry through setColorFilter. Done snapshots the view, writes it
 * back under the same name, returns RESULT_OK and closes.
 */
package com.telrania.coupleFrames.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.utils.MyUtils;
import com.telrania.coupleFrames.view.CircleImageView;
import com.telrania.coupleFrames.view.KtStickerPaintView;

public class StickerPaintActivity extends Activity {

    private TextView mTextUndo;
    private TextView mTextRedo;

    private RecyclerView mRvHairColors;

    private KtStickerPaintView mStickerPaintView;

    /**
     * Colours shown in the picker circles, one per hair colour; index i here pairs with index i of
     * mArrHairColors, so both arrays hold 20 entries in the same order.
     */
    private final int[] mArrHairThumbnailColors = {
            R.color.colorBrownThumbnail,
            R.color.colorCoffeeThumbnail,
            R.color.colorMochaThumbnail,
            R.color.colorPeanutThumbnail,
            R.color.colorCarobThumbnail,
            R.color.colorHickoryThumbnail,
            R.color.colorWoodThumbnail,
            R.color.colorPecanThumbnail,
            R.color.colorWalnutThumbnail,
            R.color.colorCaramelThumbnail,
            R.color.colorGingerBreadThumbnail,
            R.color.colorSyrupThumbnail,
            R.color.colorChocolateThumbnail,
            R.color.colorTortillaThumbnail,
            R.color.colorUmberThumbnail,
            R.color.colorTawnyThumbnail,
            R.color.colorBrunetteThumbnail,
            R.color.colorCinnamonThumbnail,
            R.color.colorPennyThumbnail,
            R.color.colorCedarThumbnail
    };
    /**
     * Colours actually handed to the brush when row i is tapped; kept parallel to
     * mArrHairThumbnailColors, so reordering one without the other mismatches preview and paint.
     */
    private final int[] mArrHairColors = {
            R.color.colorBrown,
            R.color.colorCoffee,
            R.color.colorMocha,
            R.color.colorPeanut,
            R.color.colorCarob,
            R.color.colorHickory,
            R.color.colorWood,
            R.color.colorPecan,
            R.color.colorWalnut,
            R.color.colorCaramel,
            R.color.colorGingerBread,
            R.color.colorSyrup,
            R.color.colorChocolate,
            R.color.colorTortilla,
            R.color.colorUmber,
            R.color.colorTawny,
            R.color.colorBrunette,
            R.color.colorCinnamon,
            R.color.colorPenny,
            R.color.colorCedar
    };

    private ImageView mImageUndo;
    private ImageView mImageRedo;
    private ImageView mImageSingleMode;
    private ImageView mImageMultiMode;
    private ImageView mImageDone;

    private TextView mTextSingleMode;
    private TextView mTextMultiMode;
    private TextView mTextDone;

    /**
     * Resolved ARGB values set in onCreate: the primary colour marks the selected toolbar entry or
     * colour name, black marks the rest, and white is the unselected colour-name text.
     */
    private int mActivatedColor;
    private int mDeactivatedColor;
    private int mWhiteColor;
    private MyUtils myUtils;

    /**
     * Resets all five toolbar icons and labels to the deactivated colour, then paints only the
     * entry matching id in the activated colour, so at most one entry is highlighted; an id
     * matching no case leaves all five black.
     */
    private void setColorFilter(int id) {
        mImageUndo.setColorFilter(mDeactivatedColor);
        mImageRedo.setColorFilter(mDeactivatedColor);
        mImageSingleMode.setColorFilter(mDeactivatedColor);
        mImageMultiMode.setColorFilter(mDeactivatedColor);
        mImageDone.setColorFilter(mDeactivatedColor);

        mTextUndo.setTextColor(mDeactivatedColor);
        mTextRedo.setTextColor(mDeactivatedColor);
        mTextSingleMode.setTextColor(mDeactivatedColor);
        mTextMultiMode.setTextColor(mDeactivatedColor);
        mTextDone.setTextColor(mDeactivatedColor);

        switch (id) {
            case R.id.ll_undo:
                mImageUndo.setColorFilter(mActivatedColor);
                mTextUndo.setTextColor(mActivatedColor);
                break;

            case R.id.ll_redo:
                mImageRedo.setColorFilter(mActivatedColor);
                mTextRedo.setTextColor(mActivatedColor);
                break;

            case R.id.ll_single_mode:
                mImageSingleMode.setColorFilter(mActivatedColor);
                mTextSingleMode.setTextColor(mActivatedColor);
                break;

            case R.id.ll_multi_mode:
                mImageMultiMode.setColorFilter(mActivatedColor);
                mTextMultiMode.setTextColor(mActivatedColor);
                break;

            case R.id.ll_done:
                mImageDone.setColorFilter(mActivatedColor);
                mTextDone.setTextColor(mActivatedColor);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_paint);

        // Colours are resolved before setColorFilter and the adapter run, because both read these
        // fields.
        mActivatedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        mDeactivatedColor = ContextCompat.getColor(this, R.color.black);
        mWhiteColor = ContextCompat.getColor(this, R.color.white);

        mImageUndo = findViewById(R.id.image_undo);
        mImageRedo = findViewById(R.id.image_redo);
        mImageSingleMode = findViewById(R.id.image_single_mode);
        mImageMultiMode = findViewById(R.id.image_multi_mode);
        mImageDone = findViewById(R.id.image_done);

        mTextUndo = findViewById(R.id.text_undo);
        mTextRedo = findViewById(R.id.text_redo);
        mTextSingleMode = findViewById(R.id.text_single_mode);
        mTextMultiMode = findViewById(R.id.text_multi_mode);
        mTextDone = findViewById(R.id.text_done);
        myUtils = new MyUtils(this);

        // Single-colour mode is highlighted at start to match the paint view's starting state; no
        // setMultiColorMode call is made here.
        setColorFilter(R.id.ll_single_mode);

        mRvHairColors = findViewById(R.id.rv_hair_colors);
        mRvHairColors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvHairColors.setAdapter(new RvHairColorsAdapter());

        mStickerPaintView = findViewById(R.id.sticker_paint_view);
        // The same internal-storage name is used again by Done to overwrite this image, so the
        // caller reads back the painted version.
        mStickerPaintView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)));
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter drops the RecyclerView's hold on this inner adapter, which in turn
        // references the activity.
        mRvHairColors.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Dispatches on the tapped view's id; each branch first moves the toolbar highlight, then
     * calls the matching paint view action, and ids with no case are ignored.
     */
    public void onStickerPaintActivityClick(View v) {
        switch (v.getId()) {
            case R.id.ll_undo:
                setColorFilter(R.id.ll_undo);
                mStickerPaintView.onUndoClick();
                break;

            case R.id.ll_redo:
                setColorFilter(R.id.ll_redo);
                mStickerPaintView.onRedoClick();
                break;

            case R.id.ll_single_mode:
                setColorFilter(R.id.ll_single_mode);
                mStickerPaintView.setMultiColorMode(false);
                break;

            case R.id.ll_multi_mode:
                setColorFilter(R.id.ll_multi_mode);
                mStickerPaintView.setMultiColorMode(true);
                break;

            case R.id.ll_done:
                setColorFilter(R.id.ll_done);
                // Brush visibility is switched off before the snapshot so the capture is taken
                // with it off.
                mStickerPaintView.setBrushVisibility(false);

                // The drawing cache exists only while enabled, so the bitmap is made from it
                // before the cache is disabled again.
                mStickerPaintView.setDrawingCacheEnabled(true);
                myUtils.saveImageToInternalStorage(Bitmap.createBitmap(mStickerPaintView.getDrawingCache()), getString(R.string.text_paintImage));
                mStickerPaintView.setDrawingCacheEnabled(false);

                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    public class RvHairColorsAdapter extends RecyclerView.Adapter<RvHairColorsAdapter.ViewHolder> {

        /**
         * Item count comes from this resource array, not from the colour arrays; a position beyond
         * 20 would make the lookups below throw, and those errors are only logged.
         */
        private final String[] mArrHairColorNames = getResources().getStringArray(R.array.hair_color_names);

        /**
         * Position of the selected colour, starting at 0 so the first name is highlighted before
         * any tap.
         */
        private int mViewPosition = 0;

        private RvHairColorsAdapter() {}

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout mLl;
            private final CircleImageView mCiv;
            private final TextView mTextName;

            public ViewHolder(View itemView) {
                super(itemView);
                mLl = itemView.findViewById(R.id.ll);
                mCiv = itemView.findViewById(R.id.civ_hair_color);
                mTextName = itemView.findViewById(R.id.text_name);
            }
        }

        @Override
        public int getItemCount() {
            return mArrHairColorNames.length;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                // SCREEN blends the thumbnail colour onto the circle's image rather than replacing
                // it outright.
                holder.mCiv.setColorFilter(ContextCompat.getColor(StickerPaintActivity.this, mArrHairThumbnailColors[position]), PorterDuff.Mode.SCREEN);
                holder.mTextName.setText(mArrHairColorNames[position]);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Reads the holder's current adapter position at tap time rather than the bound
            // position; if it is -1 the array lookup throws, the error is logged, and neither the
            // brush nor the selection changes.
            holder.mLl.setOnClickListener(v -> {
                try {
                    mStickerPaintView.setBrushColor(ContextCompat.getColor(StickerPaintActivity.this, mArrHairColors[holder.getAdapterPosition()]));
                    mViewPosition = holder.getAdapterPosition();
                    // Rebinding every row is what moves the highlight: each bind compares its
                    // position with mViewPosition.
                    notifyDataSetChanged();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            });

            // Set on every bind because holders are recycled; skipping the white branch would
            // leave a stale highlight on a reused row.
            holder.mTextName.setTextColor(mViewPosition == position ? mActivatedColor : mWhiteColor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_hair_colors, parent, false));
        }
    }
}
