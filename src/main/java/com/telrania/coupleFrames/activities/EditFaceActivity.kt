package com.telrania.coupleFrames.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView

import b3.m_2

import com.TextSticker.TextStickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.adapters.RvFrameAdapter
import com.telrania.coupleFrames.admobAds.showInterstitial
import com.telrania.coupleFrames.pojos.StickerPOJO
import com.telrania.coupleFrames.pojos.StickerSubPOJO
import com.telrania.coupleFrames.utils.MyProgressDialog
import com.telrania.coupleFrames.utils.MyUtils
import com.telrania.coupleFrames.view.NewStickerView
import com.telrania.coupleFrames.view.TouchImageView
import com.esafirm.imagepicker.model.Image
import com.squareup.picasso.Picasso

import i0.a_2

import java.io.File

import v2.g_2
import v2.k_2

class EditFaceActivity : ComponentActivity() {

    /**
     * Request codes for startActivityForResult. Each value must stay distinct so returned results
     * can be told apart.
     */
    companion object {
        private const val CROPREQCODE = 4
        private const val ERASEREQCODE = 2
        private const val OVERLAYREFCODE = 270
        private const val PAINTREQCODE = 1
        private const val REQUEST_CODE_READ_PERMISSION = 3
        private const val STICKERREFCODE = 201
    }

    /**
     * True when a tap on a sticker sheet spreads its pieces into StkViews. False (overlay mode)
     * adds the whole tapped image as one NewStickerView.
     */
    private var mStickerMode = true
    private var mIv1Mode = true
    private var mTv1Mode = true
    /**
     * View ids given to StkViews by sub-sticker index. The index runs 0..7, so a sub-sticker list
     * longer than 8 throws ArrayIndexOutOfBoundsException, which the surrounding catch swallows.
     */
    private val mIds = arrayOf(1, 2, 3, 5, 6, 7, 9, 10)
    private lateinit var myUtils: MyUtils
    private var adType: Int = 0
    private var mRlMain: RelativeLayout? = null
    private var mRlFrame: RelativeLayout? = null
    private var mRlTemp: RelativeLayout? = null
    private var mRlTemp1: RelativeLayout? = null
    private var mRlImage: RelativeLayout? = null
    private var mTvSave: TextView? = null
    private var mIv1: ImageView? = null
    private var mIv2: ImageView? = null
    private var mTv1: TouchImageView? = null
    private var mTv2: TouchImageView? = null
    private var mBlackColor: Int? = null
    private var mWhiteColor: Int? = null
    private var scaleX: Float = 0.toFloat()
    private var scaleY: Float = 0.toFloat()
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    private val mFaceSuitArray = intArrayOf(R.drawable.image_frame_face_suit_01, R.drawable.image_frame_face_suit_02,
            R.drawable.image_frame_face_suit_03, R.drawable.image_frame_face_suit_04, R.drawable.image_frame_face_suit_05,
            R.drawable.image_frame_face_suit_06, R.drawable.image_frame_face_suit_07, R.drawable.image_frame_face_suit_08,
            R.drawable.image_frame_face_suit_09, R.drawable.image_frame_face_suit_10, R.drawable.image_frame_face_suit_11,
            R.drawable.image_frame_face_suit_12, R.drawable.image_frame_face_suit_13, R.drawable.image_frame_face_suit_14)
    private val mLayoutArray = intArrayOf(R.layout.layout_face_suit_01, R.layout.layout_face_suit_02,
            R.layout.layout_face_suit_03, R.layout.layout_face_suit_04, R.layout.layout_face_suit_05, R.layout.layout_face_suit_06, R.layout.layout_face_suit_07,
            R.layout.layout_face_suit_08, R.layout.layout_face_suit_09, R.layout.layout_face_suit_10, R.layout.layout_face_suit_11, R.layout.layout_face_suit_12,
            R.layout.layout_face_suit_13, R.layout.layout_face_suit_14)

    private var mFaceSuitArrayBitmap = ArrayList<Any>()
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
    private var mBitmap1: Bitmap? = null
    private var mBitmap2: Bitmap? = null

    private lateinit var mTextStickerView: TextStickerView
    private var mTextSticker: k_2? = null

    internal val images = ArrayList<Image>()

    private var suitImage: ImageView? = null

