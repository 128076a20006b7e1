/*
 * Lets the user add GPU effects, a border frame and a bokeh or lighting overlay to a photo stored
 * under "myImage", then saves the combined picture and opens FinalActivity. onCreate loads the
 * bitmap, sizes a stack of layouts to it and wires the option tabs. Each tab calls hideAll, then
 * either shows the effect list or sets one mode flag and goes through adCallBack to fetch a server
 * list into FramesAdapter. Picking an item loads it with Picasso into the frame view or the
 * overlay view. Save shows an interstitial whose callback runs SaveTask, which snapshots mRl1 and
 * writes it back under the same name.
 */
package com.telrania.coupleFrames.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.adapters.RvEffectsAdapter;
import com.telrania.coupleFrames.admobAds.loadInterstitial;
import com.telrania.coupleFrames.admobAds.showAdmobBanner;
import com.telrania.coupleFrames.admobAds.showInterstitial;
import com.telrania.coupleFrames.model.JsonFetching;
import com.telrania.coupleFrames.pojos.AfterEffectPOJO;
import com.telrania.coupleFrames.presenter.EffectClickListener;
import com.telrania.coupleFrames.utils.MyProgressDialog;
import com.telrania.coupleFrames.utils.MyUtils;
import com.telrania.coupleFrames.view.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EffectClickListener and is passed to RvEffectsAdapter, so chosen filters arrive
 * through onEffectClicked. The NAME_SHADOWING suppression covers the local bitmap in
 * setLayoutParamsForFlSave that hides its parameter.
 */
@Suppress("NAME_SHADOWING")
class BorderEffectActivity : AppCompatActivity(), EffectClickListener {

    /**
     * Photo loaded in onCreate. It stays the unfiltered original, because Done writes the filtered
     * result into mTv1 rather than here, so the effects tab always restarts from it.
     */
    private var mMainBitmap: Bitmap? = null
    /**
     * Size of mRl1, set in setLayoutParamsForFlSave from the bitmap scaled to screen width. It
     * must be set before onCreate adds mRl1 to mRlContainer.
     */
    private lateinit var mRelativeParams: RelativeLayout.LayoutParams
    private lateinit var mRvEffectsAdapter: RvEffectsAdapter
    private lateinit var mGPUImage: GPUImage

    /**
     * Tab highlight colors, read in onCreate and applied by changeClickedImageColor.
     */
    private var mFocusedColor = 0
    private var mTextFocusedColor = 0
    private var mDeFocusedColor = 0
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    /**
     * Views of the last selected tab, reset when another tab is chosen; null until the first tab
     * tap.
     */
    private var mLlPrev: LinearLayout? = null
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null
    private var mActiveColor: Int? = null
    private var mDeActiveColor: Int? = null
    /**
     * At most one of the three mode flags is true: hideAll clears them all and a tab's listener
     * then sets exactly one. They decide which list makeJsonObjectRequest fills, what getItemCount
     * returns and where a chosen image goes.
     */
    var mBorderMode = false
    private var mBokehMode = false
    private var mSpaceMode = false
    /**
     * JSON array key read in makeJsonObjectRequest, set together with mRefCode by the border,
     * bokeh and space tabs.
     */
    private lateinit var mContentStr: String
    private var mRefCode = 0
    /**
     * Match-parent params shared by every child of the mRl1 stack.
     */
    lateinit var mRelativeParams1: RelativeLayout.LayoutParams
    private lateinit var mAlBorder: ArrayList<AfterEffectPOJO>
    private lateinit var mAlBokeh: ArrayList<AfterEffectPOJO>
    private lateinit var mAlSpace: ArrayList<AfterEffectPOJO>
    /**
     * After a load this points at the same list object as the mode's own list, so its size matches
     * getItemCount and clearing in hideAll empties it too.
     */
    private lateinit var mActiveList: ArrayList<AfterEffectPOJO>
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    private lateinit var myUtils: MyUtils


    /**
     * Layer stack: mRl1 holds mTv1 (photo), then mRl2 with mFrameImageView (border), then mRl3
     * with mTopTV (overlay). Later children draw on top, and SaveTask captures mRl1 as the final
     * picture.
     */
    private lateinit var mRl1: RelativeLayout
    private lateinit var mRl2: RelativeLayout

    private lateinit var mTv1: TouchImageView
    lateinit var mTopTV: TouchImageView
    lateinit var mFrameImageView: ImageView

