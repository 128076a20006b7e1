/*
 * Builds a picture from a frame image and two face photos, decorates it with downloaded stickers,
 * overlays and text stickers, and saves the result. A face-button tap opens the image picker, and
 * each picked file goes to FreeCropActivity; onActivityResult then loads the cropped bitmap from
 * internal storage into the slot chosen by mIv1Mode. Frame geometry lives in static fields of
 * FrameActivity: onFrameItemSelected copies a frame's two face rectangles there, and setFrame
 * rebuilds the layout and places both touch views once mRlFrame has been measured. Sticker and
 * overlay catalogues arrive as JSON through JsonFetching and feed two RecyclerViews, and a picked
 * item becomes a NewStickerView in mFlSticker. Saving shows an interstitial, captures mRlMain in
 * SaveTask and moves on to BorderEffectActivity.
 */
package com.telrania.coupleFrames.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.text.Layout
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.TextSticker.BitmapStickerIcon
import com.TextSticker.DeleteIconEvent
import com.TextSticker.FlipIconEvent
import com.TextSticker.FlipVerticalIconEvent
import com.TextSticker.FontProvider
import com.TextSticker.Sticker
import com.TextSticker.TextSticker
import com.TextSticker.TextStickerView
import com.TextSticker.ZoomIconEvent
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.squareup.picasso.Picasso
import com.telrania.coupleFrames.MultiTouchListener
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.adapters.RvFrameAdapter
import com.telrania.coupleFrames.admobAds.loadInterstitial
import com.telrania.coupleFrames.admobAds.showInterstitial
import com.telrania.coupleFrames.model.JsonFetching
import com.telrania.coupleFrames.pojos.StickerPOJO
import com.telrania.coupleFrames.pojos.StickerSubPOJO
import com.telrania.coupleFrames.utils.CustomImagePickerComponents
import com.telrania.coupleFrames.utils.MyProgressDialog
import com.telrania.coupleFrames.utils.MyUtils
import com.telrania.coupleFrames.view.NewStickerView
import com.telrania.coupleFrames.view.TouchImageView
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen for editing stickers and text over a face image. Tool panels are shown one at a time:
 * hideAll closes them all, and callers then open the one they need.
 * mTv1Mode chooses which of the two TouchImageViews the adjust controls act on, and mIv1Mode marks
 * the slot a picked image is meant for.
 * Holds two face bitmaps, each shown in its own touch view; mIv1Mode picks which one a returned
 * image replaces.
 */
class EditFaceActivity : ComponentActivity() {

    /**
     * Request codes for activities started from here; onActivityResult uses PAINTREQCODE,
     * ERASEREQCODE and CROPREQCODE to choose where a returned bitmap goes.
     * MY_PERMISSIONS_REQUEST_GALLERY is the only code onRequestPermissionsResult reacts to.
     */
    companion object {
        private const val CROPREQCODE = 4
        private const val ERASEREQCODE = 2
        private const val OVERLAYREFCODE = 270
        private const val PAINTREQCODE = 1
        private const val REQUEST_CODE_READ_PERMISSION = 3
        private const val STICKERREFCODE = 201
        const val MY_PERMISSIONS_REQUEST_GALLERY = 3
    }

    /**
     * True while the shared sticker panel shows stickers and false for overlays. It picks which
     * list RvStickerAdapter counts and binds, which id it reads on a tap, and which JSON array,
     * "stickers" or "overlays", jsonReqSubStickers parses.
     */
    private var mStickerMode = true
    /**
     * Set by the face buttons before the picker opens and read only when the crop result returns:
     * true sends it to mBitmap1 and mTv1, false to mBitmap2 and mTv2.
     */
    private var mIv1Mode = true
    /**
     * Set by tapping mTv1 or mTv2 and by TouchImage. The zoom and rotate sliders, flip, reset and
     * the zoom button's slider sync all act on mTv1 when it is true and on mTv2 when it is false.
     */
    private var mTv1Mode = true
    private val mIds = arrayOf(1, 2, 3, 5, 6, 7, 9, 10)
    private lateinit var myUtils: MyUtils
    /**
     * Action selector for adEditFaceCallBack: 1 opens stickers, 2 opens overlays, 3 saves and 4
     * opens the picker. Each caller assigns it right before the call, and it keeps its last value
     * afterwards.
     */
    private var adType: Int = 0
    private lateinit var mRlMain: RelativeLayout
    private lateinit var mRlFrame: RelativeLayout
    private lateinit var mRlTemp: RelativeLayout
    private lateinit var mRlTemp1: RelativeLayout
    private lateinit var mRlImage: RelativeLayout
    private lateinit var mTvSave: TextView
    private lateinit var mIv1: ImageView
    private lateinit var mIv2: ImageView
    private lateinit var mTv1: TouchImageView
    private lateinit var mTv2: TouchImageView
    private var mBlackColor: Int? = null
    private var mWhiteColor: Int? = null
    /**
     * Multipliers from frame coordinates to pixels. onCreate seeds them from the screen size.
     * setFrame's pre-draw listener then replaces them with mRlFrame's measured width over 612 and
     * height over 850, before addimages2 reads them.
     */
    private var scaleX: Float = 0.toFloat()
    private var scaleY: Float = 0.toFloat()
    /**
     * Screen size in pixels, read in onCreate. The width sets the item size passed to
     * RvFrameAdapter and is the target width in setLayoutParamsForFlSave.
     */
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    /**
     * Frame drawables; only the count is read here, as the item count handed to RvFrameAdapter and
     * as FrameActivity.length in onFrameItemSelected.
     */
    private val mFaceSuitArray = intArrayOf(R.drawable.image_frame_face_suit_01, R.drawable.image_frame_face_suit_02,
            R.drawable.image_frame_face_suit_03, R.drawable.image_frame_face_suit_04, R.drawable.image_frame_face_suit_05,
            R.drawable.image_frame_face_suit_06, R.drawable.image_frame_face_suit_07, R.drawable.image_frame_face_suit_08,
            R.drawable.image_frame_face_suit_09, R.drawable.image_frame_face_suit_10, R.drawable.image_frame_face_suit_11,
            R.drawable.image_frame_face_suit_12, R.drawable.image_frame_face_suit_13, R.drawable.image_frame_face_suit_14)

    private var mFaceSuitArrayBitmap = ArrayList<Any>()
    /**
     * Text colour swatches in display order. RvTextColorAdapter shows entry n as the swatch image
     * and, on a tap, resolves the same resource with ContextCompat.getColor for the selected text
     * sticker.
     */
    private val mColorArray = intArrayOf(R.color.color_01_Black, R.color.color_02_White, R.color.color_03_Yellow, R.color.color_04_Bisque, R.color.color_05_Pink,
            R.color.color_06_Coral, R.color.color_07_HotPink, R.color.color_08_Tomato, R.color.color_09_OrangeRed, R.color.color_10_Red, R.color.color_11_Salmon,
            R.color.color_12_SandyBrown, R.color.color_13_Khaki, R.color.color_14_LightCoral, R.color.color_15_BurlyWood,
            R.color.color_16_PaleVioletRed, R.color.color_17_Goldenrod, R.color.color_18_Orchid, R.color.color_19_LightGrey,
            R.color.color_20_Chocolate, R.color.color_21_MediumVioletRed, R.color.color_22_DarkKhaki,
            R.color.color_23_DarkGoldenrod, R.color.color_24_FireBrick, R.color.color_25_GreenYellow,
            R.color.color_26_DarkMagenta, R.color.color_27_LightSkyBlue, R.color.color_28_Olive, R.color.color_29_Aquamarine, R.color.color_30_MediumAquamarine, R.color.color_31_CornflowerBlue,
            R.color.color_32_RoyalBlue, R.color.color_33_Turquoise, R.color.color_34_LimeGreen,
            R.color.color_35_LightSeaGreen, R.color.color_36_DodgerBlue, R.color.color_37_DeepSkyBlue,
            R.color.color_38_DarkCyan, R.color.color_39_Blue, R.color.color_40_white)

    // region Initialize Views
    private var mIvTemp: ImageView? = null
    /**
     * The two face bitmaps shown by mTv1 and mTv2. They outlive setFrame, which creates fresh
     * TouchImageViews and sets again whichever of them is non-null; swap and flip replace these
     * references and then push them to the views.
     */
    private var mBitmap1: Bitmap? = null
    private var mBitmap2: Bitmap? = null

    /**
     * Holds the text stickers. setFrame's pre-draw pass gives it the same measured size as
     * mFlSticker, so text and image stickers cover the same area.
     */
    private lateinit var mTextStickerView: TextStickerView
    /**
     * A template sticker built in initTextPart; addText and the double-tap editor make their own
     * TextSticker instances instead.
     */
    private lateinit var mTextSticker: TextSticker

    /**
     * The latest batch returned by the image picker, cleared and refilled on every callback.
     */
    internal val images = ArrayList<Image>()

    private lateinit var suitImage: ImageView

