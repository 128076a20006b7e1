/*
 * Builds a collage editor: a background image sized to the screen width, bitmap stickers stacked
 * in a frame layout, and text stickers drawn by a TextStickerView on top. Toolbar taps set adType
 * and go through adCollageCallBack, which picks the action: the background panel, the sticker or
 * overlay list, saving, or the gallery picker. Sticker, overlay and background category lists are
 * fetched as JSON in onCreate, and tapping a category starts a second fetch for its items.
 * mStickerMode is shared state that tells the single category adapter and the sub-sticker parser
 * whether to use sticker or overlay data. setIds must run before any view is touched, and saving
 * renders mRlMain to a bitmap, writes it to internal storage and hands over to
 * BorderEffectActivity.
 */
package com.telrania.coupleFrames.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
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
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.adapters.RvBgCategoryAdapter
import com.telrania.coupleFrames.adapters.RvBgSubCategoryAdapter
import com.telrania.coupleFrames.admobAds.loadInterstitial
import com.telrania.coupleFrames.admobAds.showInterstitial
import com.telrania.coupleFrames.json.fetching.GetJsonObject
import com.telrania.coupleFrames.json.parsing.ParseNewBgCategory
import com.telrania.coupleFrames.json.parsing.ParseNewBgSubCategory
import com.telrania.coupleFrames.model.JsonFetching
import com.telrania.coupleFrames.presenter.JsonListener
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
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds every piece of editor state as a field. The lateinit views are bound in setIds, so code
 * that runs before onCreate calls setIds must not read them.
 */
