/*
 * Runs a photo-beautify screen: a static bitmap is loaded into a BeautyView, and the user picks
 * one of six tool tabs. Depending on the tab, the screen swaps the color list in a horizontal
 * RecyclerView, erases the shader, attaches a multi-touch handler, or reveals a seek bar. Every
 * tab click goes through changeClickedImageColor, which calls hideall first, so only the controls
 * the new tab turns back on stay visible. Releasing a seek bar hands the slider value and the
 * view's current bitmap to a BeautyPresenter, which is built with this activity as its view. The
 * Done menu item writes the view's final bitmap back into the same static field, sets RESULT_OK
 * and finishes, so the edited image travels in that field rather than in result intent data.
 */
package com.telrania.coupleFrames.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.MultiTouchListener;
import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.adapters.RvBeautyAdapter;
import com.telrania.coupleFrames.utils.MyProgressDialog;
import com.telrania.coupleFrames.view.BeautyView;
import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements the BeautyPresenter.View callbacks. Each view field starts null and is checked on
 * every read with Intrinsics.throwUninitializedPropertyAccessException, which throws naming the
 * field if onCreate has not assigned it yet, so the null assignment that follows each such throw
 * is never reached.
 */
public final class BeautyActivity extends AppCompatActivity implements BeautyPresenter.View {
    private ImageView mIvFoundation, mIvHairColor, mIvRemove, mIvZoom, mIvBlemish, mIvWhitening, mIvReset;
    private TextView mTvFoundation, mTvHairColor, mTvRemove, mTvZoom, mTvBlemish, mTvWhitening;
    private static final String ACTION_BAR_TITLE = "Beautify Image";
    private LinearLayout mLlPrev;
    private ImageView mIvPrev;
    private TextView mTvPrev;
    /**
     * Icon tint for the focused tab. The focused tab's label uses mTextFocusedColor instead, and
     * the icon and label of the tab losing focus both take mDeFocusedColor; all three are resolved
     * once in onCreate.
     */
    private int mFocusedColor;
    private int mDeFocusedColor;
    /**
     * Holds the foundation or hair color list; hideall hides it on every tab change, and only the
     * foundation and hair tabs show it again.
     */
    private RecyclerView mRvBeauty;
    private int mTextFocusedColor;
    /**
     * Created non-cancelable in onCreate; showProgressDialog, dismissProgressDialog and onDestroy
     * all read it, so none of them may run before onCreate assigns it.
     */
    private MyProgressDialog mProgressDialog;
    /**
     * Receives the slider value plus the current bitmap on each seek bar release, and is told to
     * clean up in onDestroy.
     */
    private BeautyPresenter mBeautyPresenter;
    private BeautyView mBeautyView;
    /**
     * Image passed into and out of this screen: onCreate shows it if it is set, the reset button
     * reloads it, and Done overwrites it with the edited result. Being static, it outlives the
     * activity and is reached from outside through Companion.
     */
    private static Bitmap BeautyBitmap;
    public static final Companion Companion = new Companion(null);

    /**
     * Two color rows of 26 ints each: row 0 feeds the foundation list and row 1 the hair list. In
     * both rows, slot 0 is the btn_none drawable and slots 1 to 25 are color resource ids.
     */
    private final int[][] mArrBeauty = new int[][]{
            new int[]{R.drawable.btn_none, R.color.colorFoundation01, R.color.colorFoundation02, R.color.colorFoundation03,
                    R.color.colorFoundation04, R.color.colorFoundation05, R.color.colorFoundation06, R.color
                            .colorFoundation07, R.color.colorFoundation08, R.color.colorFoundation09, R.color
                            .colorFoundation010, R.color.colorFoundation011, R.color.colorFoundation012, R.color
                            .colorFoundation013, R.color.colorFoundation014, R.color.colorFoundation015,
                    R.color.colorFoundation016,
                    R.color.colorFoundation017, R.color.colorFoundation018, R.color.colorFoundation019,
                    R.color.colorFoundation020,
                    R.color.colorFoundation021, R.color.colorFoundation022, R.color.colorFoundation023,
                    R.color.colorFoundation024, R.color.colorFoundation025}
            , new int[]{R.drawable.btn_none, R.color.colorHair01, R.color.colorHair02, R.color.colorHair03,
            R.color.colorHair04, R.color.colorHair05, R.color.colorHair06,
            R.color.colorHair07, R.color.colorHair08, R.color.colorHair09,
            R.color.colorHair010, R.color.colorHair011, R.color.colorHair012,
            R.color.colorHair013, R.color.colorHair014, R.color.colorHair015, R.color.colorHair016,
            R.color.colorHair017, R.color.colorHair018, R.color.colorHair019, R.color.colorHair020,
            R.color.colorHair021, R.color.colorHair022, R.color.colorHair023,
            R.color.colorHair024,
            R.color.colorHair025}
    };