    /**
     * Category grid; jsonReqSubStickers closes it and opens mRvSubSticker once a category's items
     * are parsed.
     */
    internal lateinit var mRvSticker: RecyclerView
    internal lateinit var mRvSubSticker: RecyclerView
    internal lateinit var mIbHide: ImageButton

    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    /**
     * Category lists filled by jsonReqStickers and jsonReqOverlays. setIds creates them, so it has
     * to run before either JSON callback or any adapter binding.
     */
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    /**
     * Items of the one category currently opened; jsonReqSubStickers clears it before each parse.
     */
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>

    private lateinit var mProgressDialog: MyProgressDialog

    /**
     * Resolved in setIds. RvFontAdapter reads mBlueColor and mWhiteColor with !!, so binding must
     * not happen before setIds.
     */
    private var mBlueColor: Int? = null
    private lateinit var mFontProvider: FontProvider

    // Footer Elements
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mTvSticker: TextView
    private lateinit var mIvSticker: ImageView
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mTvOverlay: TextView
    private lateinit var mIvOverlay: ImageView
    private lateinit var mLlZoom: LinearLayout
    private lateinit var mTvZoom: TextView
    private lateinit var mIvZoom: ImageView
    private lateinit var mLlFlip: LinearLayout
    private lateinit var mTvFlip: TextView
    private lateinit var mIvFlip: ImageView
    private lateinit var mLlAdjust: LinearLayout
    private lateinit var mTvAdjust: TextView
    private lateinit var mIvAdjust: ImageView
    private lateinit var mLlText: LinearLayout
    private lateinit var mTvText: TextView
    private lateinit var mIvText: ImageView
    private lateinit var mLlRotate: LinearLayout
    private lateinit var mTvRotate: TextView
    private lateinit var mIvRotate: ImageView
    private lateinit var mLlReset: LinearLayout
    private lateinit var mTvReset: TextView
    private lateinit var mIvReset: ImageView
    private lateinit var mLlSave: LinearLayout
    private lateinit var mIvSave: ImageView
    private lateinit var mLlSwap: LinearLayout
    private lateinit var mTvSwap: TextView
    private lateinit var mIvSwap: ImageView
    /**
     * Footer item highlighted by changeClickedImageColor. It is null until the first call, which
     * then skips the reset step.
     */
    private var mLlPrev: LinearLayout? = null
    private var mTvPrev: TextView? = null
    private var mIvPrev: ImageView? = null
    /**
     * A separate highlight for the adjust sub-bar (zoom, rotate, flip, reset, swap), kept by
     * changeClickedImageAdjustColor, so that choosing a tool there leaves the footer highlight as
     * it is.
     */
    private var mLlPrev2: LinearLayout? = null
    private var mTvPrev2: TextView? = null
    private var mIvPrev2: ImageView? = null
    private lateinit var mLlFrame: LinearLayout
    private lateinit var mTvFrame: TextView
    private lateinit var mIvFrame: ImageView

    // body elements
    private lateinit var mRvFrame: RecyclerView
    /**
     * Set once in onCreate with the frame-selection callback.
     */
    private var mRvFrameAdapter: RvFrameAdapter? = null

    // Text properties
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mIvCloseText: ImageView
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mSbRotate: SeekBar
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView

    // Sticker Properties
    private lateinit var mFlSticker: FrameLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var mLlStickerBar: LinearLayout
    /**
     * The sticker that the erase, paint and flip buttons work on. addSticker sets it to the newest
     * sticker, and each sticker's touch listener sets it to the touched one. onCreate gives it a
     * detached NewStickerView, so the lateinit field holds a value before any sticker exists.
     */
    private lateinit var mStickerView: NewStickerView
    /**
     * Face-button taps. On the third, openGallery runs action 4 of adEditFaceCallBack, which sets
     * it to 2 before opening the picker.
     */
    private var mCount: Int = 0
    private lateinit var mLlAdjustBar: LinearLayout
    private lateinit var mSbZoom: SeekBar
    private var mIvMain: ImageView? = null
    // endregion

    // region Variables
    private var mFocusedColor: Int = 0
    /**
     * Icon tint and label colour for the highlighted footer item, and the colour given back to the
     * item losing focus; onCreate reads all three from resources before setIds.
     */
    private var mTextFocusedColor: Int = 0
    private var mDeFocusedColor: Int = 0