class CollageActivity : ComponentActivity() {

    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    /**
     * Nullable color ints resolved in setIds. RvFontAdapter unwraps mWhiteColor and mBlueColor
     * with !!, so that adapter depends on setIds having run first.
     */
    private var mBlackColor: Int? = null
    private var mWhiteColor: Int? = null
    private lateinit var mIvSave: ImageView
    private var mBlueColor: Int? = null
    private lateinit var mIvCloseText: ImageView
    private lateinit var mLlGallery: LinearLayout
    private lateinit var mIvGallery: ImageView
    private lateinit var mTvGallery: TextView
    private lateinit var mBottomDown: Animation
    private lateinit var mBottomUp: Animation
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mLlText: LinearLayout
    private lateinit var mIvText: ImageView
    private lateinit var mTvText: TextView
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mIvOverlay: ImageView
    private lateinit var mTvOverlay: TextView
    /**
     * The toolbar entry highlighted last by changeClickedImageColor. All three stay null until the
     * first highlight, so the first call has nothing to reset.
     */
    private var mLlPrev: LinearLayout? = null
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null
    private lateinit var mIvBg: ImageView
    private lateinit var mTvBg: TextView
    private lateinit var mLlServerBg: LinearLayout
    private lateinit var mLlBg: LinearLayout
    private lateinit var mRvBgCategory: RecyclerView
    private lateinit var mRvBgSubCategory: RecyclerView
    private lateinit var mFontProvider: FontProvider
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mTextSticker: TextSticker
    /**
     * The text color of the focused toolbar label, which differs from mFocusedColor, the tint of
     * the focused icon.
     */
    private var mTextFocusedColor = 0
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    /**
     * Holds the most recent picker result. The picker callback clears it each time, so it never
     * collects images across launches.
     */
    internal val images = ArrayList<Image>()
    private lateinit var mRvBgCategoryAdapter: RvBgCategoryAdapter
    private lateinit var mRvBgSubCategoryAdapter: RvBgSubCategoryAdapter
    private lateinit var mListBgCategory: MutableList<BgCategoryPojo>
    private lateinit var mListBgSubCategory: List<BgSubCategoryPojo>
    /**
     * The width of the background item grid, read once by the pre-draw listener in onCreate and
     * passed to RvBgSubCategoryAdapter. It is 0 until that first pre-draw.
     */
    private var measuredWidth = 0
    /**
     * Screen size in pixels from the display metrics. setLayoutParamsForFlSave reads only the
     * width.
     */
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    private lateinit var mRlMain: RelativeLayout
    private lateinit var mIvMain: ImageView
    private var mDeFocusedColor = 0
    private var mFocusedColor = 0
    /**
     * true selects the sticker data and false the overlay data. adCollageCallBack sets it, and
     * RvStickerAdapter and jsonReqSubStickers read it when they bind or parse.
     */
    private var mStickerMode = true
    private lateinit var mLlSave: LinearLayout
    internal lateinit var mRvSticker: RecyclerView
    private lateinit var mTvSave: TextView
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mIvSticker: ImageView
    private lateinit var mTvSticker: TextView
    /**
     * The bitmap sticker that the erase, flip and paint buttons act on. addSticker and
     * onOpenOptions replace it with the newest or the tapped sticker.
     */
    private lateinit var mStickerView: NewStickerView
    /**
     * Every child added here is a NewStickerView, and several loops cast each child to that type
     * without checking.
     */
    private lateinit var mFlSticker: FrameLayout
    internal lateinit var mRvSubSticker: RecyclerView
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    /**
     * Holds color resource ids, not color values, in swatch order. The text color adapter turns
     * them into colors with ContextCompat.getColor, and its item count is this array's size.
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
        R.color.color_40_white
    )
    /**
     * Selects the branch in adCollageCallBack: 1 background panel, 2 stickers, 3 overlays, 4 save,
     * 5 gallery. Any other value falls through to the logging branch.
     */
    private var adType = 0
    /**
     * The category id taken from the tapped sticker or overlay item, used as the request code for
     * the sub-sticker fetch.
     */
    private var mSRefCode = 0
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    internal lateinit var mIbHide: ImageButton
    /**
     * Replaced on every sub-sticker tap, so only the latest load holds a strong reference to its
     * target.
     */
    private var stickerTarget: CollageStickerTarget? = null
    private var bgTarget: Target? = null
    /**
     * The callback replaces images with the picked list, then decodes each file and shrinks it to
     * two thirds of its size with integer math before adding it as its own sticker. For example,
     * 1200x901 becomes 800x600. Each file that fails to decode shows a toast and is skipped, and
     * the rest still load.
     */
    private val imagePickerLauncher = registerImagePicker(
        callback =  { picked ->
        images.clear()
            images.addAll(picked)

            for (image in images) {


                // Any exception thrown while decoding, scaling or adding one image shows the same
                // toast, and the loop goes on to the next image.
                try {
                    // Decode the bitmap from the file path
                    val bitmap = BitmapFactory.decodeFile(image.path)

                    // Check if the bitmap is valid
                    if (bitmap == null) {
                        Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show()
                        // decodeFile returns null for a file it cannot read as an image, so
                        // nothing is added for this entry.
                        continue
                    }

                    // Scale the bitmap
                    val scaledBitmap: Bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        bitmap.width * 2 / 3,
                        bitmap.height * 2 / 3,
                        false
                    )
                    addSticker(scaledBitmap)

                } catch (e: Exception) {

                    Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show()

                }
            }
        }
    )


    /**
     * Bound in setIds but not read anywhere in this class.
     */
    private lateinit var mProgressBar: ProgressBar
    /**
     * Created in onCreate after setIds and after the text part. The sticker bar handlers, the
     * network checks and SaveTask all use it.
     */
    private lateinit var myUtils: MyUtils
    /**
     * Shared by the background category clicks, the JSON error paths, SaveTask and onDestroy.
     * Whoever finishes the work dismisses it, but only when it is showing.
     */
    private lateinit var mProgressDialog: MyProgressDialog

    /**
     * The order matters: views are bound before any use, initTextPart runs before the text
     * adapters bind, MyUtils and the progress dialog exist before the fetches whose callbacks use
     * them, and the listeners are attached last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collage)
         // Full display width and height in pixels, taken once. They are not updated if the window
         // size changes later.
         val displayMetrics = DisplayMetrics()
         windowManager.defaultDisplay.getMetrics(displayMetrics)
         mScreenWidth = displayMetrics.widthPixels
         mScreenHeight = displayMetrics.heightPixels
         // Toolbar colors: white tint for the focused icon, primary dark for the focused label,
         // black for unfocused icons and labels.
         mFocusedColor = ContextCompat.getColor(this, R.color.white)
         mTextFocusedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
         mDeFocusedColor = ContextCompat.getColor(this, R.color.black)

        // Load interstitial ad
        loadInterstitial(this, getString(R.string.ad_mob_sticker_full), CollageOnCreateLambda)
        setIds()
        // Gives the lateinit mStickerView a value before any real sticker exists. This view is
        // never added to mFlSticker.
        mStickerView = NewStickerView(this)
        initTextPart()
        myUtils = MyUtils(this)
        // Create and set a bitmap for mIvMain
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.image_background)
        setLayoutParamsForFlSave(bitmap)
        // Image paths the caller put in the intent under a key taken from a string resource. Each
        // path that decodes becomes a sticker through addImages.
        val imagsUrl = intent.getStringArrayListExtra(getString(R.string.text_image_path))
        if(imagsUrl!=null){
            addImages(imagsUrl)
        }
        // Created here, before the first getJsonObject call, because that call's error and parse
        // callbacks check isShowing on it.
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
        // Two columns in a vertical staggered grid. The parse callback sets this same layout
        // manager again each time items arrive.
        mRvBgSubCategory.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // The panel is made visible only so the item grid gets measured. The pre-draw listener
        // below records the width and hides the panel again before the user sees it.
        mLlServerBg.visibility = View.VISIBLE
        mRvBgSubCategory.viewTreeObserver
                .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    // Removes itself on the first call, so the width is captured once. Returning
                    // true lets that frame draw.
                    override fun onPreDraw(): Boolean {
                        mRvBgSubCategory.viewTreeObserver
                                .removeOnPreDrawListener(this)
                        measuredWidth = mRvBgSubCategory.measuredWidth
                        mLlServerBg.visibility = View.GONE
                        return true
                    }
                })
        // The three requests run independently. The sticker and overlay lists fill their arrays
        // whenever their responses arrive, and the background category list arrives through
        // parseJson.
        loadStickers()
        loadOverlays()
        getJsonObject(REF_CODE_BG_CATEGORY)
        // Background, sticker and overlay taps store a case number and go through
        // adCollageCallBack, which checks for network before opening anything.
        mLlBg.setOnClickListener {
            adType = 1
            adCollageCallBack()
        }
        mLlGallery.setOnClickListener { openGallery() }
        mLlSticker.setOnClickListener {
            adType = 2
            adCollageCallBack()
        }
        mLlOverlay.setOnClickListener {
            adType = 3
            adCollageCallBack()
        }
        // The text tab skips adCollageCallBack and opens the add-text dialog directly, with no
        // network check.
        mLlText.setOnClickListener {
            changeClickedImageColor(mLlText, mIvText, mTvText)
            addText()
        }
        // The tab is highlighted first. Case 4 then shows the interstitial, and SaveTask starts
        // only in the callback after it.
        mLlSave.setOnClickListener {
            changeClickedImageColor(mLlSave, mIvSave, mTvSave)
            adType = 4
            adCollageCallBack()
        }
        mIvAddText.setOnClickListener { addText() }
        // The bold, italic and underline toggles change only the selected sticker, and only when
        // it is a TextSticker. Otherwise a toast asks for a text sticker.
        mIvBoldText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {

                (mTextStickerView.currentSticker as TextSticker).toggleBold()
                mTextStickerView.invalidate()

            } else {

                showToast("please add text sticker")

            }
        }
        mIvItalicText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {

                (mTextStickerView.currentSticker as TextSticker).toggleItalic()
                mTextStickerView.invalidate()

            } else {

                showToast("please add text sticker")

            }
        }
        mIvUnderlineText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {

                (mTextStickerView.currentSticker as TextSticker).toggleUnderline()
                mTextStickerView.invalidate()

            } else {

                showToast("please add text sticker")

            }
        }
        mIvCloseText.setOnClickListener { closeView(mLlTextTools) }
        // Starts at 100, and the progress value is passed straight to setTextSize as the size.
        mSbSizeText.progress = 100
        mSbSizeText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {

                // Has no effect when no text sticker is selected, and gives no toast while
                // dragging.
                if (mTextStickerView.currentSticker is TextSticker) {

                    (mTextStickerView.currentSticker as TextSticker)
                        .setTextSize(i.toFloat())
                    mTextStickerView.invalidate()

                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mSbShadowText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {

                // Integer division drops the remainder: progress 0 to 7 gives radius 0, and
                // progress 20 gives radius 2, which syncs back to the slider as 16 when the
                // sticker is next selected.
                if (mTextStickerView.currentSticker is TextSticker) {

                    // Seek bar progress is eight times the shadow radius
                    (mTextStickerView.currentSticker as TextSticker).setShadowRadius(
                        i / 8
                    )
                    mTextStickerView.invalidate()

                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Starts at 100, and the raw progress is passed to setOpacity. This slider is not synced
        // back when a sticker is selected.
        mSbOpcaityText.progress = 100
        mSbOpcaityText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {

                if (mTextStickerView.currentSticker is TextSticker) {

                    (mTextStickerView.currentSticker as TextSticker).setOpacity(i)
                    mTextStickerView.invalidate()

                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // A tap on the collage area hides only the sticker option bar and leaves the text tools as
        // they are.
        mRlMain.setOnClickListener { mLlStickerBar.visibility = View.GONE }
        // Writes the selected sticker's bitmap to internal storage under a name from a string
        // resource and sets the static STKMODE flag before starting EraseCropActivity.
        // onActivityResult reads the same name back, and onDestroy clears the flag.
        mLlStickerErase.setOnClickListener {
            myUtils.saveImageToInternalStorage(
                mStickerView.bitmap,
                getString(R.string.text_cropImage)
            )
            try {
                EraseCropActivity.STKMODE = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            startActivityForResult(Intent(this, EraseCropActivity::class.java), ERASEREQCODE)
        }
        // Flips only the selected bitmap sticker, then redraws it.
        mLlStickerFlip.setOnClickListener {
            mStickerView.flipBitmap()
            mStickerView.invalidate()
        }
        // Uses the same file round trip as erase but with its own file name, handled by the
        // PAINTREQCODE branch of onActivityResult.
        mLlStickerPaint.setOnClickListener {
            myUtils.saveImageToInternalStorage(
                mStickerView.bitmap,
                getString(R.string.text_paintImage)
            )
            startActivityForResult(
                Intent(
                    this,
                    StickerPaintActivity::class.java
                ), PAINTREQCODE
            )
        }
        // Removes the last child of the frame, the sticker added most recently, then hides the
        // option bar. The cast assumes that child is a NewStickerView.
        mLlStickerDelete.setOnClickListener {
            if (mFlSticker.childCount > 0) {
                val imageView = mFlSticker.getChildAt(mFlSticker.childCount - 1) as NewStickerView
                mFlSticker.removeView(imageView)
                mLlStickerBar.visibility = View.GONE
            }
        }
        // The hide button closes the sticker lists and the text tools and then hides itself.
        mIbHide.setOnClickListener { hideAll() }
    }

    /**
     * Runs on every gallery launch, so a new components object is installed in the holder each
     * time.
     */
    private fun createConfig(): ImagePickerConfig {
        // The custom components are installed before the config is built. Single mode with return
        // mode ALL makes the picker return as soon as one image is chosen.
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this,returnAfterSingleSelection = true))

        return ImagePickerConfig(CollageConfigLambda(true, true, true, false, false, true, this))
    }

    /**
     * Only RESULT_OK replaces the selected sticker's bitmap, reading it back from the file the
     * matching button wrote. A cancelled edit leaves the sticker unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAINTREQCODE && resultCode == RESULT_OK) {
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)))
        }
        if (requestCode == ERASEREQCODE && resultCode == RESULT_OK) {
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)))
        }
    }

    /**
     * An open background panel is closed first. Otherwise a confirmation dialog appears, and
     * because it cannot be cancelled, only Yes (finish) or No closes it.
     */
    override fun onBackPressed() {
        if (mLlServerBg.visibility == View.VISIBLE) {
            mLlServerBg.visibility = View.GONE
        } else {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("Exit")
            alertDialog.setIcon(R.mipmap.ic_launcher)
            alertDialog.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        finish()
                    }
                })
                .setNegativeButton("No", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.cancel()
                    }
                })
                .create()
            alertDialog.show()
        }
    }

    /**
     * Opens the gallery only when the read permission request comes back with its first result
     * granted. Any other request code, or an empty result, does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_READ_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            }
        }
    }

    /**
     * Binds the text sticker view and puts four corner handles on it: delete at top right, zoom at
     * bottom right, horizontal flip at top left and vertical flip at bottom left. Then it builds
     * mTextSticker and registers the listener that links sticker gestures to the text tools panel.
     */
    private fun initTextPart() {

        mTextStickerView = findViewById(R.id.tsv_edit)
        mFontProvider = FontProvider(resources)

        val stickerIcon = BitmapStickerIcon(
                ContextCompat.getDrawable(this,
                        R.drawable.icon_sticker_delete),
                BitmapStickerIcon.RIGHT_TOP)
        stickerIcon.setIconEvent(DeleteIconEvent())

        val zoomIcon = BitmapStickerIcon(
                ContextCompat.getDrawable(this,
                        R.drawable.icon_resize),
                BitmapStickerIcon.RIGHT_BOTTOM)
        zoomIcon.setIconEvent(ZoomIconEvent())

        val flipIcon = BitmapStickerIcon(
                ContextCompat.getDrawable(this,
                        R.drawable.icon_flip),
                BitmapStickerIcon.LEFT_TOP)
        flipIcon.setIconEvent(FlipIconEvent())

        val flipVerticalIcon = BitmapStickerIcon(
                ContextCompat.getDrawable(this,
                        R.drawable.icon_flip_vertical),
                BitmapStickerIcon.LEFT_BOTTOM)
        flipVerticalIcon.setIconEvent(FlipVerticalIconEvent())

        val icons = listOf(stickerIcon, zoomIcon, flipIcon, flipVerticalIcon)

        mTextStickerView.setIcons(icons)

        // Editing stays unlocked here. SaveTask locks the view before it captures the screen.
        mTextStickerView.isLocked = false
        mTextStickerView.isConstrained = true

        // mTextSticker gets a transparent background, black centered text and sizes itself to that
        // text, but nothing in this class adds it to mTextStickerView.
        mTextSticker = TextSticker(this)
        mTextSticker.setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background)!!)
        mTextSticker.setText("Hello, world!")
        mTextSticker.setTextColor(Color.BLACK)
        mTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        mTextSticker.resizeText()
        mTextStickerView.setOnStickerListener(object : TextStickerView.OnStickerListener {

            override fun onStickerAdded(sticker: Sticker) {

            }

            // Closes the other panels, opens the text tools and clears every bitmap sticker's
            // border so only one selection is shown. Then it loads the tapped text sticker's size
            // and shadow into the sliders.
            override fun onStickerClicked(sticker: Sticker) {

                hideAll()
                openView(mLlTextTools)

                run {
                    if (mFlSticker.childCount > 0) {
                        for (i in 0 until mFlSticker.childCount) {
                            val imageView = mFlSticker.getChildAt(i) as NewStickerView
                            imageView.setBorderVisibility(false)
                        }
                    }
                }

                if (mTextStickerView.currentSticker is TextSticker) {

                    // Setting progress fires onProgressChanged when the value changes, and that
                    // writes the value back to the sticker: a text size of 48.7 becomes progress
                    // 48 and then size 48.
                    mSbSizeText.progress =
                            (mTextStickerView.currentSticker as TextSticker).textSize.toInt()
                    mSbShadowText.progress =
                            ((mTextStickerView.currentSticker as TextSticker).shadowRadius * 8)

                }
            }

            // Deleting a text sticker closes every panel, the text tools included.
            override fun onStickerDeleted(sticker: Sticker) {

                hideAll()

            }

            // Repeats the click handling so the panels and sliders match the sticker after it has
            // been moved.
            override fun onStickerDragFinished(sticker: Sticker) {

                hideAll()
                openView(mLlTextTools)

                run {
                    if (mFlSticker.childCount > 0) {
                        for (i in 0 until mFlSticker.childCount) {
                            val imageView = mFlSticker.getChildAt(i) as NewStickerView
                            imageView.setBorderVisibility(false)
                        }
                    }
                }

                if (mTextStickerView.currentSticker is TextSticker) {

                    mSbSizeText.progress =
                            (mTextStickerView.currentSticker as TextSticker).textSize.toInt()
                    mSbShadowText.progress =
                            ((mTextStickerView.currentSticker as TextSticker).shadowRadius * 8)

                }

            }

            // Opens the text dialog prefilled with the selected sticker's text. OK replaces that
            // text and resizes the sticker to fit it, and both buttons close the dialog and the
            // keyboard.
            override fun onStickerDoubleTapped(stickker: Sticker) {

                if (mTextStickerView.currentSticker is TextSticker) {
                    val dialog = Dialog(this@CollageActivity)
                    dialog.setContentView(R.layout.dialog_textsticker)
                    val tempText = (mTextStickerView
                        .currentSticker as TextSticker).text!!
                    val editText = dialog.findViewById<EditText>(R.id.dialogEditText)
                    val okBT = dialog.findViewById<TextView>(R.id.dialog_ok)
                    val cancelBT = dialog.findViewById<TextView>(R.id.dialog_cancel)
                    editText.setText(tempText)
                    editText.requestFocus()
                    okBT.setOnClickListener {
                        mTextSticker = TextSticker(applicationContext)
                        val s = editText.text.toString()
                        (mTextStickerView.currentSticker as TextSticker).setText("$s")
                        (mTextStickerView.currentSticker as TextSticker).resizeText()
                        mTextStickerView.invalidate()
                        dialog.cancel()
                        closeKeyboard()
                    }

                    cancelBT.setOnClickListener {
                        dialog.cancel()
                        closeKeyboard()
                    }
                    dialog.show()
                    showKeyboard()

                }

            }

            override fun onStickerFlipped(sticker: Sticker) {

            }

            override fun onStickerTouchedDown(sticker: Sticker) {

            }

            override fun onStickerZoomFinished(sticker: Sticker) {

            }

            // Only redraws when the selected sticker is a TextSticker. The panels are left as they
            // are.
            override fun onStickerNotClicked() {

                if (mTextStickerView.currentSticker is TextSticker) {

                    mTextStickerView.invalidate()

                }

            }

        })

    }

    /**
     * Fetches the JSON for refCode and passes it to parseJson. A failed fetch only logs and
     * dismisses the progress dialog, so the lists keep their earlier contents.
     */
    private fun getJsonObject(refCode: Int) {
        GetJsonObject(refCode, object : GetJsonObject.OnJsonResponseListener {
            override fun onFetched(response: JSONObject, refCode: Int) {
                parseJson(response, refCode)
                Log.e("loaded", "" + refCode)
            }

            override fun onError(errorMsg: String?) {
                Log.e("failed", "" + refCode)
                if (mProgressDialog.isShowing) {
                    mProgressDialog.dismiss()
                }
            }
        })
    }

    /**
     * The category request code selects the category parser, and every other code is taken as one
     * category's item list. For example, 1142 parses the categories, then fetches the first
     * category's refcode, and that response takes the else branch.
     */
    private fun parseJson(response: JSONObject, refCode: Int) {

        if(refCode==REF_CODE_BG_CATEGORY) {

            ParseNewBgCategory(response, object : ParseNewBgCategory.OnJsonParsingListener {

                override fun onFinished(list: List<BgCategoryPojo>) {
                    // adCollageCallBack checks the size of this list before opening the background
                    // panel. If the parse yields nothing, the list stays empty and the background
                    // tab shows the internet toast.
                    mListBgCategory = list as MutableList<BgCategoryPojo>
                    if (mListBgCategory.isNotEmpty()) {
                        // Fetches the first category's items at once so the grid is filled before
                        // the panel is first opened. refcode is kept as a string, and a
                        // non-numeric value throws here.
                        getJsonObject(mListBgCategory[0].refcode.toInt())
                        mRvBgCategoryAdapter = RvBgCategoryAdapter(mListBgCategory,
                            layoutInflater, this@CollageActivity,
                            RvBgCategoryAdapter.bgCategoryOnclicklistener { refcode ->

                                if (!mProgressDialog.isShowing) {

                                    // The dialog is dismissed when the sub-category fetch or parse
                                    // finishes or fails.
                                    mProgressDialog.show()
                                    mProgressDialog.setMessage("Loading")

                                }

                                // Every category tap starts a new fetch, and the progress dialog
                                // is shown only if it is not already up.
                                getJsonObject(refcode)

                            })
                        mRvBgCategory.adapter = mRvBgCategoryAdapter
                        mRvBgCategoryAdapter.notifyDataSetChanged()
                    }
                }

                override fun onFailed(errorMsg: String) {

                    Log.e("failed", "" + refCode)

                    if (mProgressDialog.isShowing) {

                        mProgressDialog.dismiss()

                    }

                }

            })

        } else {

            ParseNewBgSubCategory(response, object : ParseNewBgSubCategory.OnJsonParsingListener{

                // Each response replaces the list, the adapter and the layout manager. The dialog
                // is dismissed even when the list is empty, and in that case the grid keeps its
                // previous items.
                override fun onFinished(list: List<BgSubCategoryPojo>) {
                    mListBgSubCategory = list
                    if (mListBgSubCategory.isNotEmpty()) {
                        mRvBgSubCategoryAdapter = RvBgSubCategoryAdapter(mListBgSubCategory, layoutInflater,
                            measuredWidth, this@CollageActivity,
                            RvBgSubCategoryAdapter.bgOnClickListener { serverBg ->
                                if (serverBg != null) {
                                    setBackground(serverBg)
                                }
                            })
                        mRvBgSubCategory.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                        mRvBgSubCategory.adapter = mRvBgSubCategoryAdapter
                        mRvBgSubCategoryAdapter.notifyDataSetChanged()
                    }

                    if (mProgressDialog.isShowing) {
                        mProgressDialog.dismiss()
                    }
                    Log.e("finished", "" + refCode)
                }

                override fun onFailed(errorMsg: String) {

                    Log.e("failed", "" + refCode)

                    if (mProgressDialog.isShowing) {

                        mProgressDialog.dismiss()

                    }

                }

            })

        }

    }

    /**
     * Closes the panel at once and loads the URL into a target. When the image arrives, the main
     * area is resized to it, and a failed load leaves the current background in place.
     */
    private fun setBackground(serverBg: String) {

        closeView(mLlServerBg)

        // Held in a field: Picasso keeps its target only weakly.
        bgTarget = object : Target {

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    if (bitmap != null) {
                        setLayoutParamsForFlSave(bitmap)
                    }
                }

                override fun onBitmapFailed(errorDrawable: Drawable?) {

                }

            }
        Picasso.with(this).load(serverBg).into(bgTarget!!)

    }

    /**
     * The two sticker lists and the text tools slide down with an animation, while the hide button
     * and the sticker bar just disappear.
     */
    private fun hideAll() {
        closeView(mRvSticker)
        closeView(mRvSubSticker)
        closeView(mLlTextTools)
        mIbHide.setVisibility(View.GONE)
        mLlStickerBar.setVisibility(View.GONE)
    }

    /**
     * Acts only on a GONE view, so a repeated call does not replay the animation. An INVISIBLE
     * view is left as it is.
     */
    private fun openView(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    /**
     * Acts only on a VISIBLE view, so calling it for a panel that is already closed does nothing.
     */
    internal fun closeView(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }

    /**
     * toggleSoftInput with HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown
     * explicitly.
     */
    private fun closeKeyboard() {
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
    }

    /**
     * SHOW_FORCED makes the keyboard stay open until it is hidden explicitly, which is why every
     * dialog button calls closeKeyboard.
     */
    private fun showKeyboard() {
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Closes every panel, then returns the previous toolbar entry to 0.8 scale with no background
     * and the unfocused color. It then highlights the new entry and animates it to 0.9. The
     * parameters shadow the fields of the same names, so this. marks the stored previous entry.
     * Tapping the same entry twice resets it and highlights it again.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun changeClickedImageColor(
            mLlPrev: LinearLayout,
            mIvPrev: ImageView,
            mTvPrev: TextView
    ) {
        hideAll()

        if (this.mIvPrev != null) {

            this.mIvPrev!!.setBackgroundResource(0)
            this.mIvPrev!!.scaleX = 0.8f
            this.mIvPrev!!.scaleY = 0.8f

        }

        if (this.mTvPrev != null) {

            this.mTvPrev!!.scaleX = 0.8f
            this.mTvPrev!!.scaleY = 0.8f

        }

        if (this.mIvPrev != null) {

            this.mIvPrev!!.setColorFilter(mDeFocusedColor)

        }

        if (this.mTvPrev != null) {

            this.mTvPrev!!.setTextColor(mDeFocusedColor)

        }

        mIvPrev.setBackgroundResource(R.drawable.focused_bg)
        mIvPrev.setColorFilter(mFocusedColor)
        mTvPrev.setTextColor(mTextFocusedColor)
        mIvPrev.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        mTvPrev.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        this.mLlPrev = mLlPrev
        this.mIvPrev = mIvPrev
        this.mTvPrev = mTvPrev
    }

    /**
     * Empty input adds nothing. Otherwise a new white, centered text sticker with a transparent
     * background is added, and resizeText runs after setText so the sticker's bounds fit the text.
     */
    private fun addText() {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_textsticker)
        val editText = dialog.findViewById<EditText>(R.id.dialogEditText)
        val okBT = dialog.findViewById<TextView>(R.id.dialog_ok)
        val cancelBT = dialog.findViewById<TextView>(R.id.dialog_cancel)

        editText.requestFocus()
        okBT.setOnClickListener {
            if (editText.text.isNotEmpty()) {
                val s = editText.text.toString()
                val textSticker = TextSticker(this@CollageActivity)
                textSticker.setText(s)
                textSticker.setDrawable(
                    ContextCompat.getDrawable(
                        this@CollageActivity,
                        R.drawable.sticker_transparent_background
                    )!!
                )
                textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                textSticker.resizeText()
                textSticker.setTextColor(
                    ContextCompat.getColor(
                        this@CollageActivity,
                        R.color.white
                    )
                )
                mTextStickerView.addSticker(textSticker)
                showToast("Double tap text to edit text")
            }
            closeKeyboard()
            dialog.cancel()
        }

        cancelBT.setOnClickListener {
            closeKeyboard()
            dialog.cancel()
        }
        dialog.show()
        showKeyboard()

    }

    /**
     * Clears the static STKMODE flag, detaches the text adapters and dismisses the progress
     * dialog, since a dialog still showing when the activity is destroyed leaks its window.
     */
    override fun onDestroy() {
        EraseCropActivity.STKMODE = false
        mRvColorText.adapter = null
        mRvFontText.adapter = null

        if (mProgressDialog.isShowing) {

            mProgressDialog.dismiss()

        }

        super.onDestroy()

    }

    /**
     * One swatch per entry of mColorArray. pos is the selected index, -1 for none, and a full
     * rebind after each tap moves the selected border.
     */
    inner class RvTextColorAdapter : RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>() {
        private var pos = -1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                layoutInflater.inflate(
                    R.layout.item_rv_color,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // Any exception while binding is printed, and the swatch is left partly bound.
            try {

                holder.itemIv.setImageResource(
                    mColorArray[holder.adapterPosition]
                )
                holder.itemIv.setOnClickListener{

                        // adapterPosition is -1 while an item is being removed or rebound, so this
                        // check keeps -1 from being used as an index.
                        if(holder.adapterPosition>=0) {
                            val i = holder.adapterPosition
                            if (i >= 0) {
                                // pos is set before the sticker check, so the border moves to the
                                // tapped swatch even when only the toast appears.
                                pos = i
                                if (mTextStickerView.currentSticker is TextSticker) {
                                    (mTextStickerView.currentSticker as TextSticker)
                                        .setTextColor(
                                            ContextCompat.getColor(
                                                this@CollageActivity,
                                                mColorArray[i]
                                            )
                                        )
                                    mTextStickerView.invalidate()
                                } else {
                                    showToast("please add text sticker")
                                }
                                notifyDataSetChanged()
                            }
                        }

                }
                if(holder.adapterPosition >= 0) {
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

        override fun getItemCount(): Int {
            return mColorArray.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val itemIv: ImageView = itemView.findViewById(R.id.item_iv_color)

        }
    }

    /**
     * One row per font name, each showing sample text in its own typeface. pos marks the font last
     * applied and is used to color that row blue and the others white.
     */
    inner class RvFontAdapter : RecyclerView.Adapter<RvFontAdapter.ViewHolder>() {
        private var pos = -1
        override fun getItemCount(): Int {
            return mFontProvider.fontNames.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                layoutInflater.inflate(
                    R.layout.item_rv_font,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {

                val fontName = mFontProvider.fontNames[holder.adapterPosition]


                holder.itemTv.typeface = mFontProvider.getTypeface(fontName)
                holder.itemTv.text = getString(R.string.text_font)
                holder.itemTv.setOnClickListener{
                        val i = holder.adapterPosition
                        if (i >= 0) {
                            if (mTextStickerView.currentSticker is TextSticker) {
                                // A font name such as X is loaded from the assets root as X.ttf,
                                // and resizeText then refits the sticker to the new typeface's
                                // metrics.
                                val path =
                                    mFontProvider.fontNames[holder.adapterPosition] + ".ttf"
                                val font = Typeface.createFromAsset(
                                    assets,
                                    path
                                )
                                (mTextStickerView.currentSticker as TextSticker)
                                    .setTypeface(font)
                                (mTextStickerView.currentSticker as TextSticker)
                                    .resizeText()
                                mTextStickerView.invalidate()
                                // Unlike the color adapter, the selection moves only when a text
                                // sticker actually received the font.
                                pos = holder.adapterPosition
                                notifyDataSetChanged()
                            } else {
                                showToast("please add text sticker")
                            }
                        }
                    }
                if(holder.adapterPosition>=0) {
                    holder.itemTv.setTextColor(
                        if (pos != holder.adapterPosition) mWhiteColor!!
                        else mBlueColor!!
                    )
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val itemTv: TextView = itemView.findViewById(R.id.item_tv_font)

        }
    }

    /**
     * Sizes mRlMain to the screen width at the bitmap's aspect ratio and centers it. The scaled
     * copy is used only for its size, and the ImageView shows the original bitmap. With a 1080 px
     * screen, a 1600x1200 image gives 1080x810, a 1200x1600 image gives 1080x1440, and a square
     * image gives 1080x1080. A null bitmap changes nothing.
     */
    private fun setLayoutParamsForFlSave(bitmap: Bitmap?) {

        if (bitmap != null) {
            val scaledBitmap: Bitmap
            if (bitmap.width > bitmap.height) {
                val ratio = bitmap.width.toFloat() / bitmap.height
                scaledBitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        mScreenWidth,
                        (mScreenWidth / ratio).toInt(),
                        false
                )
            } else if (bitmap.height > bitmap.width) {
                val ratio = bitmap.height.toFloat() / bitmap.width
                scaledBitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        mScreenWidth,
                        (mScreenWidth * ratio).toInt(),
                        false
                )
            } else {
                scaledBitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        mScreenWidth,
                        mScreenWidth,
                        false
                )
            }
            val rlParams = RelativeLayout.LayoutParams(
                    scaledBitmap.width, scaledBitmap.height)
            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            mRlMain.layoutParams = rlParams
            mIvMain.setImageBitmap(bitmap)
        }
    }

    /**
     * Binds every view and loads the slide animations and the colors. It also starts each list
     * empty, so the adapters report zero items until the fetches fill them.
     */
    private fun setIds() {

        mRlMain = findViewById(R.id.rl_main_collage)
        mIvMain = findViewById(R.id.iv_main_collage)
        mRvSticker = findViewById(R.id.rv_sticker)
        mRvSubSticker = findViewById(R.id.rv_sub_sticker)
        mLlBg = findViewById(R.id.ll_bg)
        mIvBg = findViewById(R.id.iv_bg)
        mTvBg = findViewById(R.id.tv_bg)
        mLlGallery = findViewById(R.id.ll_gallery)
        mIvGallery = findViewById(R.id.iv_gallery)
        mTvGallery = findViewById(R.id.tv_gallery)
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
        mBottomDown =
                AnimationUtils.loadAnimation(this, R.anim.bottom_down)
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
        mStickerList = ArrayList()
        mOverlayList = ArrayList()
        mStickerSubList = ArrayList()
        mListBgCategory = ArrayList()
        mListBgSubCategory = ArrayList()

    }

    /**
     * One thumbnail per sub-sticker URL. A tap loads the full image again into a new
     * CollageStickerTarget.
     */
    inner class RvSubStickerAdapter : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                    layoutInflater.inflate(
                    R.layout.item_substicker,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if(holder.adapterPosition>=0) {
                    // The network check runs at bind time. Offline, each bind shows a toast and
                    // leaves the item with no image and no click listener.
                    if (myUtils.isNetworkAvailable()) {
                        Picasso.with(this@CollageActivity)
                            .load(mStickerSubList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemimg)
                        holder.itemimg.setOnClickListener{
                                // Held in a field: Picasso keeps its target only weakly.
                                stickerTarget = CollageStickerTarget(this@CollageActivity)
                                Picasso.with(this@CollageActivity)
                                    .load(mStickerSubList[holder.adapterPosition].image)
                                    .placeholder(R.drawable.image_loading_portrait).into(stickerTarget!!)
                            }
                    } else {
                        showToast(getString(R.string.enable_internet))
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mStickerSubList.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemimg: ImageView = itemView.findViewById(R.id.item_simg)

        }
    }

    /**
     * Shows categories from mStickerList or mOverlayList, depending on mStickerMode. A tap stores
     * that category's id and fetches its items. The item count also depends on the mode, so the
     * caller rebinds after switching it.
     */
    inner class RvStickerAdapter :
            RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                    layoutInflater.inflate(
                    R.layout.item_sticker,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if(holder.adapterPosition>=0) {
                    if (mStickerMode) {

                        Picasso.with(this@CollageActivity)
                            .load(mStickerList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text = mStickerList[holder.adapterPosition].name

                    } else {

                        Picasso.with(this@CollageActivity)
                            .load(mOverlayList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text = mOverlayList[holder.adapterPosition].name
                    }

                    holder.itemIv.setOnClickListener{
                            if (myUtils.isNetworkAvailable()) {
                                // Reads the mode when the user taps, so it picks from whichever
                                // list the item was bound from.
                                mSRefCode =
                                    if (mStickerMode) mStickerList[holder.adapterPosition].refcode.toInt() else mOverlayList[holder.adapterPosition].refcode.toInt()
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

        override fun getItemCount(): Int {
            return if (mStickerMode) mStickerList.size else mOverlayList.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemIv: ImageView = itemView.findViewById(R.id.iv_sticker_item)
            var itemTv: TextView = itemView.findViewById(R.id.tv_sticker_item)
        }
    }

    /**
     * Clears the list, then builds full URLs by putting the imageUrl base, with one host name
     * replaced by another, in front of each entry's image field. The mode at the time the response
     * arrives picks the stickers or the overlays array. An entry without an image is still added
     * with an unset image. On success the category list is swapped for the item list. A
     * JSONException leaves the cleared list and the panels unchanged.
     */
    private fun jsonReqSubStickers(response: JSONObject) {
        mStickerSubList.clear()
        try {
            val subStickerList: JSONArray
            val url: String? = response
                    .getString("imageUrl").replace("old-host.example",
                            "new-host.example")
            subStickerList = if (mStickerMode) {
                response.getJSONArray("stickers")
            } else {
                response.getJSONArray("overlays")
            }
            for (i in 0 until subStickerList.length()) {
                val stickers = StickerSubPOJO()
                val jsonObject =
                        subStickerList.getJSONObject(i)
                if (jsonObject.has("image")) {
                    // Plain string concatenation, so the base must already end with the path
                    // separator.
                    stickers.image = url + jsonObject.getString("image")
                }
                mStickerSubList.add(stickers)
            }
            // Swaps the category list for the item list and shows the hide button, which the user
            // can use to close both.
            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.setVisibility(View.VISIBLE)
            mRvSubStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Appends each category's image URL, name and id to mStickerList without clearing it first. A
     * missing key leaves that field at its default, and the entry is still added.
     */
    private fun jsonReqStickers(response: JSONObject) {
        try {
            val stickerList: JSONArray
            val url = response
                    .getString("imageUrl").replace("old-host.example",
                            "new-host.example")
            stickerList = response.getJSONArray("categories")
            for (i in 0 until stickerList.length()) {
                val stickers = StickerPOJO()
                val jsonObject =
                        stickerList.getJSONObject(i)
                if (jsonObject.has("image")) {
                    stickers.image = url + jsonObject.getString("image")
                }
                if (jsonObject.has("name")) {
                    stickers.name = jsonObject.getString("name")
                }
                if (jsonObject.has("id")) {
                    stickers.refcode = jsonObject.getString("id")
                }
                mStickerList.add(stickers)
            }
            // The tab may already be open when the list arrives.
            mRvStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps the bitmap in a new sticker view, makes it the current sticker and puts it on top as
     * the last child. Its options callback shows the sticker bar, hides the text tools and leaves
     * only this sticker's border visible.
     */
    internal fun addSticker(bitmap: Bitmap) {
        val imageView = NewStickerView(this)
        imageView.setBitmap(bitmap)
        imageView.setListener(object : NewStickerView.OpenOptionsListener {
            override fun onOpenOptions(v: NewStickerView?) {
                mLlStickerBar.visibility = View.VISIBLE
                // v becomes the target of erase, flip and paint, while the border is set on the
                // view this listener was created for.
                mStickerView = v!!
                mLlTextTools.visibility = View.GONE
                if (mFlSticker.childCount > 0) {
                    for (i in 0 until mFlSticker.childCount) {
                        (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
                    }
                }
                imageView.setBorderVisibility(true)
                mLlStickerBar.visibility = View.VISIBLE
            }
        })
        mStickerView = imageView
        mFlSticker.addView(imageView)
    }

    /**
     * Applies the same two-thirds scaling as the picker callback. Paths that do not decode are
     * skipped without any message.
     */
    private fun addImages(imagesUrl: ArrayList<String>) {
        val size = imagesUrl.size
        for (n in 0 until size) {
            var bitmap = BitmapFactory.decodeFile(imagesUrl[n])

            if(bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    bitmap.width * 2 / 3,
                    bitmap.height * 2 / 3,
                    false
                )

                addSticker(bitmap)
            }
        }
    }

    /**
     * Goes through adCollageCallBack as case 5, which launches the picker directly without
     * checking any permission.
     */
    private fun openGallery() {

        adType = 5
        adCollageCallBack()

    }

    private fun requestForPermissions(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    /**
     * Returns false at the first permission not granted. An empty array returns true.
     */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                            this,
                            permission
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * The listener passes the fetched object to the overlay parser, which fills mOverlayList.
     */
    private fun loadOverlays() {

        JsonFetching(this, OVERLAYREFCODE, object : JsonListener {override fun onJsonFetched(stickerJson: JSONObject?) { jsonReqOverlays(stickerJson!!)}})

    }

    /**
     * The sticker category request, parsed by jsonReqStickers into mStickerList.
     */
    private fun loadStickers() {

        JsonFetching(this, STICKERREFCODE, object : JsonListener {override fun onJsonFetched(stickerJson: JSONObject?) { jsonReqStickers(stickerJson!!)}})

    }

    /**
     * Builds the overlay list from the categories array the same way jsonReqStickers does,
     * appending to mOverlayList. It then rebinds the shared adapter, which shows these items only
     * while mStickerMode is false.
     */
    private fun jsonReqOverlays(response: JSONObject) {
        try {
            val overlayList: JSONArray
            val url = response
                    .getString("imageUrl").replace("old-host.example",
                            "new-host.example")
            overlayList = response.getJSONArray("categories")
            for (i in 0 until overlayList.length()) {
                val stickers = StickerPOJO()
                val jsonObject =
                        overlayList.getJSONObject(i)
                if (jsonObject.has("image")) {
                    stickers.image = url + jsonObject.getString("image")
                }
                if (jsonObject.has("name")) {
                    stickers.name = jsonObject.getString("name")
                }
                if (jsonObject.has("id")) {
                    stickers.refcode = jsonObject.getString("id")
                }
                mOverlayList.add(stickers)
            }
            // The tab may already be open when the list arrives.
            mRvStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * mSRefCode must be set before this call. The response is parsed with whatever mStickerMode
     * holds when it arrives.
     */
    private fun loadSubStickers() {

        JsonFetching(this, mSRefCode, object : JsonListener {override fun onJsonFetched(stickerJson: JSONObject?) { jsonReqSubStickers(stickerJson!!)}})

    }

    /**
     * Case 1 needs both network and a loaded category list. Cases 2 and 3 set mStickerMode before
     * the rebind so the shared adapter switches lists. Case 4 starts SaveTask only from the
     * interstitial's callback. Case 5 launches the picker with a fresh config.
     */
    private fun adCollageCallBack() {

        when (adType) {

            1 -> {

                if (myUtils.isNetworkAvailable() && mListBgCategory.size > 0) {

                    changeClickedImageColor(mLlBg, mIvBg, mTvBg)
                    openView(mLlServerBg)

                } else {

                    showToast(getString(R.string.enable_internet))

                }

            }

            2 -> {

                if (myUtils.isNetworkAvailable()) {

                    mStickerMode = true
                    changeClickedImageColor(mLlSticker, mIvSticker, mTvSticker)
                    mIbHide.setVisibility(View.VISIBLE)
                    openView(mRvSticker)
                    mRvStickerAdapter.notifyDataSetChanged()

                } else {

                    showToast(getString(R.string.enable_internet))

                }

            }

            3 -> {

                if (myUtils.isNetworkAvailable()) {

                    mStickerMode = false
                    changeClickedImageColor(mLlOverlay, mIvOverlay, mTvOverlay)
                    mIbHide.setVisibility(View.VISIBLE)
                    openView(mRvSticker)
                    mRvStickerAdapter.notifyDataSetChanged()

                } else {

                    showToast(getString(R.string.enable_internet))

                }

            }

            4 -> {

                // Saving starts only when the callback passed to showInterstitial runs.
                showInterstitial(this,getString(R.string.ad_mob_sticker_full)) { SaveTask().execute() }

            }

            5 -> {

                 imagePickerLauncher.launch(createConfig())

            }

            else -> {

                println("Fallback")

            }

        }

    }

    /**
     * A short toast in this activity's context.
     */
    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Captures mRlMain on the main thread in onPreExecute, writes the file on a background thread,
     * then opens BorderEffectActivity and finishes this one. The file name is fixed, so each save
     * overwrites the last one.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Void?, Void?, Void?>() {

        private var image: Bitmap? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.show()
            hideAll()
            // Locks the text stickers and hides the panels and every sticker border so they do not
            // appear in the captured bitmap.
            mTextStickerView.isLocked = true
            var i = 0
            while (i < mFlSticker.childCount) {
                val view = mFlSticker.getChildAt(i) as NewStickerView
                view.setBorderVisibility(false)
                i++
            }
            // The view is drawn to a bitmap here, on the main thread, because views must not be
            // drawn from the background thread.
            image = myUtils.loadBitmapFromView(mRlMain)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // If the capture returned null, nothing is written, but onPostExecute still moves on
            // to the next screen.
            if(image!=null) {
                myUtils.saveImageToInternalStorage(image!!, "myImage")
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            mProgressDialog.dismiss()
            startActivity(
                Intent(this@CollageActivity, BorderEffectActivity::class.java)
            )
            finish()
        }
    }

    /**
     * Codes 1 to 3 match activity and permission results to their requests. 201, 270 and 1142 are
     * the request codes passed to the sticker, overlay and background category fetches.
     */
    companion object {
        private const val PAINTREQCODE = 1
        private const val ERASEREQCODE = 2
        private const val REQUEST_CODE_READ_PERMISSION = 3
        private const val STICKERREFCODE = 201
        private const val OVERLAYREFCODE = 270
        private const val REF_CODE_BG_CATEGORY = 1142
    }

}