    /**
     * Binds every tab view, loads BeautyBitmap, selects the foundation tab, builds the dialog and
     * presenter, and wires the tab, seek bar and reset listeners. The order matters:
     * changeClickedImageColor reads mBeautyView and, through hideall, mIvReset and mRvBeauty, so
     * all three must be assigned before its first call.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        // White tints the focused icon over its focused_bg background; black is applied to both
        // the icon and the label of a tab that loses focus.
        mFocusedColor=ContextCompat.getColor(BeautyActivity.this,
                R.color.white);
        mTextFocusedColor=ContextCompat.getColor(BeautyActivity.this,
                R.color.colorPrimaryDark);
        mDeFocusedColor=ContextCompat.getColor(BeautyActivity.this,
                R.color.black);
        View viewById = findViewById(R.id.iv_foundation);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(R.id.iv_foundation)");
        mIvFoundation = (ImageView) viewById;
        View viewById2 = findViewById(R.id.iv_hair_color);
        Intrinsics.checkNotNullExpressionValue(viewById2, "findViewById(R.id.iv_hair_color)");
        mIvHairColor = (ImageView) viewById2;
        View viewById3 = findViewById(R.id.iv_remove);
        Intrinsics.checkNotNullExpressionValue(viewById3, "findViewById(R.id.iv_remove)");
        mIvRemove = (ImageView) viewById3;
        View viewById4 = findViewById(R.id.iv_zoom);
        Intrinsics.checkNotNullExpressionValue(viewById4, "findViewById(R.id.iv_zoom)");
        mIvZoom = (ImageView) viewById4;
        View viewById5 = findViewById(R.id.iv_blemish);
        Intrinsics.checkNotNullExpressionValue(viewById5, "findViewById(R.id.iv_blemish)");
        mIvBlemish = (ImageView) viewById5;
        View viewById6 = findViewById(R.id.iv_whitening);
        Intrinsics.checkNotNullExpressionValue(viewById6, "findViewById(R.id.iv_whitening)");
        mIvWhitening = (ImageView) viewById6;
        View viewById7 = findViewById(R.id.tv_foundation);
        Intrinsics.checkNotNullExpressionValue(viewById7, "findViewById(R.id.tv_foundation)");
        mTvFoundation = (TextView) viewById7;
        View viewById8 = findViewById(R.id.tv_hair_color);
        Intrinsics.checkNotNullExpressionValue(viewById8, "findViewById(R.id.tv_hair_color)");
        mTvHairColor = (TextView) viewById8;
        View viewById9 = findViewById(R.id.tv_remove);
        Intrinsics.checkNotNullExpressionValue(viewById9, "findViewById(R.id.tv_remove)");
        mTvRemove = (TextView) viewById9;
        View viewById10 = findViewById(R.id.tv_zoom);
        Intrinsics.checkNotNullExpressionValue(viewById10, "findViewById(R.id.tv_zoom)");
        mTvZoom = (TextView) viewById10;
        View viewById11 = findViewById(R.id.tv_blemish);
        Intrinsics.checkNotNullExpressionValue(viewById11, "findViewById(R.id.tv_blemish)");
        mTvBlemish = (TextView) viewById11;
        View viewById12 = findViewById(R.id.tv_whitening);
        Intrinsics.checkNotNullExpressionValue(viewById12, "findViewById(R.id.tv_whitening)");
        mTvWhitening = (TextView) viewById12;
        View viewById13 = findViewById(R.id.beauty_view);
        Intrinsics.checkNotNullExpressionValue(viewById13, "findViewById(R.id.beauty_view)");
        mBeautyView = (BeautyView) viewById13;
        // Must run before onCreateOptionsMenu inflates the Done item, because that item lands on
        // this toolbar.
        setUpActionBar();
        // Assigned here because the changeClickedImageColor call a few steps below calls hideall,
        // which reads mIvReset and would throw if it were still null.
        View viewById14 = findViewById(R.id.iv_reset);
        Intrinsics.checkNotNullExpressionValue(viewById14, "findViewById(R.id.iv_reset)");
        mIvReset = (ImageView) viewById14;
        // With no bitmap set, the view is left without one, and the seek bars, Done and reset all
        // operate on whatever BeautyView holds by default.
        if (BeautyBitmap != null) {
            BeautyView beautyView = mBeautyView;
            if (beautyView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBeautyView");
                beautyView = null;
            }
            beautyView.setBitmap(BeautyBitmap);
        }
        View viewById15 = findViewById(R.id.rv_beauty);
        Intrinsics.checkNotNullExpressionValue(viewById15, "findViewById(R.id.rv_beauty)");
        mRvBeauty = (RecyclerView) viewById15;
        RecyclerView recyclerView = mRvBeauty;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRvBeauty");
            recyclerView = null;
        }
        // A horizontal, non-reversed layout, so the swatches run left to right in the order of the
        // chosen mArrBeauty row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        LinearLayout linearLayout = findViewById(R.id.ll_foundation);
        Intrinsics.checkNotNullExpressionValue(linearLayout, "ll_foundation");
        ImageView imageView = mIvFoundation;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mIvFoundation");
            imageView = null;
        }
        TextView textView = mTvFoundation;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTvFoundation");
            textView = null;
        }
        // Starts with the foundation tab selected. This call hides the list through hideall, which
        // is why the adapter is set and the list is made visible right after it.
        changeClickedImageColor(linearLayout, imageView, textView);
        setBeautyAdapter(true, mArrBeauty[0]);
        recyclerView.setVisibility(View.VISIBLE);
        // Not cancelable, so the user cannot dismiss it by tapping outside or pressing back; it
        // closes only through dismissProgressDialog or showProgressDialog.
        MyProgressDialog myProgressDialog = new MyProgressDialog(this);
        mProgressDialog = myProgressDialog;
        myProgressDialog.setCancelable(false);
        // Passes this activity as the presenter's view, so the presenter can use
        // showProgressDialog, dismissProgressDialog, showPopUp and changeBeautyViewBitmap.
        mBeautyPresenter = new BeautyPresenter(this);
        ImageView imageView2 = mIvReset;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mIvReset");
            imageView2 = null;
        }
        // Reset appears only once blemish or whitening is picked.
        imageView2.setVisibility(View.GONE);

        // Scroll the button bar to its end and then back to its start
        ((HorizontalScrollView) findViewById(R.id.hsv_buttons)).postDelayed(() ->{
            ((HorizontalScrollView) findViewById(R.id.hsv_buttons)).fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }, 1000);

        ((HorizontalScrollView) findViewById(R.id.hsv_buttons)).postDelayed(() ->{
            ((HorizontalScrollView) findViewById(R.id.hsv_buttons)).fullScroll(HorizontalScrollView.FOCUS_LEFT);
        }, 2000);

        ((LinearLayout) findViewById(R.id.ll_foundation)).setOnClickListener(v->{
            LinearLayout linearLayout1 = findViewById(R.id.ll_foundation);
            Intrinsics.checkNotNullExpressionValue(linearLayout1, "ll_foundation");
            ImageView imageView6 = mIvFoundation;
            if (imageView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mIvFoundation");
                imageView6 = null;
            }
            TextView textView11 = mTvFoundation;
            if (textView11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTvFoundation");
                textView11 = null;
            }
            // Same tab-switch sequence as the initial selection in onCreate: highlight, then show
            // the list again, then load foundation row 0 with the foundation flag set.
            changeClickedImageColor(linearLayout1, imageView6, textView11);
            RecyclerView recyclerView17 = mRvBeauty;
            if (recyclerView17 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mRvBeauty");
                recyclerView17 = null;
            }
            // hideall hid the list, so it has to be shown again after the highlight change.
            recyclerView17.setVisibility(View.VISIBLE);
            // Creates a new adapter on every click, even when foundation is already selected, so
            // the list is rebuilt from row 0.
            setBeautyAdapter(true, mArrBeauty[0]);
        });


        ((LinearLayout) findViewById(R.id.ll_hair_color)).setOnClickListener(v->{
            LinearLayout linearLayout12 = findViewById(R.id.ll_hair_color);
            Intrinsics.checkNotNullExpressionValue(linearLayout12, "ll_hair_color");
            ImageView imageView7 = mIvHairColor;
            if (imageView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mIvHairColor");
                imageView7 = null;
            }
            TextView textView12 = mTvHairColor;
            if (textView12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTvHairColor");
                textView12 = null;
            }
            // The hair tab follows the foundation pattern but passes false and row 1, so the
            // adapter gets the hair colors.
            changeClickedImageColor(linearLayout12, imageView7, textView12);
            RecyclerView recyclerView18 = mRvBeauty;
            if (recyclerView18 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mRvBeauty");
                recyclerView18 = null;
            }
            recyclerView18.setVisibility(View.VISIBLE);
            setBeautyAdapter(false, mArrBeauty[1]);
        });

        ((LinearLayout) findViewById(R.id.ll_remove)).setOnClickListener(v->{
            LinearLayout linearLayout13 = findViewById(R.id.ll_remove);
            Intrinsics.checkNotNullExpressionValue(linearLayout13, "ll_remove");
            ImageView imageView8 = mIvRemove;
            if (imageView8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mIvRemove");
                imageView8 = null;
            }
            TextView textView13 = mTvRemove;
            if (textView13 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTvRemove");
                textView13 = null;
            }
            // The remove tab shows no list, seek bar or reset button; hideall inside this call has
            // already hidden them.
            changeClickedImageColor(linearLayout13, imageView8, textView13);
            BeautyView beautyView1 = mBeautyView;
            if (beautyView1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBeautyView");
                beautyView1 = null;
            }
            // Acts on the image at once, with no slider or list choice first.
            beautyView1.eraseShader();
        });
        ((LinearLayout) findViewById(R.id.ll_zoom)).setOnClickListener(v->{
            LinearLayout linearLayout14 = findViewById(R.id.ll_zoom);
            Intrinsics.checkNotNullExpressionValue(linearLayout14, "ll_zoom");
            ImageView imageView9 = mIvZoom;
            if (imageView9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mIvZoom");
                imageView9 = null;
            }
            TextView textView14 = mTvZoom;
            if (textView14 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTvZoom");
                textView14 = null;
            }
            // The touch listener attached below stays active only until the next tab click, since
            // changeClickedImageColor clears the view's touch listener.
            changeClickedImageColor(linearLayout14, imageView9, textView14);
            BeautyView beautyView2 = mBeautyView;
            if (beautyView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBeautyView");
                beautyView2 = null;
            }
            // A new MultiTouchListener is created on each zoom click, so any state the previous
            // listener held is dropped.
            beautyView2.setOnTouchListener(new MultiTouchListener());
            SeekBar seekBar3 = findViewById(R.id.sb_whitener);
            Intrinsics.checkNotNullExpressionValue(seekBar3, "sb_whitener");
            seekBar3.setVisibility(View.GONE);
        });

        ((LinearLayout) findViewById(R.id.ll_blemish)).setOnClickListener(v->{
            LinearLayout linearLayout15 = findViewById(R.id.ll_blemish);
            Intrinsics.checkNotNullExpressionValue(linearLayout15, "ll_blemish");
            ImageView imageView10 = mIvBlemish;
            if (imageView10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mIvBlemish");
                imageView10 = null;
            }
            TextView textView15 = mTvBlemish;
            if (textView15 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTvBlemish");
                textView15 = null;
            }
            // Blemish and whitening each show the reset button plus their own seek bar. The other
            // tab's seek bar was hidden by hideall, so only one slider shows at a time.
            changeClickedImageColor(linearLayout15, imageView10, textView15);
            ImageView imageView11 = mIvReset;
            if (imageView11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mIvReset");
                imageView11 = null;
            }
            imageView11.setVisibility(View.VISIBLE);
            SeekBar seekBar4 = findViewById(R.id.sb_blemish);
            Intrinsics.checkNotNullExpressionValue(seekBar4, "sb_blemish");
            seekBar4.setVisibility(View.VISIBLE);
        });


        ((LinearLayout) findViewById(R.id.ll_whitening)).setOnClickListener(v->{
            LinearLayout linearLayout16 = findViewById(R.id.ll_whitening);
            Intrinsics.checkNotNullExpressionValue(linearLayout16, "ll_whitening");
            ImageView imageView12 = mIvWhitening;
            if (imageView12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mIvWhitening");
                imageView12 = null;
            }
            TextView textView16 = mTvWhitening;
            if (textView16 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTvWhitening");
                textView16 = null;
            }
            changeClickedImageColor(linearLayout16, imageView12, textView16);
            ImageView imageView13 = mIvReset;
            if (imageView13 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mIvReset");
                imageView13 = null;
            }
            imageView13.setVisibility(View.VISIBLE);
            SeekBar seekBar5 = findViewById(R.id.sb_whitener);
            Intrinsics.checkNotNullExpressionValue(seekBar5, "sb_whitener");
            seekBar5.setVisibility(View.VISIBLE);
        });


        // Both sliders act only in onStopTrackingTouch, so processing runs once when the finger
        // lifts, not on each progress step while dragging.
        SeekBar seekBar = (SeekBar) findViewById(R.id.sb_whitener);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BeautyPresenter presenter = mBeautyPresenter;
                BeautyView beautyView;
                if (presenter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBeautyPresenter");
                    presenter = null;
                }
                // The slider's integer progress becomes a float; if the callback receives a null
                // SeekBar, 100f is sent instead.
                float progress = seekBar != null ? (float) seekBar.getProgress() : 100.0f;
                beautyView = mBeautyView;
                if (beautyView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBeautyView");
                    beautyView = null;
                }
                // Takes the bitmap the view currently holds, not BeautyBitmap, and passes both
                // values to the presenter.
                Bitmap bitmap = beautyView.getBitmap();
                Intrinsics.checkNotNullExpressionValue(bitmap, "mBeautyView.bitmap");
                presenter.processWhiteningBitmap(progress, bitmap);
            }
        });

        SeekBar seekBar2 = (SeekBar) findViewById(R.id.sb_blemish);

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BeautyPresenter presenter = mBeautyPresenter;
                BeautyView beautyView;
                if (presenter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBeautyPresenter");
                    presenter = null;
                }
                // Same conversion as the whitening slider: the integer progress as a float, or
                // 100f when the SeekBar argument is null.
                float progress = seekBar != null ? (float) seekBar.getProgress() : 100.0f;
                beautyView = mBeautyView;
                if (beautyView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBeautyView");
                    beautyView = null;
                }
                Bitmap bitmap = beautyView.getBitmap();
                Intrinsics.checkNotNullExpressionValue(bitmap, "mBeautyView.bitmap");
                // Same flow as the whitening slider, but with the blemish processing call.
                presenter.processBlemishBitmap(progress, bitmap);
            }
        });


        ImageView imageView14 = mIvReset;
        if (imageView14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mIvReset");
            imageView14 = null;
        }
        // Hides both sliders and the reset button's spin target stays visible; then the image is
        // restored from BeautyBitmap.
        imageView14.setOnClickListener(v->{
            ImageView imageView15 = findViewById(R.id.iv_reset);
            // Rotates relative to the current angle so that every tap spins the icon. For example,
            // the first tap goes from 0 to 360 degrees and the second from 360 to 720; an absolute
            // target of 360 would not move on the second tap.
            ViewPropertyAnimator duration = imageView15.animate().rotation(((ImageView) findViewById(R.id.iv_reset)).getRotation() + 360.0f).setDuration(500);
            duration.start();
            SeekBar seekBar6 = findViewById(R.id.sb_blemish);
            Intrinsics.checkNotNullExpressionValue(seekBar6, "sb_blemish");
            seekBar6.setVisibility(View.GONE);
            SeekBar seekBar7 = findViewById(R.id.sb_whitener);
            Intrinsics.checkNotNullExpressionValue(seekBar7, "sb_whitener");
            seekBar7.setVisibility(View.GONE);
            BeautyView beautyView4 = mBeautyView;
            if (beautyView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBeautyView");
                beautyView4 = null;
            }
            // Within this class BeautyBitmap is written only by Done, which finishes the activity,
            // and by Companion.setBeautyBitmap. This call therefore reloads the image the screen
            // opened with unless Companion replaced it in between.
            beautyView4.setBitmap(BeautyBitmap);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        Intrinsics.checkNotNullExpressionValue(menuInflater, "menuInflater");
        // Adds the Done item (action_done) that onOptionsItemSelected handles; the return value
        // comes from the superclass.
        menuInflater.inflate(R.menu.action_beauty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Detaches the adapter, lets the presenter clean up, and closes the dialog, all before
     * super.onDestroy. This throws if onCreate never assigned mRvBeauty, mBeautyPresenter or
     * mProgressDialog.
     */
    @Override
    public void onDestroy() {
        RecyclerView recyclerView = mRvBeauty;
        BeautyPresenter beautyPresenter = null;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRvBeauty");
            recyclerView = null;
        }
        recyclerView.setAdapter(null);
        BeautyPresenter beautyPresenter2 = mBeautyPresenter;
        if (beautyPresenter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBeautyPresenter");
        } else {
            beautyPresenter = beautyPresenter2;
        }
        beautyPresenter.onDestroy();
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only action_done is handled here; every other item goes to the superclass. The edited
        // image is stored before finish so that it is in place by the time this activity closes.
        Intrinsics.checkNotNullParameter(menuItem, "item");
        if (menuItem.getItemId() != R.id.action_done) {
            return super.onOptionsItemSelected(menuItem);
        }
        BeautyView beautyView = mBeautyView;
        if (beautyView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBeautyView");
            beautyView = null;
        }
        BeautyBitmap = beautyView.getFinalBitmap();
        // The result carries no intent data; whoever reads it must take the image from
        // BeautyBitmap.
        setResult(RESULT_OK);
        finish();
        return true;
    }

    /**
     * Each getSupportActionBar result is null-checked separately, so when there is no action bar,
     * all three settings are skipped without an error.
     */
    private final void setUpActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_beauty));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setDisplayShowHomeEnabled(true);
        }
        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            supportActionBar3.setTitle(ACTION_BAR_TITLE);
        }
    }

    /**
     * Callback for the presenter: passes a processed bitmap to BeautyView.changeBitmap. A null
     * bitmap fails the Intrinsics parameter check before the view is touched.
     */
    @Override
    public void changeBeautyViewBitmap(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        BeautyView beautyView = null;
        BeautyView beautyView3 = mBeautyView;
        if (beautyView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBeautyView");
        } else {
            beautyView = beautyView3;
        }
        beautyView.changeBitmap(bitmap);
    }

    /**
     * Returns the panel to its no-tool state by hiding both sliders, the reset button and the
     * color list. It runs at the start of every tab switch, and each tab then re-shows only its
     * own controls.
     */
    private final void hideall() {
        SeekBar sb_whitener = (SeekBar) findViewById(R.id.sb_whitener);
        Intrinsics.checkNotNullExpressionValue(sb_whitener, "sb_whitener");
        sb_whitener.setVisibility(View.GONE);

        SeekBar sb_blemish = (SeekBar) findViewById(R.id.sb_blemish);
        Intrinsics.checkNotNullExpressionValue(sb_blemish, "sb_blemish");
        sb_blemish.setVisibility(View.GONE);

        ImageView imageView = mIvReset;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mIvReset");
            imageView = null;
        }
        imageView.setVisibility(View.GONE);
        RecyclerView recyclerView = mRvBeauty;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRvBeauty");
            recyclerView = null;
        }
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * isFoundationMode is true with the foundation row and false with the
     * hair row. Each call builds a new adapter that replaces the old one.
     */
    private final void setBeautyAdapter(boolean isFoundationMode, int[] icons) {
        RecyclerView recyclerView = mRvBeauty;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRvBeauty");
            recyclerView = null;
        }
        RvBeautyAdapter rvBeautyAdapter =
                new RvBeautyAdapter(this, icons, isFoundationMode, new RvBeautyAdapter.OnClickListener() {
                    @Override
                    public void onClick(Integer num) {
                        BeautyView beautyView;
                        BeautyView beautyView2 = null;
                        // A null value from the adapter clears the color with setNoneShader; any
                        // other value goes to setColor.
                        if (num == null) {
                            beautyView = mBeautyView;
                            if (beautyView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mBeautyView");
                            } else {
                                beautyView2 = beautyView;
                            }
                            beautyView2.setNoneShader();
                            return;
                        }
                        beautyView = mBeautyView;
                        if (beautyView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBeautyView");
                        } else {
                            beautyView2 = beautyView;
                        }
                        beautyView2.setColor(num);
                    }
                });
        // Replacing the adapter drops the previous list, so switching between foundation and hair
        // never mixes the two rows.
        recyclerView.setAdapter(rvBeautyAdapter);
    }


    /**
     * Runs on every tab click and once in onCreate. It clears the panel and the zoom touch
     * handler, returns the previously focused tab to its idle look, highlights the new tab, and
     * records it as the previous one for the next call.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final void changeClickedImageColor(LinearLayout linearLayout, ImageView imageView, TextView textView) {
        hideall();
        BeautyView beautyView = mBeautyView;
        if (beautyView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBeautyView");
            beautyView = null;
        }
        // Removes the zoom gesture handler so that only the zoom tab, which re-attaches it after
        // this call, lets the image be moved or scaled.
        beautyView.setOnTouchListener(null);
        // Each read of mIvPrev and mTvPrev is null-checked, because on the first call from
        // onCreate no tab has been focused yet.
        ImageView imageView2 = mIvPrev;
        if (imageView2 != null) {
            imageView2.setBackgroundResource(0);
        }
        ImageView imageView3 = mIvPrev;
        if (imageView3 != null) {
            // Idle tabs sit at 0.8 scale, and the focused tab animates to 0.9. For example, moving
            // from foundation to hair snaps foundation back to 0.8 at once, while hair grows from
            // 0.8 to 0.9 over 250 ms.
            imageView3.setScaleX(0.8f);
        }
        ImageView imageView4 = mIvPrev;
        if (imageView4 != null) {
            imageView4.setScaleY(0.8f);
        }
        TextView textView2 = mTvPrev;
        if (textView2 != null) {
            textView2.setScaleX(0.8f);
        }
        TextView textView3 = mTvPrev;
        if (textView3 != null) {
            textView3.setScaleY(0.8f);
        }
        ImageView imageView5 = mIvPrev;
        if (imageView5 != null) {
            imageView5.setColorFilter(mDeFocusedColor);
        }
        TextView textView4 = mTvPrev;
        if (textView4 != null) {
            textView4.setTextColor(mDeFocusedColor);
        }
        // The new tab gets the focused_bg background, a white icon tint and a colorPrimaryDark
        // label.
        imageView.setBackgroundResource(R.drawable.focused_bg);
        imageView.setColorFilter(mFocusedColor);
        textView.setTextColor(mTextFocusedColor);
        imageView.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
        textView.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start();
        // Must be stored last, so the next call restores exactly the views highlighted here.
        mLlPrev = linearLayout;
        mIvPrev = imageView;
        mTvPrev = textView;
    }

    @Override
    public void showProgressDialog(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        MyProgressDialog myProgressDialog = mProgressDialog;
        if (myProgressDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressDialog");
            myProgressDialog = null;
        }
        if (myProgressDialog.isShowing()) {
            MyProgressDialog myProgressDialog2 = mProgressDialog;
            if (myProgressDialog2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mProgressDialog");
                myProgressDialog2 = null;
            }
            myProgressDialog2.dismiss();
        }
        MyProgressDialog myProgressDialog3 = mProgressDialog;
        if (myProgressDialog3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressDialog");
            myProgressDialog3 = null;
        }
        myProgressDialog3.setMessage(message);
        MyProgressDialog myProgressDialog4 = mProgressDialog;
        if (myProgressDialog4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressDialog");
            myProgressDialog4 = null;
        }
        myProgressDialog4.show();
    }

    @Override
    public void dismissProgressDialog() {
        MyProgressDialog myProgressDialog = mProgressDialog;
        if (myProgressDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressDialog");
            myProgressDialog = null;
        }
        if (myProgressDialog.isShowing()) {
            MyProgressDialog myProgressDialog2 = mProgressDialog;
            if (myProgressDialog2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mProgressDialog");
                myProgressDialog2 = null;
            }
            myProgressDialog2.dismiss();
        }
    }

    @Override
    public void showPopUp(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        Snackbar.make(findViewById(R.id.fl_root), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Static access point to BeautyBitmap, so other code can set the input image before this
     * activity starts and read the edited image after it finishes.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Public constructor used to build the Companion field; the marker argument is ignored and
         * construction goes to the private constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the current static image, which is null until something sets it; after Done it
         * holds the edited bitmap.
         */
        public final Bitmap getBeautyBitmap() {
            return BeautyBitmap;
        }

        /**
         * Replaces the image for every later use, whether onCreate, reset or a subsequent read,
         * since the static field is shared by all instances.
         */
        public final void setBeautyBitmap(Bitmap bitmap) {
            BeautyBitmap = bitmap;
        }
    }
}
