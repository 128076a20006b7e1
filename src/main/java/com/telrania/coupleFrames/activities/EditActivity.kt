/*
 * Runs the editing screen where two picked face images sit in a frame over a background, with
 * image stickers, overlays and text stickers on top, and renders the result to a bitmap. onCreate
 * binds views in setIds, builds the adapters and starts the sticker, overlay and background
 * fetches. It routes the background, sticker, overlay and save tabs through adType and
 * adEditCallBack. Panels open and close through openView, closeView and hideAll, and mStickerMode
 * picks stickers or overlays for the grid and the sub-sticker fetch. Crop, erase and paint screens
 * swap bitmaps with this one through internal storage keys read back in onActivityResult, and
 * SaveTask captures mRlMain before opening BorderEffectActivity.
 */
package com.telrania.coupleFrames.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.Layout
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.TextSticker.BitmapStickerIcon
import com.TextSticker.DeleteIconEvent
import com.TextSticker.FlipIconEvent
import com.TextSticker.FlipVerticalIconEvent
import com.TextSticker.FontProvider
import com.TextSticker.Sticker
import com.TextSticker.TextSticker
import com.TextSticker.TextStickerView
import com.TextSticker.ZoomIconEvent
import com.telrania.coupleFrames.MultiTouchListener
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.adapters.RvBgCategoryAdapter
import com.telrania.coupleFrames.adapters.RvBgSubCategoryAdapter
import com.telrania.coupleFrames.adapters.RvFrameAdapter
import com.telrania.coupleFrames.admobAds.loadInterstitial
import com.telrania.coupleFrames.admobAds.showInterstitial
import com.telrania.coupleFrames.json.fetching.GetJsonObject
import com.telrania.coupleFrames.json.parsing.ParseNewBgCategory
import com.telrania.coupleFrames.json.parsing.ParseNewBgSubCategory2
import com.telrania.coupleFrames.model.JsonFetching
import com.telrania.coupleFrames.pojos.BgCategoryPojo
import com.telrania.coupleFrames.pojos.BgSubCategoryPojo
import com.telrania.coupleFrames.pojos.StickerPOJO
import com.telrania.coupleFrames.pojos.StickerSubPOJO
import com.telrania.coupleFrames.utils.CustomImagePickerComponents
import com.telrania.coupleFrames.utils.MyProgressDialog
import com.telrania.coupleFrames.utils.MyUtils
import com.telrania.coupleFrames.view.NewStickerView
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.util.ArrayList
import java.util.Arrays

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Silences deprecation warnings for the older platform calls used here, such as AsyncTask,
 * startActivityForResult, defaultDisplay and toggleSoftInput.
 */
@Suppress("DEPRECATION")
class EditActivity : ComponentActivity() {

    /**
     * True while the sticker tab is active and false for overlays. RvStickerAdapter reads it for
     * its row count, images, names and ids, and jsonReqSubStickers reads it to pick the "stickers"
     * or "overlays" array. It must therefore be set before the grid is refreshed or a sub-list is
     * fetched.
     */
    private var mStickerMode = true
    /**
     * Chooses which face slot a crop result fills: true means mIvMenFace and mBitmap1 (set by
     * tapping mIv1), false means mIvWomenFace and mBitmap2 (set by tapping mIv2). onActivityResult
     * reads it when the crop screen returns.
     */
    private var mMenFaceMode = true
    /**
     * Incremented on each face-slot tap before the picker opens. openGallery sets it back to 2
     * whenever it reaches 3, so from the second tap on it rests at 2.
     */
    private var mCount = 0

    /**
     * Frame drawable ids. onCreate copies them into mSuitArray and passes their count, 18, to
     * RvFrameAdapter.
     */
    private val mSuitarray = intArrayOf(
        R.drawable.image_frame_suit_01,
        R.drawable.image_frame_suit_02,
        R.drawable.image_frame_suit_03,
        R.drawable.image_frame_suit_04,
        R.drawable.image_frame_suit_05,
        R.drawable.image_frame_suit_06,
        R.drawable.image_frame_suit_07,
        R.drawable.image_frame_suit_08,
        R.drawable.image_frame_suit_09,
        R.drawable.image_frame_suit_10,
        R.drawable.image_frame_suit_11,
        R.drawable.image_frame_suit_12,
        R.drawable.image_frame_suit_13,
        R.drawable.image_frame_suit_14,
        R.drawable.image_frame_suit_15,
        R.drawable.image_frame_suit_16,
        R.drawable.image_frame_suit_17,
        R.drawable.image_frame_suit_18)

    /**
     * Boxed copy of mSuitarray, filled once in onCreate.
     */
    private val mSuitArray = ArrayList<Any?>()

    /**
     * Holds the last picker result; imagePickerLauncher clears and refills it on every pick.
     */
    val images = ArrayList<Image>()

    /**
     * Color resource ids for the text color row. RvTextColorAdapter uses each id both as the
     * swatch image and, resolved through ContextCompat.getColor, as the sticker's text color, so
     * that adapter has exactly as many rows as this array has entries (40).
     */
    private val mColorArray = intArrayOf(
        R.color.color_01_Black,
        R.color.color_02_White,
        R.color.color_03_Yellow,
        R.color.color_04_Bisque,
        R.color.color_05_Pink,
        R.color.color_06_Coral,
        R.color.color_07_HotPink,
        R.color.color_08_Tomato,
        R.color.color_09_OrangeRed,
        R.color.color_10_Red,
        R.color.color_11_Salmon,
        R.color.color_12_SandyBrown,
        R.color.color_13_Khaki,
        R.color.color_14_LightCoral,
        R.color.color_15_BurlyWood,
        R.color.color_16_PaleVioletRed,
        R.color.color_17_Goldenrod,
        R.color.color_18_Orchid,
        R.color.color_19_LightGrey,
        R.color.color_20_Chocolate,
        R.color.color_21_MediumVioletRed,
        R.color.color_22_DarkKhaki,
        R.color.color_23_DarkGoldenrod,
        R.color.color_24_FireBrick,
        R.color.color_25_GreenYellow,
        R.color.color_26_DarkMagenta,
        R.color.color_27_LightSkyBlue,
        R.color.color_28_Olive,
        R.color.color_29_Aquamarine,
        R.color.color_30_MediumAquamarine,
        R.color.color_31_CornflowerBlue,
        R.color.color_32_RoyalBlue,
        R.color.color_33_Turquoise,
        R.color.color_34_LimeGreen,
        R.color.color_35_LightSeaGreen,
        R.color.color_36_DodgerBlue,
        R.color.color_37_DeepSkyBlue,
        R.color.color_38_DarkCyan,
        R.color.color_39_Blue,
        R.color.color_40_white)