    internal lateinit var mRvSticker: RecyclerView
    internal var mRvSubSticker: RecyclerView? = null
    internal lateinit var mIbHide: ImageButton

    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private var mRvSubStickerAdapter: RvSubStickerAdapter? = null
    private var mStickerList: ArrayList<StickerPOJO>? = null
    private var mOverlayList: ArrayList<StickerPOJO>? = null
    private var mStickerSubList: ArrayList<StickerSubPOJO>? = null

    private var mProgressDialog: MyProgressDialog? = null

    private var mBlueColor: Int? = null
    private var mFontProvider: g_2? = null

    // Footer Elements
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mTvSticker: TextView
    private lateinit var mIvSticker: ImageView
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mTvOverlay: TextView
    private lateinit var mIvOverlay: ImageView
    private var mLlZoom: LinearLayout? = null
    private var mTvZoom: TextView? = null
    private var mIvZoom: ImageView? = null
    private var mLlFlip: LinearLayout? = null
    private var mTvFlip: TextView? = null
    private var mIvFlip: ImageView? = null
    private var mLlAdjust: LinearLayout? = null
    private var mTvAdjust: TextView? = null
    private var mIvAdjust: ImageView? = null
    private var mLlText: LinearLayout? = null
    private var mTvText: TextView? = null
    private var mIvText: ImageView? = null
    private var mLlRotate: LinearLayout? = null
    private var mTvRotate: TextView? = null
    private var mIvRotate: ImageView? = null
    private var mLlReset: LinearLayout? = null
    private var mTvReset: TextView? = null
    private var mIvReset: ImageView? = null
    private var mLlSave: LinearLayout? = null
    private var mIvSave: ImageView? = null
    private var mLlSwap: LinearLayout? = null
    private var mTvSwap: TextView? = null
    private var mIvSwap: ImageView? = null
    private var mLlPrev: LinearLayout? = null
    private var mTvPrev: TextView? = null
    private var mIvPrev: ImageView? = null
    private var mLlPrev2: LinearLayout? = null
    private var mTvPrev2: TextView? = null
    private var mIvPrev2: ImageView? = null
    private var mLlFrame: LinearLayout? = null
    private var mTvFrame: TextView? = null
    private var mIvFrame: ImageView? = null

    // body elements
    private var mRvFrame: RecyclerView? = null
    private var mRvFrameAdapter: RvFrameAdapter? = null

    // Text properties
    private lateinit var mLlTextTools: LinearLayout
    private var mRvFontText: RecyclerView? = null
    private var mRvColorText: RecyclerView? = null
    private var mSbOpcaityText: SeekBar? = null
    private var mSbShadowText: SeekBar? = null
    private var mSbSizeText: SeekBar? = null
    private var mIvCloseText: ImageView? = null
    private var mIvAddText: ImageView? = null
    private var mIvBoldText: ImageView? = null
    private var mSbRotate: SeekBar? = null
    private var mIvItalicText: ImageView? = null
    private var mIvUnderlineText: ImageView? = null

    // Sticker Properties
    private lateinit var mFlSticker: FrameLayout
    private var mLlStickerErase: LinearLayout? = null
    private var mLlStickerFlip: LinearLayout? = null
    private var mLlStickerPaint: LinearLayout? = null
    private var mLlStickerDelete: LinearLayout? = null
    private lateinit var mLlStickerBar: LinearLayout
    private var mStickerView: NewStickerView? = null
    /**
     * Above 1, StkViews are built with the extra true flag. Action 4 of adEditFaceCallBack sets it
     * to 2 before opening the picker.
     */
    private var mCount: Int = 0
    private var mLlAdjustBar: LinearLayout? = null
    private var mSbZoom: SeekBar? = null
    private var mIvMain: ImageView? = null
    // endregion

    // region Variables
    private var mFocusedColor: Int = 0
    private var mTextFocusedColor: Int = 0
    private var mDeFocusedColor: Int = 0