    /**
     * Loaded in setIds: openView plays mBottomUp and closeView plays mBottomDown.
     */
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    /**
     * Registered as a property initializer, so it exists before onCreate runs. The callback
     * handles each selected file on its own: undecodable files get a toast and are skipped, and
     * each decodable file starts its own FreeCropActivity. Picking two images therefore starts two
     * crop screens.
     */
    private val imagePickerLauncher = registerImagePicker(
        callback = { selectedImages: List<Image> ->
            images.clear()
            images.addAll(selectedImages)
            for (i in images) {
                try {
                    // Decodes the whole file only to check that it can be read. An
                    // OutOfMemoryError from a large image is caught below together with ordinary
                    // exceptions, and both are shown as a toast.
                    val bounds = BitmapFactory.decodeFile(i.path)
                    if (bounds == null) {
                        Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show()

                        continue
                    }
                    // Three static mode flags of other activities are switched off before the crop
                    // screen starts.
                    MainActivity.SUITFRAMEMODE = false
                    MainActivity.SUITFACEFRAMEMODE = false
                    EraseCropActivity.STKMODE = false
                    // onActivityResult sends a RESULT_OK from this request into the face slot
                    // chosen by mIv1Mode.
                    startActivityForResult(Intent(this, FreeCropActivity::class.java)
                            .putExtra(getString(R.string.text_image_path), i.path), CROPREQCODE)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, """${e.localizedMessage}""", Toast.LENGTH_SHORT)
                        .show()
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                    Toast.makeText(this, """${e.localizedMessage}""", Toast.LENGTH_SHORT)
                        .show()
                }

            }
        }
    )

    /**
     * Category id of the tapped sticker or overlay tile, parsed from its refcode string in
     * RvStickerAdapter; loadSubStickers passes it to JsonFetching, so it must be set first.
     */
    private var mSRefCode: Int = 0
    private var mStickerTarget: EditFaceStickerTarget? = null

    /**
     * Runs the action stored in adType. Actions 1 and 2 share mRvSticker and its adapter and
     * differ only in mStickerMode; notifyDataSetChanged is needed because getItemCount reads that
     * flag. Both show a toast and open nothing when there is no network. Action 3 starts SaveTask
     * only inside the interstitial's completion lambda, so saving waits for that callback. Action
     * 4 opens the picker, and any other value only prints a line.
     */
    private fun adEditFaceCallBack(){
        when (adType) {
            1 -> if (myUtils.isNetworkAvailable) {
                mStickerMode = true
                changeClickedImageColor(mLlSticker, mIvSticker, mTvSticker)
                mIbHide.visibility = View.VISIBLE
                openView(mRvSticker)
                mRvStickerAdapter.notifyDataSetChanged()
            } else {
                showToast(getString(R.string.enable_internet))
            }
            2 -> if (myUtils.isNetworkAvailable) {
                mStickerMode = false
                changeClickedImageColor(mLlOverlay, mIvOverlay, mTvOverlay)
                mIbHide.visibility = View.VISIBLE
                openView(mRvSticker)
                mRvStickerAdapter.notifyDataSetChanged()
            } else {
                showToast(getString(R.string.enable_internet))
            }
            3 -> {
                // The same ad unit that onCreate preloads with loadInterstitial.
                val adUnitId = getString(R.string.ad_mob_sticker_full)
                showInterstitial(this, adUnitId) {
                    SaveTask().execute()
                }
            }
            4 -> {
                mCount = 2
                imagePickerLauncher.launch(createConfig())
            }
            else -> println("Fallback")
        }
    }

    // for sticker
    internal fun addSticker(bitmap: Bitmap) {
        // Wraps the bitmap in a new NewStickerView, adds it on top of mFlSticker and makes it
        // current. When a sticker reports a touch, its listener shows the sticker bar, hides the
        // text tools, clears every border and then shows its own. The loop casts every child of
        // mFlSticker to NewStickerView, so that container must only ever hold NewStickerViews.
        val stickerView = NewStickerView(this)
        stickerView.setBitmap(bitmap)
        stickerView.setListener { sticker ->
            mLlStickerBar.visibility = View.VISIBLE
            mStickerView = sticker as NewStickerView
            mLlTextTools.visibility = View.GONE
            for (i in 0 until mFlSticker.childCount) {
                (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
            }
            stickerView.setBorderVisibility(true)
            mLlStickerBar.visibility = View.VISIBLE
        }

        mStickerView = stickerView
        mFlSticker.addView(stickerView)
    }

    /**
     * Opens the text dialog. On OK with non-empty input it adds a white, centre-aligned
     * TextSticker on a transparent drawable, with resizeText called after the text and alignment
     * are in place. Empty input adds nothing but still closes the keyboard and the dialog.
     * showKeyboard runs after dialog.show, once the EditText has requested focus.
     */
    private fun addText() {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_textsticker) //view attach with dialog
        val editText = dialog.findViewById<EditText>(R.id.dialogEditText)
        val ok = dialog.findViewById<View>(R.id.dialog_ok) as TextView
        val cancel = dialog.findViewById<View>(R.id.dialog_cancel) as TextView
        editText.requestFocus()
        ok.setOnClickListener {
            if (editText.text.length > 0) {
                val mTxtString = editText.text.toString()
                val textSticker = TextSticker(this)
                textSticker.setText(
                    mTxtString
                )

                val d = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background)
                textSticker.setDrawable(
                    d!!)
                textSticker.setTextAlign(
                    Layout.Alignment.ALIGN_CENTER)
                textSticker.resizeText()
                textSticker.setTextColor(
                    ContextCompat.getColor(this, R.color.white))
                mTextStickerView.addSticker(
                    textSticker)
                showToast("Double tap text to edit text")
            }
            closeKeyboard()
            dialog.cancel()
        }
        cancel.setOnClickListener {
            closeKeyboard()
            dialog.cancel()
        }
        dialog.show()
        showKeyboard()
    }

    /**
     * Moves the adjust-bar highlight. The previous icon and label snap back to scale 0.8, lose the
     * background and take the defocus colour. The new pair gets the focused background and colours
     * and animates to 0.9 over 250 ms. Tapping the same item again snaps it to 0.8 and animates it
     * back to 0.9. Unlike changeClickedImageColor it does not call hideAll, so the adjust bar
     * stays open.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun changeClickedImageAdjustColor(ll: LinearLayout, iv: ImageView, tv: TextView) {
        if (mIvPrev2 != null) {
            mIvPrev2!!.background = null
            mIvPrev2!!.scaleX = 0.8f
            mIvPrev2!!.scaleY = 0.8f
        }


        if (mTvPrev2 != null) {
            mTvPrev2!!.scaleX = 0.8f
            mTvPrev2!!.scaleY = 0.8f
        }

        if (mIvPrev2 != null) {
            mIvPrev2!!.setColorFilter(mDeFocusedColor)
        }
        if (mTvPrev2 != null) {
            mTvPrev2!!.setTextColor(mDeFocusedColor)
        }
        iv.setBackgroundResource(R.drawable.focused_bg)
        iv.setColorFilter(mFocusedColor)
        tv.setTextColor(mTextFocusedColor)
        iv.animate()
            .scaleX(0.9f)
            .scaleY(0.9f)
            .setDuration(250)
            .start()
        tv.animate()
            .scaleX(0.9f)
            .scaleY(0.9f)
            .setDuration(250)
            .start()
        mLlPrev2 = ll
        mIvPrev2 = iv
        mTvPrev2 = tv
    }

    /**
     * Same highlight rules for the main footer, tracked in mIvPrev and mTvPrev; hideAll runs
     * first, so by the time a caller opens its own panel the previous one is already closing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun changeClickedImageColor(ll: LinearLayout, iv: ImageView, tv: TextView) {
        hideAll()
        if (mIvPrev != null) {
            mIvPrev!!.background = null
            mIvPrev!!.scaleX = 0.8f
            mIvPrev!!.scaleY = 0.8f
        }
        if (mTvPrev != null) {
            mTvPrev!!.scaleX = 0.8f
            mTvPrev!!.scaleY = 0.8f
        }
        if (mIvPrev != null) {
            mIvPrev!!.setColorFilter(mDeFocusedColor)
        }
        if (mTvPrev != null) {
            mTvPrev!!.setTextColor(mDeFocusedColor)
        }
        iv.setBackgroundResource(R.drawable.focused_bg)
        iv.setColorFilter(mFocusedColor)
        tv.setTextColor(mTextFocusedColor)
        iv.animate()
            .scaleX(0.9f)
            .scaleY(0.9f)
            .setDuration(250)
            .start()
        tv.animate()
            .scaleX(0.9f)
            .scaleY(0.9f)
            .setDuration(250)
            .start()
        mLlPrev = ll
        mIvPrev = iv
        mTvPrev = tv
    }

    /**
     * Both keyboard helpers call InputMethodManager.toggleSoftInput: this one with SHOW_IMPLICIT,
     * showKeyboard with SHOW_FORCED.
     */
    private fun closeKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    /**
     * Acts only on a VISIBLE view; GONE and INVISIBLE views are left alone and play no animation,
     * so hideAll can call it on every panel whatever its state. A null argument throws at v!!.
     */
    internal fun closeView(v: View?) {
        if (v!!.visibility == View.VISIBLE) {
            v.visibility = View.GONE
            v.startAnimation(mBottomDown)
        }
    }

    /**
     * Each call installs a new CustomImagePickerComponents for this activity in the picker's
     * shared holder before building the config, so every launch, direct or through action 4, goes
     * through it.
     */
    private fun createConfig(): ImagePickerConfig {
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))
        return ImagePickerConfig(
            EditFaceConfigLambda(
                true,
                true,
                true,
                false,
                false,
                false,
                this,
            )
        )

    }
    /**
     * Closes every tool panel with the slide-down animation and hides the hide button and the
     * sticker bar at once; placed stickers, text and faces are left unchanged.
     */
    private fun hideAll() {
        closeView(mRvSticker)
        closeView(mRvSubSticker)
        closeView(mLlTextTools)
        closeView(mLlAdjustBar)
        closeView(mSbRotate)
        closeView(mSbZoom)
        closeView(mRvFrame)
        mIbHide.visibility = View.GONE
        mLlStickerBar.visibility = View.GONE
    }

    /**
     * Sets up mTextStickerView with four corner icons: delete at top right, resize at bottom
     * right, horizontal flip at top left and vertical flip at bottom left. It also installs the
     * listener that ties text-sticker selection to the text tools panel. It needs setContentView
     * done for findViewById, and setIds done because the listener uses mFlSticker and the text
     * sliders.
     */
    private fun initTextPart() {

        mTextStickerView =
            findViewById<View>(R.id.tsv_edit) as TextStickerView

        mFontProvider = FontProvider(resources)
        val deleteIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_sticker_delete
            ), BitmapStickerIcon.RIGHT_TOP
        )
        deleteIcon.iconEvent = DeleteIconEvent()
        val resizeIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_resize
            ), BitmapStickerIcon.RIGHT_BOTTOM
        )
        resizeIcon.iconEvent = ZoomIconEvent()
        val flipIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_flip
            ), BitmapStickerIcon.LEFT_TOP
        )
        flipIcon.iconEvent = FlipIconEvent()
        val flipVerticalIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_flip_vertical
            ), BitmapStickerIcon.LEFT_BOTTOM
        )
        flipVerticalIcon.iconEvent = FlipVerticalIconEvent()
        val icons = listOf(deleteIcon, resizeIcon, flipIcon, flipVerticalIcon)
        mTextStickerView.setIcons(icons)
        mTextStickerView.setLocked(false)
        mTextStickerView.setConstrained(true)


        // A black "Hello, world!" sticker built here; this method never adds it to
        // mTextStickerView.
        mTextSticker = TextSticker(this)

        mTextSticker.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.sticker_transparent_background
            )!!
        )
        mTextSticker.setText("Hello, world!")
        mTextSticker.setTextColor(Color.BLACK)
        mTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        mTextSticker.resizeText()

        mTextStickerView.setOnStickerListener(object : TextStickerView.OnStickerListener {
            override fun onStickerAdded(sticker: Sticker) {

            }

            // Opens the text tools, clears image-sticker borders so only the text selection shows,
            // and loads the sticker into the sliders. Setting progress fires the slider listeners,
            // which write the values back. Shadow survives exactly (radius 3 → progress 24 → 24 /
            // 8 = 3), but a text size of 42.7 comes back as 42.
            override fun onStickerClicked(sticker: Sticker) {

                hideAll()
                openView(mLlTextTools)


                if (mFlSticker.childCount > 0) {
                    for (i in 0 until mFlSticker.childCount) {
                        (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
                    }
                }
                if (mTextStickerView.currentSticker is TextSticker) {
                    mSbSizeText.progress = (mTextStickerView.currentSticker as TextSticker).textSize.toInt()
                    mSbShadowText.progress = (mTextStickerView.currentSticker as TextSticker).shadowRadius * 8
                }
            }

            // Deleting a text sticker closes every panel, including the text tools that were
            // showing it.
            override fun onStickerDeleted(sticker: Sticker) {
                hideAll()
            }

            // Reuses the add-text dialog, prefilled with the current sticker's text (text!! throws
            // if it is null). OK replaces the text, resizes and redraws; an empty entry leaves the
            // sticker in place with empty text rather than removing it.
            override fun onStickerDoubleTapped(stickker: Sticker) {

                if (mTextStickerView.currentSticker is TextSticker) {
                    val dialog =
                        Dialog(this@EditFaceActivity)
                    dialog.setContentView(R.layout.dialog_textsticker)
                    val str: String = (mTextStickerView.currentSticker as TextSticker).text!!
                    val et: EditText = dialog.findViewById(R.id.dialogEditText)
                    val tv: TextView = dialog.findViewById(R.id.dialog_ok)
                    val cancel: TextView = dialog.findViewById(R.id.dialog_cancel)
                    et.setText(str)
                    et.requestFocus()
                    tv.setOnClickListener {
                        mTextSticker =
                            TextSticker(applicationContext)
                        val text = et.text.toString()

                        (mTextStickerView.currentSticker as TextSticker).setText("" + text)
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

            // The end of a drag behaves like a click: text tools open, image-sticker borders clear
            // and the sliders are loaded again with the same write-back.
            override fun onStickerDragFinished(sticker: Sticker) {

                hideAll()
                openView(mLlTextTools)
                if (mFlSticker.childCount > 0) {
                    for (i in 0 until mFlSticker.childCount) {
                        (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
                    }
                }
                if (mTextStickerView.currentSticker is TextSticker) {
                    mSbSizeText.progress =
                        (mTextStickerView.currentSticker as TextSticker).textSize.toInt()
                    mSbShadowText.progress =
                        (mTextStickerView.currentSticker as TextSticker).shadowRadius * 8
                }
            }

            override fun onStickerFlipped(sticker: Sticker) {

            }

            // A tap outside any sticker only redraws the view, and only when the current sticker
            // is a TextSticker.
            override fun onStickerNotClicked() {
                if (mTextStickerView.currentSticker is TextSticker) {
                    mTextStickerView.invalidate()
                }
            }

            override fun onStickerTouchedDown(sticker: Sticker) {

            }

            override fun onStickerZoomFinished(sticker: Sticker) {

            }
        })
    }

    /**
     * True only when every listed permission is granted. any is false on an empty array, so an
     * empty array counts as granted.
     */
    private fun isPermissionsGranted(permission: Array<String>): Boolean {
        return !permission.any { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
    }




    /**
     * Each entry of "categories" becomes a StickerPOJO whose image is the rewritten base URL plus
     * the entry's "image" path, with name and id copied when present; missing keys leave the POJO
     * defaults. A missing "imageUrl" or "categories" throws JSONException, which is logged and
     * leaves mOverlayList as it was. A failure mid-array keeps the entries added before it. The
     * list is appended to, never cleared.
     */
    private fun jsonReqOverlays(json: JSONObject) {

        try {
            val imageUrl = json.getString("imageUrl")
            // Image URLs are served from the newer host
            val url = imageUrl.replace("legacy-cdn.example", "images-cdn.example")
            val categoriesArray = json.getJSONArray("categories")
            for (i in 0 until categoriesArray.length()) {
                val pojo = StickerPOJO()
                val categoryJsonObject = categoriesArray.getJSONObject(i)
                if (categoryJsonObject.has("image")) {
                    pojo.image = (url + categoryJsonObject.getString("image"))
                }
                if (categoryJsonObject.has("name")) {
                    pojo.name = categoryJsonObject.getString("name")
                }
                if (categoryJsonObject.has("id")) {
                    pojo.refcode = categoryJsonObject.getString("id")
                }
                mOverlayList.add(pojo)
            }
            // The tab may already be open when the list arrives.
            mRvStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same parsing as jsonReqOverlays, appended to mStickerList. Both lists feed the one
     * RvStickerAdapter, which shows whichever one mStickerMode selects.
     */
    private fun jsonReqStickers(json: JSONObject) {

        try {
            val imageUrl = json.getString("imageUrl")
            // Image URLs are served from the newer host
            val url = imageUrl.replace("legacy-cdn.example", "images-cdn.example")
            val categoriesArray = json.getJSONArray("categories")
            for (i in 0 until categoriesArray.length()) {
                val pojo = StickerPOJO()
                val categoryJsonObject = categoriesArray.getJSONObject(i)
                if (categoryJsonObject.has("image")) {
                    pojo.image = (url + categoryJsonObject.getString("image"))
                }
                if (categoryJsonObject.has("name")) {
                    pojo.name = categoryJsonObject.getString("name")
                }
                if (categoryJsonObject.has("id")) {
                    pojo.refcode = categoryJsonObject.getString("id")
                }
                mStickerList.add(pojo)
            }
            // The tab may already be open when the list arrives.
            mRvStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Clears the item list, then maps the "stickers" or "overlays" array, chosen by mStickerMode,
     * to StickerSubPOJOs with the base URL plus "image". Only after a full parse does it swap the
     * category panel for the item panel. On a JSONException the list may be empty or partly
     * filled, and the panels stay as they were.
     */
    private fun jsonReqSubStickers(json: JSONObject) {
        mStickerSubList.clear()
        try {
            val imageUrl = json.getString("imageUrl")
            // Image URLs are served from the newer host
            val url = imageUrl.replace("legacy-cdn.example", "images-cdn.example")
            val subCategoriesArray: JSONArray = when {
                mStickerMode -> {
                    json.getJSONArray("stickers")
                }
                else -> {
                    json.getJSONArray("overlays")
                }
            }

            for (i in 0 until subCategoriesArray.length()) {
                val pojo = StickerSubPOJO()
                val subCategoryJsonObject = subCategoriesArray.getJSONObject(i)
                if (subCategoryJsonObject.has("image")) {
                    pojo.image = (url + subCategoryJsonObject.getString("image"))
                }
                mStickerSubList.add(pojo)
            }
            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.visibility = View.VISIBLE
            mRvSubStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The catalogue fetches use the fixed codes OVERLAYREFCODE and STICKERREFCODE, while
     * loadSubStickers uses the category id in mSRefCode; each passes its parser as the callback.
     */
    private fun loadOverlays() {
        JsonFetching(this, OVERLAYREFCODE) { jsonReqOverlays(it) }
    }

    private fun loadStickers() {
        JsonFetching(this, STICKERREFCODE) { jsonReqStickers(it) }
    }

    private fun loadSubStickers() {
        JsonFetching(this, mSRefCode) { jsonReqSubStickers(it) }
    }

    /**
     * These handlers do what the lambdas in onBackPressed do: confirming finishes the activity,
     * cancelling only closes the dialog.
     */
    private fun onBackPressedPositive(di: DialogInterface, i: Int) {
        finish()
    }

    private fun onBackPressedNegative(di: DialogInterface, i: Int) {
        di.cancel()
    }


    /**
     * Copies the chosen frame's two face rectangles and its status from FrameActivity.model and
     * model2 at index i into FrameActivity's static fields. setFrame's pre-draw pass reads the
     * rectangles and setFrame reads status, so the copy must happen before setFrame. Both model
     * lists need an entry at i.
     */
    private fun onFrameItemSelected(i: Int) {
        FrameActivity.status = FrameActivity.model[i].status
        FrameActivity.x = FrameActivity.model[i].x
        FrameActivity.y = FrameActivity.model[i].y
        FrameActivity.width = FrameActivity.model[i].width
        FrameActivity.height = FrameActivity.model[i].height

        FrameActivity.x1 = FrameActivity.model2[i].x
        FrameActivity.y1 = FrameActivity.model2[i].y
        FrameActivity.width1 = FrameActivity.model2[i].width
        FrameActivity.height1 = FrameActivity.model2[i].height
        FrameActivity.length = mFaceSuitArray.size

        setFrame(i)
    }

    /**
     * Highlights the frame item and opens the frame grid; choosing a cell runs onFrameItemSelected
     * through the adapter's callback.
     */
    private fun onFrameButtonClick(view: View) {
        changeClickedImageColor(mLlFrame, mIvFrame, mTvFrame)
        mIbHide.visibility = View.VISIBLE
        openView(mRvFrame)
    }

    /**
     * The toast asks for a tap on a face, because tapping mTv1 or mTv2 sets mTv1Mode and reveals
     * rotate, flip and reset.
     */
    private fun onAdjustButtonClick(view: View) {
        changeClickedImageColor(mLlAdjust, mIvAdjust, mTvAdjust)
        openView(mLlAdjustBar)
        Toast.makeText(this, "Please click on image which you want to edit ", Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Setting progress fires mSbZoom's listener, which applies (progress + 50) / 100 back to the
     * view, so the selected face snaps to the slider's step: a scale of 1.237 becomes progress 73
     * and then 1.23.
     */
    private fun onZoomButtonClick(view: View) {
        closeView(mSbRotate)
        openView(mSbZoom)
        // mTv1Mode picks which image the slider reflects, with the bar's own mapping: a scale of
        // 1.5 shows as progress 100, and toInt truncates, so 1.237 becomes 73.
        if (mTv1Mode)
            mSbZoom.progress = (mTv1.scaleX * 100 - 50).toInt()
        else
            mSbZoom.progress = (mTv2.scaleX * 100 - 50).toInt()
        Log.e("zoom button", "" + mSbZoom.progress)
        changeClickedImageAdjustColor(mLlZoom, mIvZoom, mTvZoom)
    }

    /**
     * Only the bitmaps trade places; each view keeps its own scale and rotation, so after a swap
     * each picture takes on the other's transform.
     */
    private fun onSwapButtonClick(view: View) {
        closeView(mSbRotate)
        closeView(mSbZoom)
        changeClickedImageAdjustColor(mLlSwap, mIvSwap, mTvSwap)

        val mBitmapTemp = mBitmap2
        mBitmap2 = mBitmap1
        mBitmap1 = mBitmapTemp
        mTv1.setImageBitmap(mBitmap1)
        mTv2.setImageBitmap(mBitmap2)
    }

    private fun onAddTextButtonClick(view: View) {
        addText()
    }

    /**
     * Bold, italic and underline each toggle the current text sticker and redraw it; with no text
     * sticker current, they only show a toast.
     */
    private fun onBoldClick(view: View) {
        if (mTextStickerView.currentSticker is TextSticker) {
            (mTextStickerView.currentSticker as TextSticker).toggleBold()
            mTextStickerView.invalidate()
        } else
            showToast("please add text sticker")
    }

    private fun onItalicClick(view: View) {
        if (mTextStickerView.currentSticker is TextSticker) {
            (mTextStickerView.currentSticker as TextSticker).toggleItalic()
            mTextStickerView.invalidate()
        } else
            showToast("please add text sticker")
    }

    private fun onUnderlineClick(view: View) {
        if (mTextStickerView.currentSticker is TextSticker) {
            (mTextStickerView.currentSticker as TextSticker).toggleUnderline()
            mTextStickerView.invalidate()
        } else
            showToast("please add text sticker")
    }

    private fun onCloseTextToolsClick(view: View) {
        closeView(mLlTextTools)
    }

    /**
     * A tap on the main layout hides only the sticker bar; the open panels stay open.
     */
    private fun onHideStickerBarClick(view: View) {
        mLlStickerBar.visibility = View.GONE
    }

    /**
     * Saves the current sticker's bitmap under text_cropImage, switches on
     * EraseCropActivity.STKMODE and opens the eraser. On RESULT_OK, onActivityResult loads the
     * edited bitmap from the same name into mStickerView.
     */
    private fun onCropButtonClick(view: View) {
        myUtils.saveImageToInternalStorage(mStickerView.bitmap,getString(R.string.text_cropImage))
        try {
            EraseCropActivity.STKMODE = true
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        startActivityForResult(
            Intent(this, EraseCropActivity::class.java),
            ERASEREQCODE
        )
    }

    /**
     * Mirrors the current sticker in place and redraws it; nothing goes through internal storage.
     */
    private fun onFlipButtonClick(view: View) {
        mStickerView.flipBitmap()
        mStickerView.invalidate()

    }

    /**
     * Same round trip as erasing, through text_paintImage and StickerPaintActivity, with the
     * result loaded back into mStickerView.
     */
    private fun onPaintButtonClick(view: View) {
        myUtils.saveImageToInternalStorage(mStickerView.bitmap,getString(R.string.text_paintImage))
        startActivityForResult(
            Intent(this, StickerPaintActivity::class.java),
            PAINTREQCODE
        )
    }

    private fun onHideClick(@Suppress("UNUSED_PARAMETER") v: View) =hideAll()

    /**
     * Rebuilds the frame area. Children go into mRlFrame in the order mRlTemp, mRlTemp1, then
     * mRlImage with the frame bitmap, and RelativeLayout draws later children over earlier ones,
     * so the frame covers both faces. New TouchImageViews are made each time, so earlier zoom and
     * rotation are lost and the stored bitmaps are set again. Placement waits for a pre-draw
     * callback, because mRlFrame has no measured size until layout has run.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setFrame(isReSet:Int) {
        hideAll()
        mRlFrame.removeAllViews()
        suitImage = ImageView(this)
        val frameIvP = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The frame picture is RvFrameAdapter's static suitBitmap; the index argument is not read
        // in this method.
        val bitmap = RvFrameAdapter.suitBitmap
        suitImage.scaleType = ImageView.ScaleType.FIT_CENTER
        suitImage.adjustViewBounds = true
        suitImage.layoutParams = frameIvP
        suitImage.setImageBitmap(bitmap)

        // frameIvP is one shared object, and CENTER_IN_PARENT is added to it after suitImage has
        // taken it, so both suitImage inside mRlImage and mRlImage inside mRlFrame end up centred.
        this.mRlImage = RelativeLayout(this)
        frameIvP.addRule(RelativeLayout.CENTER_IN_PARENT)
        this.mRlImage.layoutParams = frameIvP
        this.mRlImage.addView(suitImage)

        // Each face view gets its own MultiTouchListener instance for touch handling.
        this.mTv1 = TouchImageView(this)
        this.mTv2 = TouchImageView(this)
        this.mTv1.setOnTouchListener(MultiTouchListener(this))
        this.mTv2.setOnTouchListener(MultiTouchListener(this))


        addLayout()
           mRlFrame.addView(this.mRlImage)
        //get mRlFrame width and height
      var  finalHeight = 0
      var  finalWidth = 0
        val vto =    this.mRlFrame.viewTreeObserver
        // Removing the listener first makes it run once, so later redraws do not place the faces
        // again over the user's changes. It sizes the sticker and text layers to the frame and
        // recomputes scaleX and scaleY (a 1224 × 1700 frame gives 2.0 for both) before placing
        // each face. Returning true lets the pending draw go ahead.
        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                mRlFrame.viewTreeObserver.removeOnPreDrawListener(this)
                finalHeight = mRlFrame.measuredHeight
                finalWidth = mRlFrame.measuredWidth
                //define stickerlayout width and height
                Log.e("final height", """$finalHeight""")
                Log.e("finalWidth", """$finalWidth""")
                val flParams = RelativeLayout.LayoutParams(finalWidth, finalHeight)
                mFlSticker.layoutParams = flParams
                mTextStickerView.layoutParams = flParams

                scaleY = finalHeight / 850f
                scaleX = finalWidth / 612f

                //place mTv1 using the frame's first image bounds
                addimages2(
                    FrameActivity.x,
                    FrameActivity.y,
                    FrameActivity.width,
                    FrameActivity.height,
                    mTv1,
                    1)

                //place mTv2 using the frame's second image bounds
                addimages2(
                    FrameActivity.x1,
                    FrameActivity.y1,
                    FrameActivity.width1,
                    FrameActivity.height1,
                    mTv2,
                    2
                )
                return true
            }
        })
        // Status 1 shows the men icon on mIv1 and the women icon on mIv2, and any other status
        // swaps the icons. In both branches mIv1 fills slot 1 and mIv2 slot 2, so status changes
        // only the pictures on the buttons.
        if (FrameActivity.status == 1) {

            mIv1.setImageResource(R.drawable.btn_men)
            mIv2.setImageResource(R.drawable.btn_women)

            mIv1.setOnClickListener { _: View? ->
                mIv1Mode = true
                mCount++
                pickImage()
            }
            mIv2.setOnClickListener { _: View? ->
                mIv1Mode = false
                mCount++
                pickImage()
            }
        } else {

            mIv1.setImageResource(R.drawable.btn_women)
            mIv2.setImageResource(R.drawable.btn_men)

            mIv2.setOnClickListener { _: View? ->
                mIv1Mode = false
                mCount++
                pickImage()
            }
            mIv1.setOnClickListener { _: View? ->
                mIv1Mode = true
                mCount++
                pickImage()
            }
        }

          // A null bitmap is skipped, and the new view then shows nothing.
          if (mBitmap1 != null) {
            mTv1.setImageBitmap(mBitmap1)
        }
           if (mBitmap2 != null) {
            mTv2.setImageBitmap(mBitmap2)
        }

        mTv1.setOnClickListener { _: View? ->
            mTv1Mode = true
            // Selecting either image shows the rotate, flip and reset controls.
            mLlRotate.visibility = View.VISIBLE
            mLlFlip.visibility = View.VISIBLE
            mLlReset.visibility = View.VISIBLE
        }
        mTv2.setOnClickListener { _: View? ->
            mTv1Mode = false
            mLlRotate.visibility = View.VISIBLE
            mLlFlip.visibility = View.VISIBLE
            mLlReset.visibility = View.VISIBLE
        }
    }
    /**
     * The third counted face tap goes through action 4 of adEditFaceCallBack instead of launching
     * here. Taps 1 and 2 launch directly. Tap 3 makes mCount 3, which is reset to 0 and then set
     * to 2 by action 4, so tap 4 reaches 3 again and takes the same route.
     */
    private fun openGallery() {
        if(mCount == 3){
            adType = 4
            mCount = 0
            adEditFaceCallBack()
        }else {
        imagePickerLauncher.launch(createConfig())}
    }

    private fun pickImage() {
        openGallery()
    }

    /**
     * Removes the last child of mFlSticker, the most recently added sticker, which is not always
     * the one held in mStickerView, and hides the sticker bar. With no stickers it does nothing.
     */
    private fun removeLastSticker(view:View) {
        if (mFlSticker.childCount > 0) {
            mFlSticker.removeView(mFlSticker.getChildAt(mFlSticker.childCount - 1) as NewStickerView)
            mLlStickerBar.visibility = View.GONE
        }
    }

    private fun onAdType1Click(view: View) {
        adType =1
        adEditFaceCallBack()
    }
    private fun onAdType2Click(view: View) {
        adType =2
        adEditFaceCallBack()
    }
    /**
     * Highlights the text item, closing all panels, and opens the add-text dialog straight away.
     */
    private fun onTextClick(@Suppress("UNUSED_PARAMETER") v: View) = run {
        changeClickedImageColor(mLlText, mIvText, mTvText)
        addText()
    }

    /**
     * The capture does not start here: action 3 runs SaveTask only from the interstitial's
     * completion lambda.
     */
    private fun onSaveClick(view: View) {
        changeClickedImageColor(mLlSave, mIvSave, mTvSave)
       adType = 3
        adEditFaceCallBack()

    }

    /**
     * Slider progress becomes the selected face's rotation in degrees, through mSbRotate's
     * listener.
     */
    private fun onRotateClick(@Suppress("UNUSED_PARAMETER") v: View) {
        closeView(mSbZoom)
        openView(mSbRotate)
        changeClickedImageAdjustColor(mLlRotate, mIvRotate, mTvRotate)
    }
    /**
     * Mirrors the selected face's bitmap horizontally, stores the new bitmap back in mBitmap1 or
     * mBitmap2 and shows it, so swap and later setFrame calls keep the flipped version.
     */
    private fun onFlipClick(@Suppress("UNUSED_PARAMETER") v: View) {
        closeView(mSbRotate)
        closeView(mSbZoom)
        changeClickedImageAdjustColor(mLlFlip, mIvFlip, mTvFlip)

        if (mTv1Mode && mBitmap1 != null) {
            val matrix = Matrix()
            // This matrix negates x and leaves y alone; Bitmap.createBitmap places the mirrored
            // pixels back inside a width × height bitmap, with filtering on.
            matrix.setValues(floatArrayOf(-1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f))
            mBitmap1 = Bitmap.createBitmap(
                mBitmap1!!,
                0,
                0,
                mBitmap1!!.width,
                mBitmap1!!.height,
                matrix,
                true
            )
            mTv1.setImageBitmap(mBitmap1)
        } else {
            if (mBitmap2 == null) return
            val matrix = Matrix()
            matrix.setValues(
                floatArrayOf(
                    -1f,
                    0f,
                    0f,
                    0f,
                    1f,
                    0f,
                    0f,
                    0f,
                    1f
                )
            )
            mBitmap2 = Bitmap.createBitmap(
                mBitmap2!!,
                0,
                0,
                mBitmap2!!.width,
                mBitmap2!!.height,
                matrix,
                true
            )
            mTv2.setImageBitmap(mBitmap2)
        }
    }
    /**
     * Sets scale 0.5 and rotation 0 on the selected face. A scale of 0.5 is progress 0 in the zoom
     * slider's (progress + 50) / 100, while addimages2 starts faces at 1.5, which is progress 100.
     */
    private fun onResetClick(@Suppress("UNUSED_PARAMETER") v: View) {
        closeView(mSbRotate)
        closeView(mSbZoom)
        changeClickedImageAdjustColor(mLlReset, mIvReset, mTvReset)
        if (mTv1Mode) {
            mTv1.scaleX = .5f
            mTv1.scaleY = .5f
            mTv1.rotation = 0f
        } else {
            mTv2.scaleX = .5f
            mTv2.scaleY = .5f
            mTv2.rotation = 0f
        }
    }

    /**
     * Shows only a GONE view, with the slide-up animation; views that are already visible or
     * INVISIBLE are left alone, so opening a panel twice does not replay the animation.
     */
    private fun openView(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    /**
     * ActivityCompat.requestPermissions delivers the answer to onRequestPermissionsResult with the
     * same code.
     */
    private fun requestForPermissions(permission: Array<String>, code:Int) {
        ActivityCompat.requestPermissions(this, permission,code)
    }

    /**
     * Targets slot 2, counts the tap and opens the picker, like mIv2's listener in setFrame.
     */
    private fun setFrameLambda24(activity: EditFaceActivity, view: View) {
        activity.mIv1Mode = false
        activity.mCount++
        activity.pickImage()
    }

    /**
     * Targets slot 1, counts the tap and opens the picker, like mIv1's listener in setFrame.
     */
    private fun setFrameLambda25(activity: EditFaceActivity, view: View) {
        activity.mIv1Mode = true
        activity.mCount++
        activity.pickImage()
    }

    /**
     * Selects the first face and syncs the zoom slider with the same mapping as onZoomButtonClick;
     * the listener then writes the truncated scale back to mTv1.
     */
    private fun setFrameLambda27(activity: EditFaceActivity, view: View) {
        activity.mTv1Mode = true
        activity.mSbZoom.progress = (activity.mTv1.scaleX * 100 - 50).toInt()
    }

    private fun setFrameLambda28(activity: EditFaceActivity, view: View) {
        // Selects the second face and syncs the zoom slider from mTv2's scale in the same way.
        activity.mTv1Mode = false
        activity.mSbZoom.progress = (activity.mTv2.scaleX * 100 - 50).toInt()
    }

    /**
     * Binds the views, loads the two animations and colours and creates the three lists. It must
     * run after setContentView and before initTextPart, the adapters and setFrame, which all read
     * fields set here.
     */
    private fun setIds() {
        mRlMain = findViewById(R.id.rl_main_edit_face)
        mRlFrame = findViewById(R.id.rl_frame)
        mRvSticker = findViewById(R.id.rv_sticker)
        mRvSubSticker = findViewById(R.id.rv_sub_sticker)
        mLlAdjust = findViewById(R.id.ll_adjust)
        mIvAdjust = findViewById(R.id.iv_adjust)
        mTvAdjust = findViewById(R.id.tv_adjust)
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
        mLlRotate = findViewById(R.id.ll_rotate)
        mIvRotate = findViewById(R.id.iv_rotate)
        mTvRotate = findViewById(R.id.tv_rotate)
        mLlFlip = findViewById(R.id.ll_flip)
        mIvFlip = findViewById(R.id.iv_flip)
        mTvFlip = findViewById(R.id.tv_flip)
        mLlReset = findViewById(R.id.ll_reset)
        mIvReset = findViewById(R.id.iv_reset)
        mTvReset = findViewById(R.id.tv_reset)
        mLlZoom = findViewById(R.id.ll_zoom)
        mIvZoom = findViewById(R.id.iv_zoom)
        mTvZoom = findViewById(R.id.tv_zoom)
        mLlSwap = findViewById(R.id.ll_swap)
        mIvSwap = findViewById(R.id.iv_swap)
        mTvSwap = findViewById(R.id.tv_swap)
        mIv1 = findViewById(R.id.iv_1)
        mIv2 = findViewById(R.id.iv_2)
        mSbRotate = findViewById(R.id.sb_rotate)
        mSbZoom = findViewById(R.id.sb_zoom)
        mLlAdjustBar = findViewById(R.id.ll_adjust_bar)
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
        mBlueColor = ContextCompat.getColor(this, R.color.colorPrimary)
        mBlackColor = ContextCompat.getColor(this, R.color.black)
        mWhiteColor = ContextCompat.getColor(this, R.color.white)
        mStickerList = ArrayList()
        mOverlayList = ArrayList()
        mStickerSubList = ArrayList()
    }

    /**
     * Same as setFrameLambda24: slot 2, one counted tap, picker.
     */
    private fun setFrameLambda26(activity: EditFaceActivity, view: View) {
        activity.mIv1Mode = false
        activity.mCount++
        activity.pickImage()
    }

    /**
     * Sizes mRlMain to the bitmap's aspect ratio at screen width, centred. At a width of 1080:
     * 2000 × 1000 has ratio 2 and gives 1080 × 540, 1000 × 2000 gives 1080 × 2160, and a square
     * gives 1080 × 1080. Heights are truncated by toInt. The scaled bitmap is only read for its
     * size, and a null bitmap leaves the layout as it is.
     */
    private fun setLayoutParamsForFlSave(bitmap: Bitmap?) {
        val layoutParams: RelativeLayout.LayoutParams
        if (bitmap != null) {
            val resizeBitmap: Bitmap
            when {
                bitmap.width > bitmap.height -> {
                    val ratio = bitmap.width.toFloat() / bitmap.height
                    resizeBitmap = Bitmap.createScaledBitmap(bitmap, mScreenWidth, (mScreenWidth / ratio).toInt(), false)
                }
                bitmap.height > bitmap.width -> {
                    val ratio = bitmap.height.toFloat() / bitmap.width
                    resizeBitmap = Bitmap.createScaledBitmap(bitmap, mScreenWidth, (mScreenWidth * ratio).toInt(), false)
                }
                else -> resizeBitmap = Bitmap.createScaledBitmap(bitmap, mScreenWidth, mScreenWidth, false)
            }

            layoutParams = RelativeLayout.LayoutParams(resizeBitmap.width, resizeBitmap.height)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            mRlMain.layoutParams = layoutParams
        }
    }

    private fun showKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun showToast(string: String) {
        Toast.makeText(this@EditFaceActivity, string, Toast.LENGTH_SHORT).show()
    }

    /**
     * Compares by identity: mTv1 makes mTv1Mode true and any other ImageView makes it false. A
     * view that is not an ImageView throws ClassCastException, which is caught and shown as a
     * toast.
     */
    fun TouchImage(view: View) {
        try {
            if (view as ImageView == mTv1) mTv1Mode = true
            else mTv1Mode = false
        } catch (e: Exception) {
            showToast(e.message.toString())
        }
    }

    /**
     * mRlTemp will hold face 1 and mRlTemp1 face 2. setFrame calls this after removeAllViews and
     * before adding the frame image, and that order sets which layer draws on top.
     */
    fun addLayout() {
        mRlTemp1 = RelativeLayout(this)
        mRlTemp = RelativeLayout(this)
        mRlFrame.addView(mRlTemp)
        mRlFrame.addView(mRlTemp1)
    }

    // Places the image view into one of the two temporary layouts, scaled to the frame
    fun addimages2(x: Int, y: Int, width: Int, height: Int, tv1: ImageView, i: Int) {
        // Frame coordinates are scaled and rounded. With scaleX 1.5 and scaleY 2.0, x 100, y 40,
        // width 201 and height 150 become margins 150 and 80 and a 302 × 300 container.
        val x2: Int
        x2 = Math.round(x * scaleX)
        val y2: Int
        y2 = Math.round(y * scaleY)
        val scaledWidth = Math.round(width * scaleX)
        val scaledHeight = Math.round(height * scaleY)
        val layoutParams: RelativeLayout.LayoutParams
        // The container gets the margins, and the face view fills it with equal-sized params that
        // have no margins.
        layoutParams = RelativeLayout.LayoutParams(scaledWidth, scaledHeight)
        val layoutParams2: RelativeLayout.LayoutParams
        layoutParams2 = RelativeLayout.LayoutParams(scaledWidth, scaledHeight)
        layoutParams.leftMargin = x2
        layoutParams.topMargin = y2
        // A view can have only one parent, and addView throws IllegalStateException otherwise, so
        // a face view is detached from its old container first.
        if (tv1.getParent() != null) {
            (tv1.getParent() as ViewGroup).removeView(tv1)
        }
        if (i == 1) {
            mRlTemp.layoutParams = layoutParams
            mRlTemp.addView(tv1, layoutParams2)
            // Faces start at scale 1.5, which the zoom slider shows as progress 100.
            tv1.setScaleY(1.5f)
            tv1.setScaleX(1.5f)
        } else {
            mRlTemp1.layoutParams = layoutParams
            mRlTemp1.addView(tv1, layoutParams2)
            tv1.setScaleY(1.5f)
            tv1.setScaleX(1.5f)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The returned image is read from internal storage by name, not from data. Paint and erase
        // results go to the sticker view.
        if (requestCode == PAINTREQCODE && resultCode == RESULT_OK) {
            val bitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage))
            mStickerView.setBitmap(bitmap)
        }
        if (requestCode == ERASEREQCODE && resultCode == RESULT_OK) {
            val bitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage))
            mStickerView.setBitmap(bitmap)
        }
        // The crop result replaces the stored bitmap of the slot chosen by mIv1Mode, so later
        // swaps, flips and setFrame calls use it. Results without RESULT_OK change nothing.
        if (requestCode == CROPREQCODE && resultCode == RESULT_OK) {
            val bitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage))
            if (mIv1Mode) {
                mBitmap1 = bitmap
                mTv1.setImageBitmap(mBitmap1)
            } else {
                mBitmap2 = bitmap
                mTv2.setImageBitmap(mBitmap2)
            }
        }
    }

    /**
     * setCancelable(false) keeps back presses and outside taps from dismissing the dialog, so it
     * closes only through Yes or No.
     */
    override fun onBackPressed() {
        val builder1: AlertDialog.Builder
        builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Exit")
        builder1.setIcon(R.mipmap.ic_launcher)
        builder1.setMessage("Do you really want to exit?")
            .setCancelable(false)
            .setPositiveButton("Yes",
                DialogInterface.OnClickListener { dialog, which -> // OnClickListener to execute
                    // when the user taps Yes
                    finish()
                })
            .setNegativeButton("No",
                DialogInterface.OnClickListener { dialog, which -> // OnClickListener to execute
                    // when the user taps No
                    dialog.cancel()
                }).create()
        builder1.show()
    }

    /**
     * Order matters here: setContentView before setIds, setIds before initTextPart and the
     * adapters, and setFrame only after mFlSticker, mTextStickerView and the frame adapter exist.
     * The screen opens with the adjust tool selected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_edit_face)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        mScreenWidth = displayMetrics.widthPixels
        mScreenHeight = displayMetrics.heightPixels
        // Preloads the interstitial that action 3 of adEditFaceCallBack shows.
        val transform1 =  getString(R.string.ad_mob_sticker_full)
        loadInterstitial(this, transform1, EditFaceOnCreateLambda)
        Log.e("mScreenHeight", mScreenHeight.toString() + "")
        Log.e("mScreenWidth", mScreenWidth.toString() + "")

        // Provisional values; setFrame's pre-draw pass replaces them with ones based on mRlFrame's
        // measured size.
        scaleX = mScreenWidth / 612f
        scaleY = mScreenHeight / 850f
        mFocusedColor = ContextCompat.getColor(this, R.color.white)
        mTextFocusedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        mDeFocusedColor = ContextCompat.getColor(this, R.color.black)
        setIds()
        // A detached sticker view that only gives mStickerView a value; it is never added to
        // mFlSticker.
        mStickerView = NewStickerView(this)
        initTextPart()

        myUtils = MyUtils(this)
        // mBitmap2 keeps the image_add placeholder, while mBitmap1 is then replaced by the bitmap
        // stored under text_myImage.
        mBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.image_add)
        mBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.image_add)

        mBitmap1 = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage))

        mProgressDialog = MyProgressDialog(this@EditFaceActivity)
        mProgressDialog!!.setMessage("Loading..")

        // Colour and font strips scroll horizontally; both adapters read mTextStickerView's
        // current sticker when tapped.
        mRvColorText.adapter = RvTextColorAdapter()
        mRvColorText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        mRvFontText.adapter = RvFontAdapter()
        mRvFontText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        mRvStickerAdapter = RvStickerAdapter()
        mRvSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSticker.adapter = mRvStickerAdapter

        mRvSubStickerAdapter = RvSubStickerAdapter()
        mRvSubSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSubSticker.adapter = mRvSubStickerAdapter

        // Choosing a frame sets its face slots, then shows it.
        mRvFrameAdapter = RvFrameAdapter(
            FrameActivity.mFaceSuitArray, this,
            mScreenWidth, layoutInflater,
            {
                onFrameItemSelected(it)
            }, mFaceSuitArray.size
        )
        mRvFrame.layoutManager = GridLayoutManager(this, 2)
        mRvFrame.adapter = mRvFrameAdapter

        // Both catalogue fetches start at creation, so their lists can fill before the user opens
        // the sticker or overlay panel.
        loadStickers()
        loadOverlays()

        // Builds the first frame from the bounds already held in FrameActivity's static fields.
        setFrame(FrameActivity.FRAMEID)
        mLlFrame.setOnClickListener {
            onFrameButtonClick(it)
        }

        changeClickedImageColor(mLlAdjust, mIvAdjust, mTvAdjust)
        openView(mLlAdjustBar)
        Toast.makeText(this, "Use Adjustment option to edit cropped Image", Toast.LENGTH_SHORT).show()
        mLlAdjust.setOnClickListener {
            onAdjustButtonClick(it)
        }

        mLlSticker.setOnClickListener {
            onAdType1Click(it)
        }

        mLlOverlay.setOnClickListener {
            onAdType2Click(it)
        }

        mLlText.setOnClickListener {
            onTextClick(it)
        }
        mLlSave.setOnClickListener {
            onSaveClick(it)
        }
        mLlRotate.setOnClickListener {
            onRotateClick(it)
        }
        mLlFlip.setOnClickListener {
            onFlipClick(it)
        }

        mLlReset.setOnClickListener {
            onResetClick(it)
        }
        mLlZoom.setOnClickListener {
            onZoomButtonClick(it)
        }
        mLlSwap.setOnClickListener {
            onSwapButtonClick(it)
        }
        mIvAddText.setOnClickListener {
            onAddTextButtonClick(it)
        }
        mIvBoldText.setOnClickListener {
            onBoldClick(it)
        }
        mIvItalicText.setOnClickListener {
            onItalicClick(it)
        }
        mIvUnderlineText.setOnClickListener {
            onUnderlineClick(it)
        }
        mIvCloseText.setOnClickListener { onCloseTextToolsClick(it) }
        // Initial progress is set before the listener is attached, so it changes no sticker.
        mSbSizeText.progress = 100
        // Progress becomes the current text sticker's size directly, so progress 60 means a text
        // size of 60.
        mSbSizeText.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val textSticker = mTextStickerView.currentSticker as TextSticker?
                    textSticker!!.setTextSize(progress.toFloat())
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Shadow radius is progress / 8 with integer division: progress 0 to 7 gives 0, and 20
        // gives 2.
        mSbShadowText.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val textSticker = mTextStickerView.currentSticker as TextSticker?
                    textSticker!!.setShadowRadius(progress / 8)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mSbOpcaityText.progress = 100
        // Progress is passed to setOpacity unchanged; the slider starts at 100.
        mSbOpcaityText.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val textSticker = mTextStickerView.currentSticker as TextSticker?
                    textSticker!!.setOpacity(progress)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mRlMain.setOnClickListener { view ->
            onHideStickerBarClick(view)
        }
        mSbRotate.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val imageView: ImageView = if (mTv1Mode) {
                    mTv1
                } else {
                    mTv2
                }
                imageView.rotation = progress.toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Progress 0 gives scale 0.5, 50 gives 1.0 and 100 gives 1.5, applied equally on both axes
        // of the selected face.
        mSbZoom.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val scaleVal: Float = (progress + 50) / 100f
                Log.e("zoom bprogess scale", scaleVal.toString() + "")
                val view: View = if (mTv1Mode) mTv1 else mTv2
                view.scaleX = scaleVal
                view.scaleY = scaleVal
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The sticker bar's four actions all work on mStickerView, except delete, which removes
        // the last child of mFlSticker.
        mLlStickerErase.setOnClickListener { onCropButtonClick(it) }
        mLlStickerFlip.setOnClickListener { onFlipButtonClick(it) }
        mLlStickerPaint.setOnClickListener {
            onPaintButtonClick(it)
        }
        mLlStickerDelete.setOnClickListener { removeLastSticker(it) }
        mIbHide.setOnClickListener {
            onHideClick(it)
        }

    }

    /**
     * Clears STKMODE so a later crop does not start in sticker mode, detaches the text adapters
     * and dismisses a showing progress dialog, since a dialog still showing when the activity goes
     * away causes a leaked-window error.
     */
    override fun onDestroy() {
        EraseCropActivity.STKMODE = false
        mRvColorText.adapter = null
        mRvFontText.adapter = null
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
        super.onDestroy()
    }

    /**
     * Only the first grant result is checked. On success it calls openGallery, so the tap counter
     * still decides whether action 4 runs.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_GALLERY
            && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            openGallery()
        }
    }

    /**
     * Highlights the last tapped swatch with selected_border and gives all others border;
     * notifyDataSetChanged rebinds every row so the highlight moves.
     */
    inner class RvTextColorAdapter :
        RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>() {

        /**
         * Index of the last tapped swatch, or -1 when none has been tapped.
         */
        private var pos = -1

        override fun getItemCount(): Int {
            return mColorArray.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view = (layoutInflater
                .inflate(R.layout.item_rv_color, parent, false))
            return ViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            try {

                // Any exception while binding is logged and leaves the row as bound so far.
                holder.itemIv.setImageResource(mColorArray[holder.adapterPosition])
                holder.itemIv.setOnClickListener {
                    // pos is updated before the text-sticker check, so the swatch highlight moves
                    // even when only the toast is shown.
                    if (holder.adapterPosition >= 0)
                        if (holder.adapterPosition >= 0) {
                            pos = holder.adapterPosition
                            if (mTextStickerView.getCurrentSticker() is TextSticker) {
                                (mTextStickerView.getCurrentSticker() as TextSticker).setTextColor(
                                    ContextCompat.getColor(
                                        this@EditFaceActivity,
                                        mColorArray[holder.adapterPosition]
                                    )
                                )
                                mTextStickerView.invalidate()
                            } else {
                                showToast("please add text sticker")
                            }
                            notifyDataSetChanged()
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

        inner class ViewHolder : RecyclerView.ViewHolder {
            val itemIv: ImageView

            constructor(itemView: View) : super(itemView) {
                itemIv = itemView.findViewById(R.id.item_iv_color)
            }
        }
    }

    /**
     * Previews each font by drawing a fixed label in its FontProvider typeface. A tap loads
     * "<name>.ttf" from assets for the current text sticker and resizes it.
     */
    inner class RvFontAdapter :
        RecyclerView.Adapter<RvFontAdapter.ViewHolder>() {

        /**
         * Index of the applied font, or -1 when none; it changes only when a text sticker took the
         * font.
         */
        private var pos = -1
        override fun getItemCount(): Int {
            return mFontProvider.getFontNames().size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view = (layoutInflater
                .inflate(R.layout.item_rv_font, parent, false))
            return ViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            try {
                val typeface =
                    mFontProvider.getTypeface(mFontProvider.getFontNames()[holder.adapterPosition])
                holder.itemTv.typeface = typeface
                holder.itemTv.text = getString(R.string.text_font)

                holder.itemTv.setOnClickListener {
                    if (holder.adapterPosition >= 0) {
                        if (mTextStickerView.getCurrentSticker() is TextSticker) {
                            val tfa:Typeface = Typeface.createFromAsset(assets, mFontProvider.getFontNames()[holder.adapterPosition]+".ttf")
                            (mTextStickerView.getCurrentSticker() as TextSticker).setTypeface(tfa)
                            (mTextStickerView.getCurrentSticker() as TextSticker).resizeText()
                            mTextStickerView.invalidate()
                            pos = holder.adapterPosition
                            notifyDataSetChanged()
                        } else {
                            showToast("please add text sticker")
                        }
                    }
                }


                if (holder.adapterPosition >= 0) {
                    // Highlight the selected font in blue, the rest in white
                    (holder.itemTv).setTextColor(if (pos != holder.adapterPosition) mWhiteColor!! else mBlueColor!!)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        inner class ViewHolder : RecyclerView.ViewHolder {
            val itemTv: TextView

            constructor(itemView: View) : super(itemView) {
                itemTv = itemView.findViewById(R.id.item_tv_font)
            }
        }
    }

    /**
     * Shows mStickerList or mOverlayList according to mStickerMode. A tile tap needs network,
     * parses the tile's refcode as an Int into mSRefCode and fetches that category's items.
     */
    inner class RvStickerAdapter : RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {
        override fun getItemCount(): Int
        {
            return if(mStickerMode) mStickerList.size else mOverlayList.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): ViewHolder {
            val view = (layoutInflater
                .inflate(R.layout.item_sticker, parent, false))
            return ViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            try {
                if (holder.adapterPosition >= 0) {
                    if(mStickerMode) {
                        Picasso.with(this@EditFaceActivity)
                            .load(mStickerList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text=mStickerList[holder.adapterPosition].name
                    }
                    else
                    {
                        Picasso.with(this@EditFaceActivity)
                            .load(mOverlayList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text=mOverlayList[holder.adapterPosition].name
                    }

                    holder.itemIv.setOnClickListener {
                        if (myUtils.isNetworkAvailable()) {
                            mSRefCode = if(mStickerMode) {
                                mStickerList[holder.adapterPosition].refcode.toInt()
                            } else {
                                mOverlayList[holder.adapterPosition].refcode.toInt()
                            }
                            loadSubStickers()
                        } else {
                            showToast(getString(R.string.enable_internet))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        inner class ViewHolder : RecyclerView.ViewHolder {
            var itemIv: ImageView
            var itemTv: TextView

            constructor(itemView: View) : super(itemView) {
                itemIv = itemView.findViewById(R.id.iv_sticker_item)
                itemTv = itemView.findViewById(R.id.tv_sticker_item)
            }
        }
    }

    /**
     * Binds item thumbnails only when the network is up; otherwise each bound row shows a toast
     * and gets neither an image nor a click listener.
     */
    inner class RvSubStickerAdapter : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {
        override fun getItemCount(): Int
        {
            return mStickerSubList.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): ViewHolder {
            val view = (layoutInflater
                .inflate(R.layout.item_substicker, parent, false))
            return ViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            try {
                if (holder.adapterPosition >= 0) {
                    if (myUtils.isNetworkAvailable()) {
                        Picasso.with(this@EditFaceActivity)
                            .load(mStickerSubList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemimg)

                        holder.itemimg.setOnClickListener {
                            // The image is loaded again into an EditFaceStickerTarget instead of
                            // reusing the thumbnail ImageView; the field keeps it from Picasso's
                            // weak reference until it is done.
                            mStickerTarget = EditFaceStickerTarget(this@EditFaceActivity)
                            Picasso.with(this@EditFaceActivity)
                                .load(mStickerSubList[holder.adapterPosition].image)
                                .placeholder(R.drawable.image_loading_portrait).into(
                                    mStickerTarget
                                )
                        }

                    } else {
                        showToast(getString(R.string.enable_internet))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        inner class ViewHolder : RecyclerView.ViewHolder {
            var itemimg: ImageView

            constructor(itemView: View) : super(itemView) {
                itemimg = itemView.findViewById(R.id.item_simg)
            }
        }
    }

// SaveTask is an async task that hides the editing controls, turns off sticker borders,
// captures the main layout into a bitmap, saves it to internal storage and then opens
// the next screen.
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Void, Void, Void>() {

        /**
         * Captured on the main thread in onPreExecute, where drawing the view hierarchy belongs,
         * then written to storage in doInBackground; a null capture skips the write.
         */
        private var image: Bitmap? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.show()

            hideAll()
            // The text stickers are locked and image-sticker borders are hidden before mRlMain is
            // captured, after hideAll has closed the panels.
            mTextStickerView.setLocked(true)
            for (i in 0 until mFlSticker.childCount) {
                val child = mFlSticker.getChildAt(i)
                (child as NewStickerView).setBorderVisibility(false)
            }
            image = myUtils.loadBitmapFromView(mRlMain)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            image?.let { myUtils.saveImageToInternalStorage(it, "myImage") }
            return null
        }

        /**
         * After the save it opens BorderEffectActivity and finishes, so going back from there does
         * not return to this screen.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            mProgressDialog.dismiss()

            val intent = Intent(this@EditFaceActivity, BorderEffectActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

}