    private lateinit var mGlSurfaceView: GLSurfaceView
    /**
     * 1 selects the save path and 2 selects loading server content; read by adCallBack.
     */
    private var adType = 0
    private lateinit var mLlEffect: LinearLayout
    private lateinit var mEffectImage: ImageView
    private lateinit var mEffectText: TextView
    private lateinit var mLlBorder: LinearLayout
    private lateinit var mBorderImage: ImageView
    private lateinit var mBorderText: TextView
    private lateinit var mLlBokeh: LinearLayout
    private lateinit var mBokehImage: ImageView
    private lateinit var mBokehText: TextView
    private lateinit var mLlSpace: LinearLayout
    private lateinit var mSpaceImage: ImageView
    private lateinit var mSpaceText: TextView

    lateinit var mRvFrame: RecyclerView
    lateinit var mProgressBar: ProgressBar
    private lateinit var mRlContainer: RelativeLayout
    private lateinit var mRootView: RelativeLayout
    lateinit var mLlBlendSeekLayout: RelativeLayout
    private lateinit var mSbBlend: SeekBar
    private lateinit var mLlEffectLayout: LinearLayout
    private lateinit var mDeleteFrameIb: ImageButton
    private lateinit var mHideIb: ImageButton
    private lateinit var mCloseBlend: Button
    lateinit var mBlendIb: ImageButton
    private lateinit var mSaveIb: ImageButton
    private lateinit var mFramesAdapter: FramesAdapter
    private lateinit var mProgressDialog: MyProgressDialog
    private lateinit var mRvEffect: RecyclerView
    lateinit var mRl3: RelativeLayout
    private lateinit var mLlBannerAdContainer: FrameLayout
    private lateinit var mBtnDone: ImageButton
    /**
     * Keeps a strong reference to the latest Picasso Target, which Picasso holds only weakly, so
     * the load is not dropped before onBitmapLoaded.
     */
    private var mTarget: Target? = null
    /**
     * Dispatches on adType. For save, the callback given to showInterstitial starts SaveTask. For
     * content, the list is fetched only when MyUtils reports a network; otherwise a toast is shown
     * and the grid stays closed.
     */
    private fun adCallBack() {
        if (adType == 1) {
            val interstitialAdId = getString(R.string.ad_mob_sticker_full)
            showInterstitial(this, interstitialAdId) {
                SaveTask().execute()
            }
        } else if (adType == 2) {
            if (myUtils.isNetworkAvailable) {
                loadServerContent()
            } else {
                Toast.makeText(this, "please enable internet", Toast.LENGTH_SHORT).show()
            }
        } else {
            println("Fallback")
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun changeClickedImageColor(llView: LinearLayout, imageView: ImageView, textView: TextView) {
        hideAll()
        mIvPrev?.setBackgroundResource(0)
        mIvPrev?.scaleX = 0.8f
        mIvPrev?.scaleY = 0.8f
        mTvPrev?.scaleX = 0.8f
        mTvPrev?.scaleY = 0.8f
        mIvPrev?.setColorFilter(mDeFocusedColor)
        mTvPrev?.setTextColor(mDeFocusedColor)
        imageView.setBackgroundResource(R.drawable.focused_bg)
        imageView.setColorFilter(mFocusedColor)
        textView.setTextColor(mTextFocusedColor)
        val animationTime: Long = 250
        imageView.animate().scaleX(0.9f).scaleY(0.9f).setDuration(animationTime).start()
        textView.animate().scaleX(0.9f).scaleY(0.9f).setDuration(animationTime).start()
        mLlPrev = llView
        mIvPrev = imageView
        mTvPrev = textView
    }

    /**
     * Acts only on a visible view, so repeated calls do nothing and the slide-down animation plays
     * only on a real hide.
     */
    fun closeView(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }

    /**
     * Returns the screen to its idle state: it closes the grid, effect list and blend bar, shows
     * blend and save, hides hide and delete, empties the three server lists and clears every mode
     * flag. Callers that need a mode must set it after calling this.
     */
    private fun hideAll() {
        closeView(mRvFrame)
        closeView(mLlEffectLayout)
        closeView(mLlBlendSeekLayout)
        mBlendIb.visibility = View.VISIBLE
        mHideIb.visibility = View.GONE
        mDeleteFrameIb.visibility = View.GONE
        mSaveIb.visibility = View.VISIBLE
        // mActiveList shares one of these list objects, so clearing them empties it as well.
        mAlBorder.clear()
        mAlBokeh.clear()
        mAlSpace.clear()
        mSpaceMode = false
        mBokehMode = mSpaceMode
        mBorderMode = mBokehMode
    }

    /**
     * Binds the layout views and creates the in-code layer views, animations and lists. It must
     * run before anything touches the lateinit fields, which is why onCreate calls it before
     * setLayoutParamsForFlSave.
     */
    private fun initViews() {
        mEffectImage = findViewById(R.id.image_effects)
        mBorderImage = findViewById(R.id.image_border)
        mBokehImage = findViewById(R.id.image_bokeh)
        mSpaceImage = findViewById(R.id.image_space)
        mLlEffect = findViewById(R.id.ll_effects)
        mLlBorder = findViewById(R.id.ll_border)
        mLlBokeh = findViewById(R.id.ll_bokeh)
        mLlSpace = findViewById(R.id.ll_space)
        mEffectText = findViewById(R.id.text_effects)
        mBorderText = findViewById(R.id.text_border)
        mBokehText = findViewById(R.id.text_bokeh)
        mSpaceText = findViewById(R.id.text_space)
        mRvFrame = findViewById(R.id.rv_frame)
        mProgressBar = findViewById(R.id.progress_bar)
        mRlContainer = findViewById(R.id.rl_container)
        mRootView = findViewById(R.id.rootView_frames_effect)
        mLlBlendSeekLayout = findViewById(R.id.ll_seek_bar)
        mSbBlend = findViewById(R.id.sb_blend)
        mLlBannerAdContainer = findViewById(R.id.banner_ad_container_frame)
        mLlEffectLayout = findViewById(R.id.ll_effect_layout)
        mDeleteFrameIb = findViewById(R.id.ib_delete)
        mHideIb = findViewById(R.id.ib_hide)
        mCloseBlend = findViewById(R.id.btn_close_blend)
        mBlendIb = findViewById(R.id.ib_blend)
        mSaveIb = findViewById(R.id.ib_save_frames)
        mBtnDone = findViewById(R.id.ib_done)
        mRvEffect = findViewById(R.id.effectsrecycler)
        mGlSurfaceView = findViewById(R.id.surfaceView)


        mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        mBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
        myUtils = MyUtils(this)

        mRl1 = RelativeLayout(this)
        mRl2 = RelativeLayout(this)
        mRl3 = RelativeLayout(this)
        mActiveColor = ContextCompat.getColor(this, R.color.colorPrimary)
        mDeActiveColor = ContextCompat.getColor(this, R.color.black)
        mTv1 = TouchImageView(this)
        mTopTV = TouchImageView(this)
        mFrameImageView = ImageView(this)
        mAlBorder = ArrayList()
        mAlBokeh = ArrayList()
        mAlSpace = ArrayList()
        mActiveList = ArrayList()
    }

    private fun loadGmsBannerAd() {
        val bannerAdId = getString(R.string.ad_mob_banner)
        showAdmobBanner(
            bannerAdId,
            mLlBannerAdContainer,
            {

            },
            {

            }
        )
    }


    /**
     * Puts the UI in browsing mode before the fetch: spinner on, grid open, and save swapped for
     * hide and delete. JsonFetching receives mRefCode and a callback that passes the response to
     * makeJsonObjectRequest.
     */
    private fun loadServerContent() {
        mProgressBar.visibility = View.VISIBLE
        openView(mRvFrame)
        mSaveIb.visibility = View.GONE
        mDeleteFrameIb.visibility = View.VISIBLE
        mHideIb.visibility = View.VISIBLE
        JsonFetching(this, mRefCode) { jsonObject: JSONObject -> makeJsonObjectRequest(jsonObject) }
    }

    /**
     * Builds the item list for the current mode from a JSON object that holds an imageUrl base and
     * an array under mContentStr. Each entry's image name is appended to the base, so a base
     * ending in a slash plus "x.png" gives the full path. Entries without "image" are still added,
     * with no image set.
     */
    private fun makeJsonObjectRequest(json: JSONObject) {
        try {
            val baseUrl = json.getString("imageUrl")
            val imageBaseUrl = baseUrl.replace("legacy-media.example", "content-cdn.example")
            val bannerArray = json.getJSONArray(mContentStr)
            var j = 0
            val length = bannerArray.length()
            while (j < length) {
                val pojo = AfterEffectPOJO()
                val obj = bannerArray.getJSONObject(j)
                if (obj.has("image")) {
                    pojo.image = imageBaseUrl + obj.getString("image")
                }
                // Only the active mode's list grows; with no mode set, entries are built and then
                // dropped.
                if (mBorderMode) {
                    mAlBorder.add(pojo)
                } else if (mBokehMode) {
                    mAlBokeh.add(pojo)
                } else if (mSpaceMode) {
                    mAlSpace.add(pojo)
                }
                j++
            }
            // Points mActiveList at the filled list so onBindViewHolder and getItemCount see the
            // same items.
            if (mBorderMode) {
                mActiveList = mAlBorder
            } else if (mBokehMode) {
                mActiveList = mAlBokeh
            } else if (mSpaceMode) {
                mActiveList = mAlSpace
            }
            mProgressBar.visibility = View.GONE
            // Recycled holders are cleared before the notify so that rows from a previous mode are
            // rebuilt from the new list.
            mRvFrame.recycledViewPool.clear()
            mFramesAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only on a hidden view, so the slide-up animation plays only when the view actually
     * appears.
     */
    fun openView(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    /**
     * Scales the bitmap to screen width, keeping its aspect ratio, only to get the size for
     * mRelativeParams. On a 1080 px screen, 2000x1000 gives ar 2.0 and 1080x540, 1000x2000 gives
     * 1080x2160, and a square gives 1080x1080. mTv1 and GPUImage still get the unscaled
     * mMainBitmap, and GPUImage is created here and bound to the GL surface.
     */
    private fun setLayoutParamsForFlSave(bitmap: Bitmap?) {
        if (bitmap != null) {
            val bitmap = if (bitmap.width > bitmap.height) {
                val ar = bitmap.width.toFloat() / bitmap.height
                Bitmap.createScaledBitmap(bitmap, mScreenWidth, (mScreenWidth / ar).toInt(), false)
            } else if (bitmap.height > bitmap.width) {
                val ar = bitmap.height.toFloat() / bitmap.width
                Bitmap.createScaledBitmap(bitmap, mScreenWidth, (mScreenWidth * ar).toInt(), false)
            } else {
                Bitmap.createScaledBitmap(bitmap, mScreenWidth, mScreenWidth, false)
            }
            mRelativeParams = RelativeLayout.LayoutParams(bitmap.width, bitmap.height)
            mRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            mTv1.scaleType = ImageView.ScaleType.FIT_XY
            mTv1.setImageBitmap(mMainBitmap)
            mGPUImage = GPUImage(this)
            mGPUImage.setGLSurfaceView(mGlSurfaceView)
            mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
            mGPUImage.setImage(mMainBitmap)
        }
    }

    /**
     * Clears all three mode flags, like the end of hideAll, but without touching views or lists.
     */
    private fun setModeFalse() {
        mBorderMode = false
        mBokehMode = mBorderMode
        mSpaceMode = mBokehMode
    }

    /**
     * Applies a filter chosen in the effects list to the GL preview. A null filter is ignored and
     * the current filter stays.
     */
    override fun onEffectClicked(gpuImageFilter: GPUImageFilter?) {
        if (gpuImageFilter != null) {
            mGPUImage.setFilter(gpuImageFilter)
        }
    }

    /**
     * Asks before leaving. setCancelable(false) means only Yes or No closes the dialog, and Yes
     * finishes the activity without saving.
     */
    override fun onBackPressed() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Exit")
        dialog.setIcon(R.mipmap.ic_launcher)
        dialog.setMessage("Do you really want to exit?")
            .setCancelable(false)
            .setPositiveButton(
                "Yes"
            ) { _: DialogInterface?, _: Int ->
                finish()
            }
            .setNegativeButton(
                "No"
            ) { dialogInterface: DialogInterface, _: Int -> dialogInterface.cancel() }
            .create()
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_border_effect)
        // Screen width sets the layer size in setLayoutParamsForFlSave, so it must be read before
        // that call.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        mScreenWidth = displayMetrics.widthPixels
        mScreenHeight = displayMetrics.heightPixels
        mFocusedColor = ContextCompat.getColor(this, R.color.white)
        mTextFocusedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        mDeFocusedColor = ContextCompat.getColor(this, R.color.black)
        initViews()
        // Created before the bitmap check so that onDestroy can use it even when onCreate finishes
        // early.
        mProgressDialog = MyProgressDialog(this)
        mProgressDialog.setMessage("Loading..")
        mRvEffectsAdapter = RvEffectsAdapter(this, this)
        mRvEffect.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mRvEffect.adapter = mRvEffectsAdapter
        mRvEffectsAdapter.notifyDataSetChanged()
        // Preloads the save interstitial; the load result is ignored.
        val interstitialAdId = getString(R.string.ad_mob_sticker_full)
        loadInterstitial(this, interstitialAdId) { _: Boolean ->
        }
        mFramesAdapter = FramesAdapter()
        // Reads the photo stored under "myImage". If it is missing, the activity closes and
        // returns before the code that reads mRelativeParams and mGPUImage, which only
        // setLayoutParamsForFlSave sets.
        mMainBitmap = myUtils.loadBitmapFromInternalStorage("myImage")
        if (mMainBitmap != null) {
            setLayoutParamsForFlSave(mMainBitmap)
        } else {
            Toast.makeText(this@BorderEffectActivity, "Unknown error please try again", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        mRelativeParams1 = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // Builds the layer stack inside mRlContainer in z-order: photo, border layer, overlay
        // layer.
        mRlContainer.addView(mRl1, mRelativeParams)
        mRl1.addView(mTv1, mRelativeParams1)
        mRl1.addView(mRl2, mRelativeParams1)
        mRl2.addView(mFrameImageView, mRelativeParams1)
        mRl1.addView(mRl3, mRelativeParams1)
        mRvFrame.adapter = mFramesAdapter
        mRvFrame.layoutManager = GridLayoutManager(this@BorderEffectActivity, 3)
        // Starts on the effects panel with no mode set, so the frames grid is empty.
        setModeFalse()
        openView(mLlEffectLayout)
        mGPUImage.setImage(mMainBitmap)
        // This shader pair copies each texture pixel to the output unchanged, so the preview
        // starts with no effect.
        mGPUImage.setFilter(
            GPUImageFilter(
                "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}"
            )
        )
        // The effects tab resets the preview to the original photo with the pass-through filter,
        // discarding any effect not yet confirmed with Done.
        mLlEffect.setOnClickListener {
            hideAll()
            changeClickedImageColor(mLlEffect, mEffectImage, mEffectText)
            openView(mLlEffectLayout)
            mGPUImage.setImage(mMainBitmap)
            mGPUImage.setFilter(
                GPUImageFilter(
                    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                    "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}"
                )
            )
        }
        // The border, bokeh and space tabs each set a request code, a JSON key and one mode after
        // hideAll has cleared the old one, then go through showsubad to fetch that list.
        mLlBorder.setOnClickListener {
            hideAll()
            changeClickedImageColor(mLlBorder, mBorderImage, mBorderText)
            mRefCode = 294
            mContentStr = "borders"
            mBorderMode = true
            showsubad()
        }
        mLlBokeh.setOnClickListener {
            hideAll()
            changeClickedImageColor(mLlBokeh, mBokehImage, mBokehText)
            mRefCode = 295
            mContentStr = "bokeh"
            mBokehMode = true
            showsubad()
        }
        mLlSpace.setOnClickListener {
            hideAll()
            changeClickedImageColor(mLlSpace, mSpaceImage, mSpaceText)
            mRefCode = 296
            mContentStr = "lighting"
            mSpaceMode = true
            showsubad()
        }
        mHideIb.setOnClickListener { hideAll() }
        // Hides the blend bar directly, without closeView's animation.
        mCloseBlend.setOnClickListener {
            mLlBlendSeekLayout.visibility = View.GONE
            mBlendIb.visibility = View.VISIBLE
        }
        // Blending needs an overlay in mRl3, and only a non-border pick adds one.
        mBlendIb.setOnClickListener {
            if (mRl3.childCount > 0) {
                openView(mLlBlendSeekLayout)
                closeView(mRvFrame)
                mBlendIb.visibility = View.GONE
            } else {
                Toast.makeText(
                    this@BorderEffectActivity, "Please add Space or Bokeh Image To Blend",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Save goes through adCallBack with adType 1, which shows the interstitial before SaveTask
        // runs.
        mSaveIb.setOnClickListener {
            adType = 1
            adCallBack()
        }
        // Removes the layer for the current mode. mRl3 is emptied too, so the blend button's check
        // fails afterward. The modes are still set at this point because hideAll runs last.
        mDeleteFrameIb.setOnClickListener {
            if (mBorderMode) {
                mFrameImageView.setImageBitmap(null)
            } else if (mBokehMode || mSpaceMode) {
                mTopTV.setImageBitmap(null)
                mRl3.removeAllViews()
            }
            hideAll()
        }
        // Bakes the current GPU filter into mTv1, so the saved snapshot of mRl1 includes the
        // effect; mMainBitmap keeps the original.
        mBtnDone.setOnClickListener {
            hideAll()
            mSaveIb.visibility = View.VISIBLE
            val bitmap = mGPUImage.bitmapWithFilterApplied
            mTv1.setImageBitmap(bitmap)
        }
        // The seek bar value goes straight to the overlay's image alpha. 255 starts it fully
        // opaque, and lower values let the photo show through.
        mSbBlend.progress = 255
        mSbBlend.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                mTopTV.imageAlpha = i
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }


    /**
     * Routes a tab's content request through adCallBack with adType 2.
     */
    private fun showsubad() {
        adType = 2
        adCallBack()
    }

    /**
     * Three-column grid of server images for the current mode. The item count comes from the
     * mode's own list and the items from mActiveList; after a load both are the same object.
     */
    inner class FramesAdapter :
        RecyclerView.Adapter<FramesAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FramesAdapter.ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_server, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: FramesAdapter.ViewHolder, position: Int) {
            // Binding uses the holder's adapter position. An out-of-range position while the data
            // is changing is caught and logged, so it does not crash.
            try {
                Picasso.with(this@BorderEffectActivity).load(
                    mActiveList[holder
                        .getAdapterPosition()].image
                )
                    .placeholder(R.drawable.image_loading_portrait).into(holder.mItemServerImg)
                // A tap loads the full image. A negative position means the holder is no longer
                // bound to an item, so the tap is ignored.
                holder.mItemServerImg.setOnClickListener {
                    if (holder.getAdapterPosition() >= 0) {
                        Picasso.with(this@BorderEffectActivity)
                            .load(mActiveList[holder.getAdapterPosition()].image).into(object : Target {
                                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                    mProgressBar.visibility = View.GONE
                                    // Border images stretch to fill the frame layer. Any other
                                    // pick replaces an earlier overlay in mRl3 and opens the blend
                                    // bar.
                                    if (mBorderMode) {
                                        mFrameImageView.scaleType = ImageView.ScaleType.FIT_XY

                                        mFrameImageView.setImageBitmap(bitmap)
                                    } else {
                                        mRl3.removeAllViews()
                                        mTopTV.setImageBitmap(bitmap)
                                        mRl3.addView(mTopTV, mRelativeParams1)
                                        openView(mLlBlendSeekLayout)
                                        closeView(mRvFrame)
                                        mBlendIb.visibility = View.GONE
                                    }
                                }

                                override fun onBitmapFailed(errorDrawable: Drawable?) {
                                    mProgressBar.visibility = View.GONE
                                }

                                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                                    mProgressBar.visibility = View.VISIBLE
                                }
                            }.also { mTarget = it })
                        // Closes the grid right after the load starts and restores the save button
                        // while the image arrives.
                        closeView(mRvFrame)
                        mHideIb.visibility = View.GONE
                        mDeleteFrameIb.visibility = View.GONE
                        mSaveIb.visibility = View.VISIBLE
                    }
                }
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }
        }

        /**
         * Returns zero when no mode is set, so the grid is empty between selections.
         */
        override fun getItemCount(): Int {
            return when {
                mBorderMode -> {
                    mAlBorder.size
                }
                mBokehMode -> {
                    mAlBokeh.size
                }
                mSpaceMode -> {
                    mAlSpace.size
                }
                else -> {
                    0
                }
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mItemServerImg: ImageView = itemView.findViewById(R.id.itemserver)
        }

    }

    /**
     * Saves the combined picture. The snapshot of mRl1 is taken in onPreExecute on the main thread
     * after hideAll has closed the panels, and only the write to storage runs in the background.
     * It overwrites the "myImage" entry this activity loaded, then opens FinalActivity and
     * finishes.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask() : AsyncTask<Void?, Void?, Void?>() {


        var image: Bitmap? = null
        override fun doInBackground(vararg params: Void?): Void? {
            // A null snapshot skips the write, but onPostExecute still moves on to FinalActivity.
            if (image != null) {
                myUtils.saveImageToInternalStorage(image, "myImage")
            }
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.show()
            hideAll()
            image = myUtils.loadBitmapFromView(mRl1)
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            mProgressDialog.dismiss()
            startActivity(Intent(this@BorderEffectActivity, FinalActivity::class.java))
            finish()
        }
    }

    /**
     * Detaches the adapters and dismisses the dialog if it is still showing, before the window
     * goes away.
     */
    override fun onDestroy() {
        mRvFrame.adapter = null
        mRvEffect.adapter = null
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        super.onDestroy()
    }
}