    private lateinit var mRlMain: RelativeLayout
    private lateinit var mIvMain: ImageView
    private lateinit var mIvBackground: ImageView
    private lateinit var mIv1: ImageView
    private lateinit var mIv2: ImageView
    internal  lateinit var mRvSticker: RecyclerView
    internal  lateinit var mRvSubSticker: RecyclerView
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mIvSticker: ImageView
    private lateinit var mTvSticker: TextView
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mIvOverlay: ImageView
    private lateinit var mTvOverlay: TextView
    private lateinit var mLlText: LinearLayout
    private lateinit var mIvText: ImageView
    private lateinit var mTvText: TextView
    private lateinit var mRvFrame: RecyclerView
    private lateinit var mRvFrameAdapter: RvFrameAdapter
    private lateinit var mLlBg: LinearLayout
    private lateinit var mIvBg: ImageView
    private lateinit var mTvBg: TextView
    private lateinit var mLlFrame: LinearLayout
    private lateinit var mIvFrame: ImageView
    private lateinit var mTvFrame: TextView
    private lateinit var mLlSave: LinearLayout
    private lateinit var mIvSave: ImageView
    private lateinit var mTvSave: TextView
    /**
     * The bottom-bar tab currently highlighted. These stay null until the first tab click, which
     * is why changeClickedImageColor resets them with safe calls.
     */
    private var mLlPrev: LinearLayout? = null
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null
    /**
     * Tab colors resolved in onCreate: white for a focused icon, colorPrimaryDark for a focused
     * label, and black for an unfocused icon and label.
     */
    private var mFocusedColor = 0
    private var mDeFocusedColor = 0
    private var mTextFocusedColor = 0
    private lateinit var myUtils: MyUtils
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    internal lateinit var mIbHide: ImageButton
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mTextSticker: TextSticker
    private lateinit var mFontProvider: FontProvider
    private lateinit var mStickerView: NewStickerView
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mIvCloseText: ImageView
    private lateinit var mFlSticker: FrameLayout
    private lateinit var mProgressDialog: MyProgressDialog
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var mProgressBar: ProgressBar
    /**
     * Colors resolved in setIds and forced with !! in RvFontAdapter. setIds runs early in
     * onCreate, before any adapter is attached, so they are set by the first bind.
     */
    private var mBlueColor: Int? = null
    private var mBlackColor: Int? = null
    private var mWhiteColor: Int? = null
    /**
     * Category id stored by a tap in RvStickerAdapter and read by loadSubStickers to fetch that
     * category's items.
     */
    private var mSRefCode: Int = 0
    /**
     * Face bitmaps for the two slots. mBitmap1 starts as the image stored under text_myImage, and
     * either bitmap is replaced by a crop result according to mMenFaceMode. setFrame re-applies
     * whichever of them is non-null.
     */
    private var mBitmap1: Bitmap? = null
    private var mBitmap2: Bitmap? = null

    private lateinit var mLlServerBg: LinearLayout
    private lateinit var mRvBgCategory: RecyclerView
    private lateinit var mRvBgSubCategory: RecyclerView
    private lateinit var mIvWomenFace: ImageView
    private lateinit var mIvMenFace: ImageView
    private lateinit var mListBgCategory : List<BgCategoryPojo>
    private lateinit var mListBgSubCategory : List<BgSubCategoryPojo>
    private lateinit var mRvBgCategoryAdapter : RvBgCategoryAdapter
    private lateinit var mRvBgSubCategoryAdapter: RvBgSubCategoryAdapter
    private lateinit var mStickerSubList : ArrayList<StickerSubPOJO>
    private lateinit var mOverlayList : ArrayList<StickerPOJO>
    private lateinit var mStickerList : ArrayList<StickerPOJO>
    /**
     * Screen size in pixels from DisplayMetrics. It is used to scale mRlMain and as the base for
     * the measuredWidth fallback.
     */
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    /**
     * Width of mRvBgSubCategory, captured by the pre-draw hook in onCreate and passed to
     * RvBgSubCategoryAdapter as radius. A value under 5 counts as not yet measured.
     */
    private var measuredWidth = 0
    /**
     * Selects what adEditCallBack does: 1 opens backgrounds, 2 stickers, 3 overlays and 4 saves.
     * Each tab listener sets it immediately before the call.
     */
    private var adType = 0
    private var mStickerTarget: EditStickerTarget? = null
    private var mBgTarget: Target? = null