    private var mBottomUp: Animation? = null
    private var mBottomDown: Animation? = null
    /**
     * Each selected image is decoded once as a check, then sent to FreeCropActivity. Selecting
     * several images starts the crop screen once per readable image, all with CROPREQCODE.
     */
    private val imagePickerLauncher = m_2.f(this, null,
        onImageSelected = { selectedImages: List<Image> ->
            images.clear()
            images.addAll(selectedImages)
            for (i in images) {
                try {
                    // BitmapFactory.decodeFile returns null for an unreadable or unsupported file.
                    // That image is skipped with a toast and the loop moves on.
                    val bounds = BitmapFactory.decodeFile(i.b())
                    if (bounds == null) {
                        Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show()

                        continue
                    }
                    // These static flags are cleared before every crop launch, so earlier state
                    // from other screens does not carry into this crop.
                    MainActivity.SUITFRAMEMODE = false
                    MainActivity.SUITFACEFRAMEMODE = false
                    EraseCropActivity.STKMODE = false
                    startActivityForResult(Intent(this, FreeCropActivity::class.java)
                            .putExtra(getString(R.string.text_image_path), i.b()), CROPREQCODE)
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
     * Divisor in the scaleX/scaleY formulas. While it is 0, the float division yields Infinity and
     * the view scale becomes Infinity.
     */
    private var mSRefCode: Int = 0

    /**
     * Runs the action stored in adType: 1 opens stickers, 2 opens overlays, 3 saves after the
     * interstitial, 4 opens the image picker. Actions 1 and 2 need a network connection and only
     * show a toast without one.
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
                val adUnitId = getString(R.string.ad_mob_sticker_full)
                // SaveTask starts only from the callback passed to showInterstitial, never
                // directly.
                showInterstitial(this, adUnitId) {
                    SaveTask().execute()
                }
            }
            4 -> {
                mCount = 2
                imagePickerLauncher.a(createConfig())
            }
            else -> println("Fallback")
        }
    }

    // for sticker
    internal fun addSticker(bitmap: Bitmap) {
        // Every child of mFlSticker is cast to NewStickerView when a sticker is selected. A child
        // of any other type throws ClassCastException.
        val stickerView = NewStickerView(this)
        stickerView.setBitmap(bitmap)
        stickerView.setListener { sticker ->
            mLlStickerBar.visibility = View.VISIBLE
            mStickerView = sticker as NewStickerView
            mLlTextTools.visibility = View.GONE
            for (i in 0 until mFlSticker.childCount) {
                (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
            }
            // Borders are cleared on all children first, so only the tapped sticker shows one.
            stickerView.setBorderVisibility(true)
            mLlStickerBar.visibility = View.VISIBLE
        }

        // The newest sticker is the current selection even before it is tapped.
        mStickerView = stickerView
        mFlSticker.addView(stickerView)
    }

    /**
     * Empty input adds nothing, but both buttons always close the keyboard and the dialog. Text
     * with only spaces still counts as non-empty.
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
                val textSticker = k_2(this)
                textSticker.G(
                    mTxtString
                )

                // The !! throws if the background drawable cannot be resolved, and then no sticker
                // is added.
                val d = a_2.d(this, R.drawable.sticker_transparent_background)
                textSticker.D(
                    d!!)
                textSticker.H(
                    Layout.Alignment.ALIGN_CENTER)
                textSticker.A()
                textSticker.I(
                    a_2.b(this, R.color.white))
                mTextStickerView.a(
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
        // The keyboard is requested after show(), when the dialog's EditText already holds focus.
        showKeyboard()
    }

    /**
     * The item count comes from mStickerList, while bound images come from mRvStickerAdapter's own
     * list. Both must have the same size, or binding reads past the end.
     */
    inner class RvStickerAdapter(stickerModel: ArrayList<StickerPOJO>) : RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {
        private var cell: LayoutInflater = layoutInflater
        private var stickerList = ArrayList<StickerPOJO>()

        init {
            this.stickerList = stickerModel
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            val cell = cell.inflate(R.layout.adapter_rv_sticker, viewGroup, false)
            return ViewHolder(cell)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
            try {

                val transparentBackground = a_2.d(this@EditFaceActivity,
                    R.drawable.image_transparent)

                Glide.with(this@EditFaceActivity).load(mRvStickerAdapter!!.stickerList?.get(viewHolder.position)?.stickerName)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            // Returning false leaves Glide's default handling in place: its error
                            // placeholder on failure, and delivery into the target with the
                            // crossfade on success.
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {

                            viewHolder.mIv.setImageDrawable(resource)
                            viewHolder.mIv.setBackgroundDrawable(transparentBackground)
                            // The sticker URL is attached only after the thumbnail has loaded. A
                            // failed load leaves this keyed tag unset.
                            viewHolder.mIv.setTag(R.id.glide_tag_id, mStickerList?.get(viewHolder.position)?.mStickerUrl)
                            return false
                        }
                    }).centerCrop().transition(DrawableTransitionOptions.withCrossFade(1000)).into(viewHolder.mIv)
            } catch (ex: Resources.NotFoundException) {
                ex.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            } catch (ex: OutOfMemoryError) {

            }
        }

        override fun getItemCount(): Int {
            return mStickerList!!.size
        }

        inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var mIv: ImageView

            init {
                mIv = itemView.findViewById(R.id.iv)
                // A new MyUtils is made per tap, so the network check runs at click time.
                itemView.setOnClickListener { view ->
                    if (MyUtils().isNetworkAvailable) {
                        try {

                            if (mStickerMode) {
                                mIbHide.visibility = View.VISIBLE
                                showLoadingView()
                                // Work is posted 500 ms later on the main looper, after
                                // showLoadingView. The loading view is hidden first, before any
                                // decode that may throw.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    try {
                                        hideLoadingView()
                                        // With no picked image, the tap only shows and hides the
                                        // loading view.
                                        if (images.size > 0) {
                                            val bitmap = Picasso.get().load((view.findViewById<View>(R.id.iv) as ImageView).tag.toString()).get()
                                            var imageWidth: Float
                                            var imageHeight: Float
                                            // One StkView is made per sub-sticker entry, all cut
                                            // from the same downloaded bitmap.
                                            for (i in 0 until mRvSubStickerAdapter!!.mStickerSubList!!.size) {
                                                var stickerView: StkView
                                                if (mCount > 1) {
                                                    stickerView = StkView(this@EditFaceActivity, true, mScreenWidth, mScreenHeight)
                                                } else {
                                                    stickerView = StkView(this@EditFaceActivity, mScreenWidth, mScreenHeight)
                                                }
                                                stickerView.setCount(mCount)
                                                // The grid cell is one third of the screen width and
                                                // one third of the height less 200 px. On 1080x1920
                                                // that is 360 x 573.3.
                                                imageWidth = (mScreenWidth).toFloat() / 3f
                                                Logger.e("Robin", imageWidth.toString() + "Width")
                                                imageHeight = (mScreenHeight - 200).toFloat() / 3f
                                                Logger.e("Robin", imageHeight.toString() + "Height")
                                                stickerView.getSticker(bitmap, i, imageWidth, imageHeight)

                                                stickerView.setId(mIds[i])

                                                val params = RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                                                stickerView.layoutParams = params

                                                val drawable = a_2.d(this@EditFaceActivity, R.drawable.image_frame_stk)

                                                // layoutParams.width / bitmap width is integer
                                                // division. With width 1000, mSRefCode 3 and bitmap
                                                // 300: 333.33*100/3/100 = 111.1. A bitmap wider than
                                                // the view makes that quotient 0, and the result is
                                                // Infinity.
                                                scaleX = ((iv_main.layoutParams.width / mSRefCode.toFloat()).toFloat()
                                                        * 100 / (iv_main.layoutParams.width / bitmap.getWidth())) / 100

                                                scaleY = ((iv_main.layoutParams.height / mSRefCode.toFloat()).toFloat()
                                                        * 100 / (iv_main.layoutParams.height / bitmap.getHeight())) / 100

                                                val lp = mIv2!!.layoutParams as FrameLayout.LayoutParams
                                                lp.gravity = Gravity.CENTER
                                                mIv2!!.setImageBitmap(bitmap)
                                                mIv2!!.setLayoutParams(lp)

                                                // These sizes come from the last layout pass. The
                                                // setLayoutParams above has not been measured yet,
                                                // so a view never laid out reports 0.
                                                val mSw1 = mIv2!!.width
                                                val mSh1 = mIv2!!.height
                                                // Offset that centers mIv2 in the sticker view. A
                                                // sticker 600 wide with mSw1 400 gives x = 100, so
                                                // translationX = -100.
                                                val x = ((stickerView.width - mSw1) / 2).toFloat()
                                                val y = ((stickerView.height - mSh1) / 2).toFloat()
                                                mIv2!!.setScaleFactor(1f)
                                                mIv2!!.setMODE(3)
                                                mIv2!!.minScale = 0.2f

                                                // Equal minimum and maximum values pin mIv2 to its
                                                // current measured size.
                                                mIv2!!.setMinimumWidth(mSw1)
                                                mIv2!!.setMinimumHeight(mSh1)
                                                mIv2!!.setMaximumWidth(mSw1)
                                                mIv2!!.setMaximumHeight(mSh1)
                                                stickerView.layoutParams.width = mSw1
                                                stickerView.layoutParams.height = mSh1
                                                mIv2!!.scaleX = scaleX
                                                mIv2!!.scaleY = scaleY
                                                mIv2!!.translationX = -x
                                                mIv2!!.translationY = -y

                                                val lp1 = mIvMain!!.layoutParams as FrameLayout.LayoutParams
                                                lp1.gravity = Gravity.CENTER
                                                mIvMain!!.setLayoutParams(lp1)
                                                mIvMain!!.setScaleType(ImageView.ScaleType.CENTER_CROP)

                                                var lp2: RelativeLayout.LayoutParams
                                                // Piece 0 positions rl_sticker (top, right of
                                                // image_stk). Other pieces position rl_stk instead.
                                                if (i == 0) {
                                                    lp2 = stickerView.findViewById<RelativeLayout>(R.id.rl_sticker).layoutParams as RelativeLayout.LayoutParams
                                                    lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                                    lp2.addRule(RelativeLayout.RIGHT_OF, R.id.image_stk)
                                                    stickerView.findViewById<RelativeLayout>(R.id.rl_sticker).layoutParams = lp2
                                                    stickerView.findViewById<ImageView>(R.id.image_stk).setImageBitmap(bitmap)
                                                } else {

                                                    lp2 = stickerView.findViewById<RelativeLayout>(R.id.rl_stk).layoutParams as RelativeLayout.LayoutParams
                                                    // Index 7 matches no branch. Its rl_stk keeps its
                                                    // existing rules and image_stk gets no bitmap.
                                                    when (i) {
                                                        1 -> {
                                                            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                                            lp2.addRule(RelativeLayout.BELOW, R.id.image_stk)
                                                            stickerView.findViewById<ImageView>(R.id.image_stk).setImageBitmap(bitmap)
                                                        }
                                                        2 -> {
                                                            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                                                            lp2.addRule(RelativeLayout.LEFT_OF, R.id.image_stk)
                                                            stickerView.findViewById<ImageView>(R.id.image_stk).setImageBitmap(bitmap)
                                                        }
                                                        3 -> {
                                                            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                                            lp2.addRule(RelativeLayout.LEFT_OF, R.id.image_stk)
                                                            stickerView.findViewById<ImageView>(R.id.image_stk).setImageBitmap(bitmap)
                                                        }
                                                        4 -> {
                                                            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                                                            lp2.addRule(RelativeLayout.RIGHT_OF, R.id.image_stk)
                                                            stickerView.findViewById<ImageView>(R.id.image_stk).setImageBitmap(bitmap)
                                                        }
                                                        5 -> {
                                                            lp2.addRule(RelativeLayout.CENTER_VERTICAL)
                                                            stickerView.findViewById<ImageView>(R.id.image_stk).setImageBitmap(bitmap)
                                                        }
                                                        6 -> {
                                                            lp2.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                                            stickerView.findViewById<ImageView>(R.id.image_stk).setImageBitmap(bitmap)
                                                        }
                                                    }

                                                    stickerView.findViewById<RelativeLayout>(R.id.rl_stk).layoutParams = lp2
                                                }

                                                mIvMain!!.setBackgroundDrawable(drawable)

                                                mIvFrame!!.visibility = View.VISIBLE
                                                mLlFrame!!.visibility = View.VISIBLE

                                                // lp1 is applied a second time after the background
                                                // change. It is the same params object set above.
                                                mIvMain!!.setLayoutParams(lp1)

                                                // Index 0 puts each new StkView at the back of
                                                // mFlSticker, under stickers already there. Later
                                                // pieces of the same sheet end up beneath earlier
                                                // ones.
                                                mFlSticker.addView(stickerView, 0)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }, 500)
                            } else {

                               // Overlay mode adds the tapped image through addSticker as one
                               // sticker, after the same 500 ms delay.
                               showLoadingView()
                                Handler(Looper.getMainLooper()).postDelayed({
                                    try {
                                        hideLoadingView()
                                        addSticker(Picasso.get().load((view.findViewById<View>(R.id.iv) as ImageView).tag.toString()).get())
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }, 500)
                            }

                        } catch (e: Exception) {
                            Logger.e("Exception : ", "${e.message}")
                        }
                    } else {
                        showToast(getString(R.string.enable_internet))
                    }

                }
            }
        }
    }

    inner class RvSubStickerAdapter(stickerSubModel: ArrayList<StickerSubPOJO>) : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {
        private var cell: LayoutInflater? = null
        private var mStickerSubList: ArrayList<StickerSubPOJO>? = null

        init {
            this.cell = layoutInflater
            this.mStickerSubList = stickerSubModel
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
            val cell = cell!!.inflate(R.layout.adapter_rv_sticker, viewGroup, false)
            return ViewHolder(cell)
        }

        /**
         * adapterPosition is RecyclerView.NO_POSITION (-1) while the holder is detached. The list
         * lookup then throws, and the Exception catch logs it.
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
            try {
                val transparentBackground = a_2.d(this@EditFaceActivity, R.drawable.image_transparent)
                Glide.with(this@EditFaceActivity).load(mStickerSubList!![viewHolder.adapterPosition].mStickerSubImagesUrl)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                return false
                            }

                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                viewHolder.mIv.setImageDrawable(resource)
                                viewHolder.mIv.setBackgroundDrawable(transparentBackground)
                                viewHolder.mIv.setTag(R.id.glide_tag_id, mStickerSubList!![viewHolder.adapterPosition].mStickerSubUrl)
                                return false
                            }
                        }).centerCrop().transition(DrawableTransitionOptions.withCrossFade(1000)).into(viewHolder.mIv)

            } catch (ex: Resources.NotFoundException) {
                ex.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            } catch (ex: OutOfMemoryError) {

            }

        }

        override fun getItemCount(): Int {
            return mStickerSubList!!.size
        }

        inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var mIv: ImageView

            init {
                mIv = itemView.findViewById(R.id.iv)

                // Each tap downloads the tagged image and adds a new NewStickerView over the main
                // image. Failures are only logged.
                itemView.setOnClickListener { view ->
                    if (MyUtils().isNetworkAvailable) {
                        try {
                            val bitmap = Picasso.get().load((view.findViewById<View>(R.id.iv) as ImageView).tag.toString()).get()
                            var stickerView: NewStickerView

                            stickerView = NewStickerView(this@EditFaceActivity)
                            stickerView.setBitmap(bitmap)
                            stickerView.getStickerText()

                            stickerView.showInView(mIvTemp!!, mIvMain!!)
                            mStickerView = stickerView
                            stickerView.setListener { sticker ->
                                mLlStickerBar.visibility = View.VISIBLE
                                mStickerView = sticker as NewStickerView
                                for (i in 0 until mFlSticker.childCount) {
                                    (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
                                }
                                stickerView.setBorderVisibility(true)
                                mLlStickerBar.visibility = View.VISIBLE

                            }
                            mFlSticker.addView(stickerView)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        showToast(getString(R.string.enable_internet))
                    }


                }
            }
        }
    }

    /**
     * Captures the activity's view as a bitmap, saves it to the image folder, then offers share or
     * return home. The loading view is shown before the work and hidden in onPostExecute.
     */
    inner class SaveTask : AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {
            super.onPreExecute()
            showLoadingView()
        }

        protected override fun doInBackground(vararg params: Void): Void? {
            try {
                // A failed pause is only logged; the capture still runs.
                Thread.sleep(100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val bitmap = BitmapUtils.getBitmapFromView(this@EditFaceActivity)
                val path = FileUtils
                        .saveBitmapToCustomFolder(this@EditFaceActivity,
                                bitmap, getString(R.string.text_image_folder))
                val builder = AlertDialog.Builder(this@EditFaceActivity)
                builder.setMessage(getString(R.string.text_image_saved_in) + path)
                builder.setPositiveButton(R.string.text_share) { dialogInterface, i ->
                    try {
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        val photoUri = Uri.parse(path)
                        val photoUri1 = Uri.fromFile(File(photoUri.path!!))
                        shareIntent.type = "image/*"
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri1)
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.text_choose_share)))
                    } catch (e: RuntimeException) {
                        /**
                         * this is for Detect a file Uri outside app exposed
                         * through Intent.ACTION_SEND
                         */

                        showToast(e.localizedMessage)

                    } catch (e: Exception) {
                        showToast("" + e.localizedMessage)
                        e.printStackTrace()
                    }

                }
                builder.setNegativeButton(R.string.text_goto_home) { dialogInterface, i ->
                    openActivity(MainActivity::class.java, true, true)
                }
                // Not cancelable, so the dialog closes only through share or go-home.
                builder.setCancelable(false)
                builder.create().show()
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // AsyncTask<Void, Void, Void> must return a Void?, and null is the only value.
            return null
        }

        /**
         * Runs on the UI thread after doInBackground returns, even when the save failed inside its
         * own catch.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            hideLoadingView()
        }
    }

}