    /**
     * Wraps a bitmap in a new NewStickerView, makes it the current sticker and appends it to
     * mFlSticker, so later stickers draw above earlier ones. Its tap listener keeps exactly one
     * image sticker bordered and points the erase, flip and paint tools at the tapped one.
     */
    internal fun addSticker(bitmap: Bitmap) {
        val stickerView = NewStickerView(this)
        stickerView.bitmap = bitmap
        // The listener makes the tapped view current and hides the text tools. It then clears the
        // border of every child and borders this one. Each child is cast to NewStickerView, so
        // mFlSticker must hold only such views.
        stickerView.setListener {
            mLlStickerBar.visibility = View.VISIBLE
            mStickerView=it
            mLlTextTools.visibility=View.GONE
            for (i in 0 until mFlSticker.childCount) {
                val child = mFlSticker.getChildAt(i) as NewStickerView
                child.setBorderVisibility(false)
            }
            stickerView.setBorderVisibility(true)
            mLlStickerBar.visibility = View.VISIBLE
        }
        // Set before the view is added so the sticker bar acts on the newest sticker even before
        // it is tapped.
        mStickerView=stickerView
        mFlSticker.addView(stickerView)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun changeClickedImageColor(layout: LinearLayout,
                                        imageView: ImageView,
                                        textView: TextView) {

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
        imageView.animate().setDuration(250).scaleX(0.9f).scaleY(0.9f).start()
        textView.animate().setDuration(250).scaleX(0.9f).scaleY(0.9f).start()
        mLlPrev = layout
        mIvPrev = imageView
        mTvPrev = textView

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun adEditCallBack() {
        when(adType){
            1->{
                if (myUtils.isNetworkAvailable()) {

                    // mListBgCategory holds the empty list from setIds until the category parse
                    // delivers results, so the background panel cannot open before that.
                    if (mListBgCategory.size > 0) {
                        changeClickedImageColor(mLlBg, mIvBg, mTvBg)
                        openView(mLlServerBg)
                        return
                    }
                }
                val string = getString(R.string.enable_internet)
                showToast(string) }
            2->{
                if (myUtils.isNetworkAvailable()){
                    // Set before notifyDataSetChanged so the shared grid rebinds from mStickerList
                    // instead of mOverlayList.
                    mStickerMode = true
                    changeClickedImageColor(mLlSticker, mIvSticker, mTvSticker)
                    mIbHide.visibility = View.VISIBLE
                    openView(mRvSticker)
                    mRvStickerAdapter.notifyDataSetChanged()
                    return
                }
                val string = getString(R.string.enable_internet)
                showToast(string) }
            3->{
                if (myUtils.isNetworkAvailable()){
                    // false switches the same mRvSticker grid to mOverlayList; the refresh below
                    // makes the rows follow.
                    mStickerMode = false
                    changeClickedImageColor(mLlOverlay, mIvOverlay, mTvOverlay)
                    mIbHide.visibility = View.VISIBLE
                    openView(mRvSticker)
                    mRvStickerAdapter.notifyDataSetChanged()
                    return
                }
                val string = getString(R.string.enable_internet)
                showToast(string) }
            4->{
                val string = getString(R.string.ad_mob_sticker_full)
                // The save starts only when showInterstitial calls this callback; its argument is
                // not used.
                showInterstitial(this,string) { s -> SaveTask().execute() }
            }
            else ->  println("Fallback")
        }

    }

    /**
     * Shows a dialog for new text. OK with non-empty text adds a centered white TextSticker on a
     * transparent background to mTextStickerView and tells the user that a double tap edits it.
     * Empty text or Cancel only closes the dialog and keyboard. The keyboard is toggled open after
     * the dialog shows and toggled closed on either button.
     */
    private fun addText() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_textsticker)
        val mEt: EditText = dialog.findViewById(R.id.dialogEditText)
        val mOk: TextView = dialog.findViewById(R.id.dialog_ok)
        val mCancel: TextView = dialog.findViewById(R.id.dialog_cancel)
        mEt.requestFocus()
        mOk.setOnClickListener {
            if (mEt.text.isNotEmpty()) {
                val text = mEt.text.toString()
                val textSticker = TextSticker(this)
                textSticker.setText(text)
                textSticker.setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background)!!)
                textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                textSticker.resizeText()
                textSticker.setTextColor(ContextCompat.getColor(this, R.color.white))
                mTextStickerView.addSticker(textSticker)
                showToast("Double tap text to edit text")
            }
            closeKeyboard()
            dialog.cancel()
        }

        mCancel.setOnClickListener {
            closeKeyboard()
            dialog.cancel()
        }

        dialog.show()
        showKeyboard()
    }

    /**
     * Toggles the soft keyboard through InputMethodManager; it is paired with showKeyboard around
     * every text dialog.
     */
    private fun closeKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
    }

    /**
     * Hides the view and plays mBottomDown only when it is currently visible. Calling it on a
     * hidden panel does nothing, which lets hideAll close every panel without checks.
     */
    internal fun closeView(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }

    /**
     * Builds the picker config for a single image, returning right after a camera capture, with
     * folder mode and video off. It first installs CustomImagePickerComponents into the shared
     * holder so the picker launched next uses them.
     */
    private fun createConfig(): ImagePickerConfig {
        val returnAfterCapture = true
        val isSingleMode = true
        val folderMode = false
        val includeVideo = false
        val onlyVideo = false

        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))

        return ImagePickerConfig(EditConfigLambda(isSingleMode, returnAfterCapture, folderMode, includeVideo, onlyVideo, false, this))

    }

    /**
     * Starts a fetch for refCode and hands the result to parseJson. REF_CODE_BG_CATEGORY produces
     * the category list, and parseJson treats every other code as a background sub-category.
     */
    private fun getJsonObject(refCode: Int) {

        // Every response goes to parseJson with its refCode; an error closes the loading dialog.
        GetJsonObject(refCode, object : GetJsonObject.OnJsonResponseListener {
            override fun onError(message: String?) {
                Log.e("failed", refCode.toString())
                if (mProgressDialog.isShowing) {
                    mProgressDialog.dismiss()
                }
            }

            // This refCode shadows the outer parameter, and parseJson chooses its parser from it.
            override fun onFetched(jsonObject: JSONObject, refCode: Int) {
                parseJson(jsonObject, refCode)
                Log.e("loaded", refCode.toString())
            }
        })
    }

    /**
     * Closes the background, frame, sticker, sub-sticker and text tool panels and hides the hide
     * button and sticker bar. It is called on every tab switch, frame change, text selection or
     * deletion, and before saving.
     */
    private fun hideAll() {
        closeView(mLlServerBg)
        closeView(mRvFrame)
        closeView(mRvSticker)
        closeView(mRvSubSticker)
        closeView(mLlTextTools)
        mIbHide.visibility = View.GONE
        mLlStickerBar.visibility=View.GONE

    }

    /**
     * Binds the text sticker view and gives it delete, zoom, flip and vertical-flip corner icons,
     * leaving it unlocked and constrained. It also builds a default black "Hello, world!"
     * TextSticker in mTextSticker, which is not added to the view here. The listener keeps the
     * text tool panel, the image sticker borders and the seek bars in step with the selected text.
     */
    private fun initTextPart() {
        mTextStickerView = findViewById<View>(R.id.tsv_edit) as TextStickerView
        mFontProvider = FontProvider(resources)
        val deleteIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_sticker_delete), BitmapStickerIcon.RIGHT_TOP)
        deleteIcon.setIconEvent(DeleteIconEvent())
        val resizeIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize), BitmapStickerIcon.RIGHT_BOTTOM)
        resizeIcon.setIconEvent(ZoomIconEvent())
        val flipIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip), BitmapStickerIcon.LEFT_TOP)
        flipIcon.setIconEvent(FlipIconEvent())
        val flipVerticalIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical), BitmapStickerIcon.LEFT_BOTTOM)
        flipVerticalIcon.setIconEvent(FlipVerticalIconEvent())
        mTextStickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon, flipVerticalIcon))
        mTextStickerView.setLocked(false)
        mTextStickerView.setConstrained(true)
        mTextSticker = TextSticker(this)
        mTextSticker.setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background)!!)
        mTextSticker.setText("Hello, world!")
        mTextSticker.setTextColor(Color.BLACK)
        mTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        mTextSticker.resizeText()
        mTextStickerView.setOnStickerListener(object : TextStickerView.OnStickerListener {
            override fun onStickerAdded(sticker: Sticker) {}
            // Selecting text deselects image stickers and loads the sticker's size and shadow into
            // the bars. Shadow is shown as radius times 8, the inverse of the shadow bar's
            // progress / 8, so a radius of 2 shows as 16.
            override fun onStickerClicked(sticker: Sticker) {
                hideAll()
                openView(mLlTextTools)

                if(mFlSticker.childCount>0) {
                    for (i in 0 until mFlSticker.childCount) {
                        val child = mFlSticker.getChildAt(i) as NewStickerView
                        child.setBorderVisibility(false)
                    }
                }

                if (mTextStickerView.currentSticker is TextSticker) {
                    mSbSizeText.progress = (mTextStickerView.currentSticker as TextSticker).textSize.toInt()
                    mSbShadowText.progress = (mTextStickerView.currentSticker as TextSticker).shadowRadius * 8
                }


            }

            override fun onStickerDeleted(sticker: Sticker) {
                hideAll()
            }

            // Does the same work as a click, so finishing a drag also selects the text for the
            // tools.
            override fun onStickerDragFinished(sticker: Sticker) {
                hideAll()
                openView(mLlTextTools)
                if(mFlSticker.childCount>0) {
                    for (i in 0 until mFlSticker.childCount) {
                        val child = mFlSticker.getChildAt(i) as NewStickerView
                        child.setBorderVisibility(false)
                    }
                }
                if (mTextStickerView.currentSticker is TextSticker) {
                    mSbSizeText.progress = (mTextStickerView.currentSticker as TextSticker).textSize.toInt()
                    mSbShadowText.progress = (mTextStickerView.currentSticker as TextSticker).shadowRadius * 8
                }
            }

            override fun onStickerTouchedDown(sticker: Sticker) {}
            override fun onStickerZoomFinished(sticker: Sticker) {}

            override fun onStickerFlipped(sticker: Sticker) {

            }

            // Edits the selected text in place. The dialog opens with the current text, and OK
            // writes the new value to currentSticker, resizes it and redraws. The current text is
            // forced non-null with !!.
            override fun onStickerDoubleTapped(sticker: Sticker) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val dialog = Dialog(this@EditActivity)
                    dialog.setContentView(R.layout.dialog_textsticker)
                    val text = (mTextStickerView.currentSticker as TextSticker).text!!
                    val et: EditText = dialog.findViewById(R.id.dialogEditText)
                    val ok: TextView = dialog.findViewById(R.id.dialog_ok)
                    val cancel: TextView = dialog.findViewById(R.id.dialog_cancel)
                    et.setText(text)
                    et.requestFocus()
                    ok.setOnClickListener {
                        // mTextSticker is replaced with a fresh sticker here, while the edit
                        // itself goes to currentSticker.
                        mTextSticker = TextSticker(applicationContext)
                        val text1 = et.text.toString()
                        (mTextStickerView.currentSticker as TextSticker).setText("$text1")
                        (mTextStickerView.currentSticker as TextSticker).resizeText()
                        mTextStickerView.invalidate()
                        dialog.cancel()
                        closeKeyboard()
                    }
                    cancel.setOnClickListener {
                        dialog.cancel()
                        closeKeyboard()
                    }

                    dialog.show()
                    showKeyboard()
                }
            }

            // A tap outside any sticker only redraws, and only when the current sticker is a
            // TextSticker.
            override fun onStickerNotClicked() {
                if (mTextStickerView.currentSticker is TextSticker) {
                    mTextStickerView.invalidate()
                }
            }

        })
    }

    /**
     * Returns false at the first permission not granted and true otherwise, which includes an
     * empty array.
     */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        for (i in permissions) {
            if (ContextCompat.checkSelfPermission(this, i) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Appends one StickerPOJO per entry of "categories" to mOverlayList. The image is the
     * rewritten base URL plus the entry's image path, and name and id are copied only when
     * present; absent keys leave the POJO's defaults. The list is not cleared first, so each call
     * adds to it. A JSONException, for example from a missing "imageUrl" or "categories", stops
     * parsing and keeps the entries already added.
     */
    private fun jsonReqOverlays(json: JSONObject) {
        try {

            // The image base URL is rewritten to the current host
            val imageUrl = json.getString("imageUrl").replace("legacy-media.example", "media-cdn.example", false)

            val itemArray = json.getJSONArray("categories")

            val size = itemArray.length()
            for (i in 0 until size)
            {
                val tempList = StickerPOJO()
                val itemObject = itemArray.getJSONObject(i)

                if (itemObject.has("image"))
                    tempList.image = imageUrl + itemObject.getString("image")

                if (itemObject.has("name"))
                    tempList.name = (itemObject.getString("name"))

                if (itemObject.has("id"))
                    tempList.refcode = itemObject.getString("id")

                mOverlayList.add(tempList)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Parses the same way as jsonReqOverlays but into mStickerList, which the grid shows while
     * mStickerMode is true. Each id must be numeric text because a tap converts it with toInt.
     */
    private fun jsonReqStickers(json: JSONObject) {
        try {

            val imageUrl = json.getString("imageUrl").replace("legacy-media.example", "media-cdn.example", false)

            val itemArray = json.getJSONArray("categories")

            val size = itemArray.length()
            for (i in 0 until size)
            {
                val tempList = StickerPOJO()
                val itemObject = itemArray.getJSONObject(i)

                if (itemObject.has("image"))
                    tempList.image = imageUrl + itemObject.getString("image")

                if (itemObject.has("name"))
                    tempList.name = (itemObject.getString("name"))

                if (itemObject.has("id"))
                    tempList.refcode = itemObject.getString("id")

                mStickerList.add(tempList)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Rebuilds mStickerSubList from the "stickers" or "overlays" array, chosen by mStickerMode,
     * then swaps the category grid for the sub-grid and refreshes it. The list is cleared before
     * parsing. On a JSONException the panels stay as they were and the sub adapter is not notified
     * of the cleared or partial list.
     */
    private fun jsonReqSubStickers(json: JSONObject) {
        mStickerSubList.clear()
        try {

            val imageUrl = json.getString("imageUrl").replace("legacy-media.example", "media-cdn.example", false)

            val itemArray: JSONArray
            // This reads mStickerMode when the response arrives, not when the request was made, so
            // switching tabs in between changes which array is used.
            itemArray = if (mStickerMode) {
                json.getJSONArray("stickers")
            }
            else {
                json.getJSONArray("overlays")
            }
            val size = itemArray.length()
            for (i in 0 until size)
            {
                val tempList = StickerSubPOJO()
                val itemObject = itemArray.getJSONObject(i)

                if (itemObject.has("image"))
                    tempList.image = imageUrl + itemObject.getString("image")

                mStickerSubList.add(tempList)
            }

            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.visibility=View.VISIBLE
            mRvSubStickerAdapter.notifyDataSetChanged()

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Requests the overlay categories under OVERLAYREFCODE. jsonReqOverlays does not notify the
     * adapter, so the entries appear when the overlay tab refreshes the grid.
     */
    private fun loadOverlays(){
        JsonFetching(this, OVERLAYREFCODE) { json -> jsonReqOverlays(json) }
    }

    /**
     * Requests the sticker categories under STICKERREFCODE; the sticker tab's refresh shows them.
     */
    private fun loadStickers(){
        JsonFetching(this, STICKERREFCODE) { json -> jsonReqStickers(json) }
    }

    /**
     * Fetches the items of the category id last stored in mSRefCode by a tap in RvStickerAdapter.
     */
    private fun loadSubStickers(){
        JsonFetching(this, mSRefCode) { json -> jsonReqSubStickers(json) }
    }


    /**
     * Toggles the soft keyboard with SHOW_FORCED, called right after a text dialog is shown.
     */
    private fun showKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Handles the picker result. It stores the images, then decodes each file only to check that
     * it is readable. An unreadable file shows a toast. A readable one clears the static mode
     * flags and sends its path to FreeCropActivity under CROPREQCODE, and onActivityResult then
     * reads the cropped image from internal storage. Exceptions and OutOfMemoryError during
     * decoding are caught and shown as a toast.
     */
    private val imagePickerLauncher = registerImagePicker {
        images.clear()
        images.addAll(it)

        for(image in it)
        {
            try {
                // The decoded bitmap is only checked for null and not kept; FreeCropActivity
                // receives the file path instead.
                val myBitmap = BitmapFactory.decodeFile(image.path)
                if (myBitmap == null) {
                    Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show()
                }
                else
                {
                    // The static flags in MainActivity and EraseCropActivity are cleared before
                    // cropping, and onDestroy clears STKMODE again.
                    MainActivity.SUITFRAMEMODE=false
                    MainActivity.SUITFACEFRAMEMODE=false
                    EraseCropActivity.STKMODE=false
                    val intent = Intent(this@EditActivity, FreeCropActivity::class.java)
                    intent.putExtra(getString(R.string.text_image_path), image.path)
                    startActivityForResult(intent, CROPREQCODE)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
            } catch (e: java.lang.OutOfMemoryError) {
                e.printStackTrace()
                Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Launches the picker with a freshly built config on every call. onRequestPermissionsResult
     * also reaches it after the read permission is granted.
     */
    private fun openGallery() {
        if (mCount == 3) {
            mCount = 2
        }
        imagePickerLauncher.launch(createConfig())
    }

    /**
     * Shows the view with mBottomUp only when it is GONE. A visible or INVISIBLE view is left as
     * is, so repeated opens do not replay the animation.
     */
    private fun openView(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    /**
     * Picks the parser by refCode. The category branch stores the list and fetches the first
     * category's backgrounds at once, so the grid has content before any pick. Its adapter's taps
     * show the loading dialog and fetch that category. The sub-category branch builds the
     * background grid, whose taps call setBackground, and dismisses the dialog on success or
     * failure.
     */
    private fun parseJson(json: JSONObject, refCode: Int) {
        if (refCode == REF_CODE_BG_CATEGORY) {

            ParseNewBgCategory(json, object : ParseNewBgCategory.OnJsonParsingListener {
                override fun onFinished(list: List<BgCategoryPojo>) {
                    // The cast expects the parser to hand over a MutableList. An empty result
                    // builds no adapter, so the category panel stays empty.
                    mListBgCategory = list as MutableList<BgCategoryPojo>
                    if (!mListBgCategory.isEmpty()) {
                        // The refcode field is text and must parse as an Int for this request.
                        getJsonObject(mListBgCategory[0].refcode.toInt())
                        val layoutInflater = layoutInflater
                        val onClicklistener = RvBgCategoryAdapter.bgCategoryOnclicklistener { refCode1 ->
                            if (!mProgressDialog.isShowing) {
                                // Shown here and dismissed by the sub-category fetch or parse, on
                                // success or failure.
                                mProgressDialog.show()
                                mProgressDialog.setMessage("Loading")
                            }
                            getJsonObject(refCode1)
                        }
                        mRvBgCategoryAdapter = RvBgCategoryAdapter(mListBgCategory, layoutInflater, this@EditActivity, onClicklistener)
                        mRvBgCategory.adapter = mRvBgCategoryAdapter
                        mRvBgCategoryAdapter.notifyDataSetChanged()
                    }
                }
                override fun onFailed(message: String) {
                    Log.e("failed", refCode.toString())
                    if (mProgressDialog.isShowing) {
                        mProgressDialog.dismiss()
                    }
                }
            })
        } else {
            ParseNewBgSubCategory2(json, object : ParseNewBgSubCategory2.OnJsonParsingListener {
                override fun onFinished(list: List<BgSubCategoryPojo>) {
                    mListBgSubCategory = list
                    if (!mListBgSubCategory.isEmpty()) {
                        // Fallback for when the pre-draw hook has not measured the grid. The
                        // integer division runs first, so a 1080-pixel screen gives 1080 / 3 =
                        // 360, then 360 * 2.3 = 828.
                        if (measuredWidth < 5) {
                            measuredWidth = (mScreenWidth / 3 * 2.3).toInt()
                        }
                        Log.i("zzzzzzz size   ", " ${mListBgSubCategory.size}")
                        val layoutInflater = layoutInflater
                        val radius = measuredWidth
                        val onClickListener = RvBgSubCategoryAdapter.bgOnClickListener { s ->
                            if (s != null) {
                                setBackground(s)
                            }
                        }
                        mRvBgSubCategoryAdapter = RvBgSubCategoryAdapter(
                            mListBgSubCategory,
                            layoutInflater,
                            radius,
                            this@EditActivity,
                            onClickListener
                        )
                        // Each sub-category parse makes a fresh adapter and layout manager,
                        // replacing the ones from the previous category.
                        mRvBgSubCategory.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                        mRvBgSubCategory.adapter = mRvBgSubCategoryAdapter
                        mRvBgSubCategoryAdapter.notifyDataSetChanged()
                    }
                    // The dialog is dismissed even when the list is empty, so a category tap does
                    // not leave it showing.
                    if (mProgressDialog.isShowing) {
                        mProgressDialog.dismiss()
                    }
                    Log.e("finished", refCode.toString())
                }

                override fun onFailed(message: String) {
                    Log.e("failed", refCode.toString())
                    if (mProgressDialog.isShowing) {
                        mProgressDialog.dismiss()
                    }
                }
            })
        }
    }

    /**
     * Matches the request code and acts only on RESULT_OK, reloading the edited bitmap from
     * internal storage under the same key the sender wrote. Paint and erase results replace the
     * current sticker's bitmap. Crop results fill the face slot chosen by mMenFaceMode. Cancelled
     * results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (requestCode == PAINTREQCODE){
            if (resultCode == RESULT_OK){
                // mStickerView is the sticker last tapped or added, the same one whose bitmap the
                // paint tool saved under text_paintImage.
                mStickerView.bitmap= myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage))
            }
        }

        if (requestCode == ERASEREQCODE){
            if (resultCode == RESULT_OK){
                mStickerView.bitmap= myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage))
            }
        }

        if (requestCode == CROPREQCODE) {
            if (resultCode == RESULT_OK) {
                val bitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage))
                if (mMenFaceMode) {
                    mBitmap1 = bitmap
                    mIvMenFace.setImageBitmap(mBitmap1)
                } else {
                    mBitmap2 = bitmap
                    mIvWomenFace.setImageBitmap(mBitmap2)
                }
            }
        }

    }

    /**
     * Back first closes an open background panel, without animation. Otherwise it shows a
     * non-cancelable exit dialog whose Yes finishes the activity. Other open panels do not delay
     * the exit dialog.
     */
    override fun onBackPressed() {
        if (mLlServerBg.visibility == View.VISIBLE) {
            mLlServerBg.visibility = View.GONE
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Exit")
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes") { dialog, which -> finish() }
                .setNegativeButton("No") { dialog, which -> dialog.cancel() }
                .create()
            builder.show()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)

        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        mScreenWidth = displaymetrics.widthPixels
        mScreenHeight = displaymetrics.heightPixels

        val string = getString(R.string.ad_mob_sticker_full)
        // Preloads the interstitial that the save tab shows later with the same ad unit string.
        loadInterstitial(this, string, EditOnCreateLambda)

        mFocusedColor = ContextCompat.getColor(this, R.color.white)
        mTextFocusedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        mDeFocusedColor = ContextCompat.getColor(this, R.color.black)

        setIds()

        // Gives mStickerView an initial detached view so the sticker tools never touch an
        // uninitialized lateinit. It is never added to mFlSticker.
        mStickerView= NewStickerView(this)

        initTextPart()

        myUtils = MyUtils(this)

        mBitmap1 = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage))

        if (mBitmap1 != null) {
            // mRlMain is sized from the bundled background drawable, not from the face bitmap.
            val background = BitmapFactory.decodeResource(resources, R.drawable.image_background)
            setLayoutParamsForFlSave(background)
        } else {
            val string1 = "Unknown Error Please Try Again"
            showToast(string1)
        }

        mProgressDialog = MyProgressDialog(this)
        mProgressDialog.setMessage("Loading..")

        mRvColorText.adapter = RvTextColorAdapter()
        mRvColorText.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        mRvFontText.adapter = RvFontAdapter()
        mRvFontText.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        mRvStickerAdapter = RvStickerAdapter()
        mRvSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSticker.adapter = mRvStickerAdapter

        mRvSubStickerAdapter = RvSubStickerAdapter()
        mRvSubSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSubSticker.adapter = mRvSubStickerAdapter

        mRvBgCategory.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRvBgSubCategory.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        // Copies the frame ids into mSuitArray. The frame adapter is given
        // FrameActivity.mSuitArray along with this array's count.
        for (mSuit in mSuitarray) {
            mSuitArray.add(mSuit)
        }

        // A tap on a frame calls setFrame with its resource id.
        mRvFrameAdapter = RvFrameAdapter(
            FrameActivity.mSuitArray,
            this,
            mScreenWidth,
            layoutInflater,
            { resId -> setFrame(resId) },
            mSuitarray.size
        )
        mRvFrame.layoutManager = GridLayoutManager(this, 2)
        mRvFrame.adapter = mRvFrameAdapter

        // The panel is made visible for one layout pass so mRvBgSubCategory gets a real width. The
        // one-shot pre-draw listener removes itself, records the width into measuredWidth and
        // hides the panel again.
        mLlServerBg.visibility = View.VISIBLE
        mRvBgSubCategory.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                mRvBgSubCategory.viewTreeObserver.removeOnPreDrawListener(this)
                measuredWidth = mRvBgSubCategory.measuredWidth
                mLlServerBg.visibility = View.GONE
                return true
            }
        })

        // Both lists are requested at start, and until their callbacks run the sticker grid has no
        // rows.
        loadStickers()
        loadOverlays()
        // Applies the frame for FrameActivity.FRAMEID and shows any face bitmap already loaded.
        setFrame(FrameActivity.FRAMEID)

        mIvMenFace.setOnTouchListener(MultiTouchListener())
        mIvWomenFace.setOnTouchListener(MultiTouchListener())

        // Starts the category request; parseJson then chains the first category's backgrounds.
        getJsonObject(REF_CODE_BG_CATEGORY)

        // The frame tab opens its grid directly, with no network check and no adType.
        mLlFrame.setOnClickListener {
            changeClickedImageColor(mLlFrame, mIvFrame, mTvFrame)
            mIbHide.visibility = View.VISIBLE
            openView(mRvFrame)
        }
        mLlBg.setOnClickListener {
            adType = 1
            adEditCallBack()
        }
        mLlSticker.setOnClickListener {
            adType = 2
            adEditCallBack()
        }
        mLlOverlay.setOnClickListener {
            adType = 3
            adEditCallBack()
        }
        mLlText.setOnClickListener {
            changeClickedImageColor(mLlText, mIvText, mTvText)
            addText()
        }

        // The save tab highlights itself, then saves through the interstitial path in
        // adEditCallBack.
        mLlSave.setOnClickListener {
            changeClickedImageColor(mLlSave, mIvSave, mTvSave)
            adType=4
            adEditCallBack()

        }

        // Each face slot sets mMenFaceMode before opening the picker, so the crop result returns
        // to the tapped slot.
        mIv1.setOnClickListener {
            mMenFaceMode = true
            mCount++
            pickImage()
        }
        mIv2.setOnClickListener {
            mMenFaceMode = false
            mCount++
            pickImage()
        }
        mIvAddText.setOnClickListener { addText() }

        // Bold, italic and underline toggle only on a selected TextSticker; otherwise they show a
        // toast.
        mIvBoldText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                (mTextStickerView.currentSticker as TextSticker?)!!.toggleBold()
                mTextStickerView.invalidate()
            } else {
                val string1 = "please add text sticker"
                showToast(string1)
            }
        }
        mIvItalicText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                (mTextStickerView.currentSticker as TextSticker?)!!.toggleItalic()
                mTextStickerView.invalidate()
            } else {
                val string1 = "please add text sticker"
                showToast(string1)
            }
        }
        mIvUnderlineText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                (mTextStickerView.currentSticker as TextSticker?)!!.toggleUnderline()
                mTextStickerView.invalidate()
            } else {
                val string1 = "please add text sticker"
                showToast(string1)
            }
        }
        mIvCloseText.setOnClickListener { closeView(mLlTextTools) }

        // The size bar starts at 100, and selecting a text sticker overwrites it with that
        // sticker's text size.
        mSbSizeText.progress = 100
        mSbSizeText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker?)!!.setTextSize(progress.toFloat())
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Shadow radius is progress / 8 with integer division, so progress 20 gives 2 and anything
        // below 8 gives 0.
        mSbShadowText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    (mTextStickerView.currentSticker
                            as TextSticker?)!!.setShadowRadius(progress / 8)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // The opacity bar starts at 100 and passes its progress unchanged to setOpacity.
        mSbOpcaityText.progress = 100
        mSbOpcaityText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker?)!!.setOpacity(progress)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Tapping the frame area hides only the sticker bar and leaves any open panel as it is.
        mRlMain.setOnClickListener {
            mLlStickerBar.visibility = View.GONE
        }

        // Saves the current sticker's bitmap under text_cropImage and sets STKMODE before opening
        // EraseCropActivity. onActivityResult reads the same key back into mStickerView, so the
        // two keys must match.
        mLlStickerErase.setOnClickListener {
            myUtils.saveImageToInternalStorage(mStickerView.bitmap,getString(R.string.text_cropImage))
            try {
                EraseCropActivity.STKMODE=true
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            startActivityForResult(Intent(this, EraseCropActivity::class.java), ERASEREQCODE)
        }

        // Flips the current sticker's bitmap in place and redraws it.
        mLlStickerFlip.setOnClickListener {
            mStickerView.flipBitmap()
            mStickerView.invalidate()
        }

        // Saves the current sticker under text_paintImage, the key onActivityResult reads after
        // StickerPaintActivity returns.
        mLlStickerPaint.setOnClickListener {
            myUtils.saveImageToInternalStorage(mStickerView.bitmap,getString(R.string.text_paintImage))
            startActivityForResult(Intent(this, StickerPaintActivity::class.java), PAINTREQCODE)
        }

        // Removes the last child of mFlSticker, the topmost sticker, whichever sticker is
        // selected. With no stickers it does nothing.
        mLlStickerDelete.setOnClickListener {
            if (mFlSticker.childCount > 0) {
                val mSData = mFlSticker.getChildAt(mFlSticker.childCount - 1) as NewStickerView
                mFlSticker.removeView(mSData)
                mLlStickerBar.visibility = View.GONE
            }
        }

        // The hide button closes every panel through hideAll.
        mIbHide.setOnClickListener { hideAll() }
    }

    /**
     * Clears the static STKMODE flag that the erase tool sets, detaches the text adapters and
     * dismisses a loading dialog that is still showing before the activity goes.
     */
    override fun onDestroy() {

        EraseCropActivity.STKMODE=false

        mRvColorText.adapter = null
        mRvFontText.adapter = null
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        super.onDestroy()
    }

    /**
     * Only forwards to openGallery; a granted read permission in onRequestPermissionsResult leads
     * to the same call.
     */
    private fun pickImage() {
        openGallery()
    }

    /**
     * Asks for the permissions, and the answer arrives in onRequestPermissionsResult under
     * requestCode.
     */
    private fun requestForPermissions(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    /**
     * Only REQUEST_CODE_READ_PERMISSION is handled, and only the first grant result is checked. A
     * grant opens the gallery, and a denial or empty result does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_READ_PERMISSION) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery()
                }
            }
        }
    }

    /**
     * Closes the panel before loading; a failed load keeps the current background. Picasso holds
     * a Target weakly, so mBgTarget keeps it until the image arrives.
     */
    private fun setBackground(s: String) {
        closeView(mLlServerBg)

        mBgTarget = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    bitmap?.let {
                        mIvBackground.setImageBitmap(it)
                    }
                }

                override fun onBitmapFailed(errorDrawable: Drawable?) {}
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
            }
        Picasso.with(this)
            .load(s)
            .into(mBgTarget!!)
    }

    /**
     * Hides all panels and shows the bitmap held in RvFrameAdapter.suitBitmap as the frame. It
     * then re-applies the stored face bitmaps, and a null one leaves that slot's current image in
     * place.
     */
    private fun setFrame(mFrameID: Int) {

        hideAll()
        val bitmap = RvFrameAdapter.suitBitmap
        mIvMain.setImageBitmap(bitmap)
        if (mBitmap1 != null) {
            mIvMenFace.setImageBitmap(mBitmap1)
        }
        if (mBitmap2 != null) {
            mIvWomenFace.setImageBitmap(mBitmap2)
        }
    }

    /**
     * Binds every view, loads the two slide animations and resolves the three colors. It gives
     * every list field an empty list so the adapters built in onCreate start with empty data
     * instead of uninitialized lateinit fields.
     */
    private fun setIds() {
        mRlMain = findViewById(R.id.rl_main_edit)
        mIvMain = findViewById(R.id.iv_main_edit)
        mIvBackground = findViewById(R.id.iv_background_edit)
        mRvSticker = findViewById(R.id.rv_sticker)
        mRvSubSticker = findViewById(R.id.rv_sub_sticker)
        mIv1 = findViewById(R.id.iv_1)
        mIv2 = findViewById(R.id.iv_2)
        mLlBg = findViewById(R.id.ll_bg)
        mIvBg = findViewById(R.id.iv_bg)
        mTvBg = findViewById(R.id.tv_bg)
        mLlFrame = findViewById(R.id.ll_frame)
        mIvFrame = findViewById(R.id.iv_frame)
        mTvFrame = findViewById(R.id.tv_frame)
        mRvFrame = findViewById(R.id.rv_frame)
        mLlSticker = findViewById(R.id.ll_sticker)
        mIvSticker = findViewById(R.id.iv_sticker)
        mTvSticker = findViewById(R.id.tv_sticker)
        mLlSave = findViewById(R.id.ll_save)
        mIvSave = findViewById(R.id.iv_save)
        mTvSave = findViewById(R.id.tv_save)
        mLlOverlay = findViewById(R.id.ll_overlay)
        mIvOverlay = findViewById(R.id.iv_overlay)
        mTvOverlay = findViewById(R.id.tv_overlay)
        mLlText = findViewById(R.id.ll_text)
        mIvText = findViewById(R.id.iv_text)
        mTvText = findViewById(R.id.tv_text)
        mIbHide = findViewById(R.id.ib_hide)
        mFlSticker = findViewById(R.id.fl_sticker)
        mLlTextTools = findViewById(R.id.ll_text_layout)
        mRvColorText = findViewById(R.id.rv_text_color)
        mRvFontText = findViewById(R.id.rv_text_font)
        mSbSizeText = findViewById(R.id.sb_text_size)
        mSbShadowText = findViewById(R.id.sb_text_shadow)
        mSbOpcaityText = findViewById(R.id.sb_text_opacity)
        mIvAddText = findViewById(R.id.iv_add_text)
        mIvBoldText = findViewById(R.id.iv_bold_text)
        mIvItalicText = findViewById(R.id.iv_italic_text)
        mIvUnderlineText = findViewById(R.id.iv_underline_text)
        mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        mBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
        mIvCloseText = findViewById(R.id.iv_close_textlayout)
        mLlStickerBar = findViewById(R.id.ll_stickerbar)
        mLlStickerErase = findViewById(R.id.ll_sticker_erase)
        mLlStickerFlip = findViewById(R.id.ll_sticker_flip)
        mLlStickerPaint = findViewById(R.id.ll_sticker_paint)
        mLlStickerDelete = findViewById(R.id.ll_sticker_delete)
        mProgressBar = findViewById(R.id.progress_bar)

        mBlueColor = ContextCompat.getColor(this, R.color.colorPrimary)
        mBlackColor = ContextCompat.getColor(this, R.color.black)
        mWhiteColor = ContextCompat.getColor(this, R.color.white)

        mRvBgCategory = findViewById(R.id.rv_bg_category)
        mRvBgSubCategory = findViewById(R.id.rv_bg_sub_category)
        mLlServerBg = findViewById(R.id.ll_server_bg)
        mIvMenFace = findViewById(R.id.iv_men_face)
        mIvWomenFace = findViewById(R.id.iv_women_face)

        mStickerList=ArrayList()
        mOverlayList=ArrayList()
        mStickerSubList = ArrayList()
        mListBgCategory = ArrayList()
        mListBgSubCategory = ArrayList()

    }

    /**
     * Shows one row per FontProvider font name, each with the same sample string in that font.
     * With a text sticker selected, a tap loads "<name>.ttf" from assets onto it, records the row
     * in pos and rebinds every row so only that one is blue; without one it only shows a toast.
     * pos starts at -1, so no row is highlighted at first.
     */
    inner class RvFontAdapter
        : RecyclerView.Adapter<RvFontAdapter.ViewHolder?>() {
        private var pos = -1
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // adapterPosition is -1 when a row is detached. The checks below skip clicks and
            // coloring then, and any exception during binding is only logged.
            try {
                val data =
                    mFontProvider.fontNames[holder
                        .adapterPosition]
                holder.itemTv.typeface = mFontProvider.getTypeface(data)
                holder.itemTv.text = getString(R.string.text_font)
                holder.itemTv.setOnClickListener {
                    if (holder.adapterPosition >= 0) {
                        if (mTextStickerView.currentSticker is TextSticker) {
                            val font =
                                mFontProvider.fontNames[holder.adapterPosition] + ".ttf"
                            val typeface = Typeface.createFromAsset(assets, font)
                            (mTextStickerView.currentSticker as TextSticker?)!!.setTypeface(typeface)
                            (mTextStickerView.currentSticker as TextSticker?)!!.resizeText()
                            mTextStickerView.invalidate()
                            pos = holder.adapterPosition
                            notifyDataSetChanged()
                        } else {
                            val string = "please add text sticker"
                            showToast(string)
                        }
                    }
                }
                if (holder.adapterPosition >= 0) {
                    if (pos != holder.adapterPosition) {
                        holder.itemTv.setTextColor(mWhiteColor!!)
                    } else {
                        holder.itemTv.setTextColor(mBlueColor!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layoutInflater = layoutInflater
            val view =
                layoutInflater.inflate(R.layout.item_rv_font, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mFontProvider.fontNames.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemTv: TextView = itemView.findViewById(R.id.item_tv_font)

        }
    }

    /**
     * Shows one swatch per mColorArray entry. A tap records the row in pos and, when a text
     * sticker is selected, sets its text color from the same resource id. pos is updated even when
     * no text sticker is selected, so that swatch is marked although no text changed. The full
     * refresh moves selected_border to the new row and border to all others.
     */
    inner class RvTextColorAdapter
        : RecyclerView.Adapter<RvTextColorAdapter.ViewHolder?>() {
        private var pos = -1
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemIv.setImageResource(mColorArray[holder.adapterPosition])
                holder.itemIv.setOnClickListener {
                    if (holder.adapterPosition >= 0) {
                        if (holder.adapterPosition >= 0) {
                            pos = holder.adapterPosition
                            if (mTextStickerView.currentSticker is TextSticker) {
                                (mTextStickerView.currentSticker as TextSticker?)!!.setTextColor(ContextCompat.getColor(
                                        this@EditActivity,
                                        mColorArray[holder.adapterPosition]
                                    )
                                )
                                mTextStickerView.invalidate()
                            } else {
                                val string = "please add text sticker"
                                showToast(string)
                            }
                            notifyDataSetChanged()
                        }
                    }
                }
                if (holder.adapterPosition >= 0) {
                    if (pos != holder.adapterPosition) {
                        holder.itemIv.setBackgroundResource(R.drawable.border)
                    } else {
                        holder.itemIv.setBackgroundResource(R.drawable.selected_border)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layoutInflater = layoutInflater
            val view =
                layoutInflater.inflate(R.layout.item_rv_color, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mColorArray.size
        }

        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val itemIv: ImageView = itemView.findViewById(R.id.item_iv_color)

        }
    }

    /**
     * Serves mStickerList or mOverlayList according to mStickerMode, and each row loads its image
     * with Picasso and shows its name. When online, a tap stores the entry's id in mSRefCode and
     * calls loadSubStickers, whose parse swaps to the sub-grid. The count and the rows both read
     * mStickerMode, so the flag and notifyDataSetChanged must change together.
     */
    inner class RvStickerAdapter : RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            try {
                if (holder.adapterPosition >= 0){

                    if (mStickerMode) {
                        val picasso = Picasso.with(this@EditActivity)
                        picasso
                            .load(mStickerList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait)
                            .into(holder.itemIv)
                    } else {
                        val picasso = Picasso.with(this@EditActivity)
                        picasso
                            .load(mOverlayList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait)
                            .into(holder.itemIv)
                    }
                    holder.itemTv.text= if(mStickerMode){
                        mStickerList[holder.adapterPosition].name
                    } else{
                        mOverlayList[holder.adapterPosition].name
                    }
                    // The position is read at tap time rather than at bind time, so a recycled row
                    // uses its current entry.
                    holder.itemIv.setOnClickListener {
                                if (myUtils.isNetworkAvailable()) {
                                    mSRefCode = if (mStickerMode) {
                                        mStickerList[holder.adapterPosition].refcode.toInt()
                                    } else {
                                        mOverlayList[holder.adapterPosition].refcode.toInt()
                                    }
                                    loadSubStickers()
                                }
                                else {
                                    val string = getString(R.string.enable_internet)
                                    showToast(string)
                                }
                            }
                    }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            val view =
                layoutInflater.inflate(R.layout.item_sticker, viewGroup, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return if (mStickerMode) mStickerList.size else mOverlayList.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemIv: ImageView = itemView.findViewById(R.id.iv_sticker_item)
            var itemTv: TextView = itemView.findViewById(R.id.tv_sticker_item)
        }
    }

    /**
     * Shows the items in mStickerSubList. The network is checked while binding: offline, each
     * bound row shows a toast and gets no image and no click listener from this bind. Such a row
     * stays that way until it is bound again.
     */
    inner class RvSubStickerAdapter : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            try {

                if (holder.adapterPosition >= 0){

                    if (myUtils.isNetworkAvailable()){
                        val picasso = Picasso.with(this@EditActivity)
                        picasso
                            .load(mStickerSubList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait)
                            .into(holder.itemimg)
                        holder.itemimg.setOnClickListener {
                            // The tap loads the image again into a Bitmap target; the sticker is
                            // added and the lists closed only if a bitmap arrives. Picasso holds
                            // a Target weakly, so the field keeps it until then.
                            mStickerTarget = EditStickerTarget(this@EditActivity)
                            Picasso.with(this@EditActivity)
                                .load(mStickerSubList[holder.adapterPosition].image)
                                .placeholder(R.drawable.image_loading_portrait)
                                .into(mStickerTarget!!)
                        }
                    }
                    else{
                        val string = getString(R.string.enable_internet)
                        showToast(string)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            val view =
                layoutInflater.inflate(R.layout.item_substicker, viewGroup, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mStickerSubList.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemimg: ImageView = itemView.findViewById(R.id.item_simg)
        }
    }

    /**
     * onPreExecute, on the main thread, shows the dialog, hides the panels, locks the text
     * stickers, clears the image sticker borders and captures mRlMain. Only the write to internal
     * storage under "myImage" runs in doInBackground, and it is skipped when the capture is null.
     * onPostExecute dismisses the dialog, opens BorderEffectActivity and finishes this screen.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Void?, Void?, Void?>() {
        private var image: Bitmap? = null
        override fun doInBackground(vararg params: Void?): Void? {

            image?.let { myUtils.saveImageToInternalStorage(it, "myImage") }
            return null
        }

        override fun onPostExecute(unused: Void?) {
            super.onPostExecute(unused)
            mProgressDialog.dismiss()
            startActivity(Intent(this@EditActivity, BorderEffectActivity::class.java))
            finish()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.show()
            hideAll()
            mTextStickerView.setLocked(true)
            for (i in 0 until mFlSticker.childCount) {
                val child = mFlSticker.getChildAt(i) as NewStickerView
                child.setBorderVisibility(false)
            }
            // The capture runs here, after the borders are cleared and text is locked, so those
            // editing marks are not drawn into the saved image.
            image = myUtils.loadBitmapFromView(mRlMain)
        }
    }

    /**
     * Scales the bitmap to the screen width, keeping its aspect, and uses the scaled size for
     * mRlMain's layout, centered in its parent. The scaled bitmap serves only for its size. A null
     * bitmap leaves the layout unchanged.
     */
    private fun setLayoutParamsForFlSave(bitmap: Bitmap?) {

        if (bitmap != null) {

            // For landscape, a 1600x1200 image on a 1080-wide screen gives ratio 1.333 and a
            // height of 1080 / 1.333 = 810.
            val mBitmap: Bitmap = if (bitmap.width > bitmap.height) {

                //landscape
                val ratio = bitmap.width.toFloat() / bitmap.height.toFloat()
                val destWidth = mScreenWidth
                val destHeight = (destWidth / ratio).toInt()
                Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false)

            } else if (bitmap.height > bitmap.width) {

                //portrait
                val ratio = bitmap.height.toFloat() / bitmap.width.toFloat()


                val destWidth = mScreenWidth

                // For portrait, a 1200x1600 image on a 1080-wide screen gives ratio 1.333 and a
                // height of 1080 * 1.333 = 1440.
                val destHeight = (destWidth * ratio).toInt()
                Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false)
            } else {

                // A square image becomes screen width by screen width, for example 1080x1080.
                val sDimens = mScreenWidth
                Bitmap.createScaledBitmap(bitmap, sDimens, sDimens, false)
            }

            val params = RelativeLayout.LayoutParams(mBitmap.width, mBitmap.height)
            params.addRule(RelativeLayout.CENTER_IN_PARENT)

            mRlMain.layoutParams = params

        }

    }

    /**
     * Shows a short toast from the activity context.
     */
    private fun showToast(s: String){
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
    }

    /**
     * Holds distinct request codes so onActivityResult and onRequestPermissionsResult can tell
     * results apart. It also holds the server ref codes for the background category list, the
     * overlay categories and the sticker categories.
     */
    companion object {
        private const val REQUEST_CODE_READ_PERMISSION = 3
        private const val CROPREQCODE = 4
        private const val PAINTREQCODE = 1
        private const val ERASEREQCODE = 2
        private const val REF_CODE_BG_CATEGORY = 1195
        private const val OVERLAYREFCODE = 270
        private const val STICKERREFCODE = 201
    }
}
