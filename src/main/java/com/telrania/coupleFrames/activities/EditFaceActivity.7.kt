package com.telrania.coupleFrames.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.TextSticker.Sticker
import com.TextSticker.TextSticker
import com.TextSticker.TextStickerView
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.adapters.RvFrameAdapter
import com.telrania.coupleFrames.admobAds.loadInterstitial
import com.telrania.coupleFrames.utils.MyProgressDialog
import com.telrania.coupleFrames.utils.MyUtils
import com.telrania.coupleFrames.view.NewStickerView
import com.telrania.coupleFrames.view.TouchImageView

class EditFaceActivity : ComponentActivity() {

    private lateinit var mLlSwap: LinearLayout
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mRlMain: RelativeLayout
    lateinit var mRvSticker: RecyclerView
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mLlFrame: LinearLayout
    private lateinit var mRvFrame: RecyclerView
    lateinit var mIbHide: ImageButton
    private lateinit var mIvAdjust: ImageView
    private lateinit var mTvAdjust: TextView
    private lateinit var mLlAdjust: LinearLayout
    private lateinit var mLlAdjustBar: LinearLayout
    private lateinit var mTv1: TouchImageView
    private lateinit var mTv2: TouchImageView
    private var mFocusedColor: Int =0
    private var mTextFocusedColor: Int =0
    private var mDeFocusedColor: Int =0
    private var mTv1Mode = true
    private lateinit var mLlZoom: LinearLayout
    private lateinit var mSbZoom: SeekBar
    private lateinit var mLlRotate: LinearLayout
    private lateinit var mSbRotate: SeekBar
    private lateinit var myUtils: MyUtils
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    lateinit var mRvSubSticker: RecyclerView
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private var mBitmap1: Bitmap? = null
    private var mBitmap2: Bitmap? = null
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mLlText: LinearLayout
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mIvCloseText: ImageView
    private var mStickerView: NewStickerView? = null
    private lateinit var mLlFlip: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private var mProgressDialog: MyProgressDialog? = null
    private lateinit var mLlSave: LinearLayout
    private lateinit var mLlReset: LinearLayout
    private lateinit var mRvFrameAdapter: RvFrameAdapter

    private var mScreenHeight: Int = 0
    private var mScreenWidth: Int = 0

    private var scaleX = 0f
    private var scaleY = 0f

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, because window features cannot be
        // requested once content has been added.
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
        // The interstitial is preloaded here so it can be ready when the user saves.
        val transform1 =  getString(R.string.ad_mob_sticker_full)
        loadInterstitial(this, transform1) {
        }
        Log.e("mScreenHeight", mScreenHeight.toString() + "")
        Log.e("mScreenWidth", mScreenWidth.toString() + "")

        // These are the screen-to-612×850 ratios. For a 1080×1920 screen, scaleX is about 1.765
        // and scaleY is about 2.259.
        scaleX = mScreenWidth / 612f
        scaleY = mScreenHeight / 850f
        mFocusedColor = ContextCompat.getColor(this, R.color.white)
        mTextFocusedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        mDeFocusedColor = ContextCompat.getColor(this, R.color.black)
        setIds()
        mStickerView = NewStickerView(this)
        initTextPart()

        myUtils = MyUtils(this)
        mBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.image_add)
        mBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.image_add)

        // This replaces the placeholder decoded just above with the image kept in internal
        // storage. mBitmap2 keeps the placeholder.
        mBitmap1 = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage))

        mProgressDialog = MyProgressDialog(this@EditFaceActivity)
        mProgressDialog!!.setMessage("Loading..")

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

        // Choosing a frame applies it first and then runs the same back handling as the system
        // back button.
        mRvFrameAdapter = RvFrameAdapter(
            FrameActivity.mFaceSuitArray, this,
            mScreenWidth, layoutInflater,
            {
                setFrame(it)
                onBackPressed()
            }, mFaceSuitArray.size
        )
        mRvFrame.layoutManager = GridLayoutManager(this, 2)
        mRvFrame.adapter = mRvFrameAdapter

        loadStickers()
        loadOverlays()

        // The frame id picked in FrameActivity is shown first.
        setFrame(FrameActivity.FRAMEID)
        mLlFrame.setOnClickListener {
            it.changeClickedImage()
            openView(mRvFrame)

        }

        // The Adjust tab starts selected with its bar open, which matches the toast that follows.
        changeClickedImageColor(mLlAdjust, mIvAdjust, mTvAdjust)
        openView(mLlAdjustBar)
        Toast.makeText(this, "Use Adjustment option to edit cropped Image", Toast.LENGTH_SHORT).show()
        mLlAdjust.setOnClickListener {
            it.changeClickedImage()
            openView(mLlAdjustBar)
        }

        mLlSticker.setOnClickListener {
            it.changeClickedImage()
            openView(mRvSticker)
        }

        mLlOverlay.setOnClickListener {
            it.changeClickedImage()
            openView(mRvOverlay)
        }

        mLlText.setOnClickListener {
            showTextForm()
            openView(mTextStickerView)
        }
        mLlSave.setOnClickListener {
            showInterstitial {
               if(getCount()%4==0){
                   // The image is captured with true only when the "is_premium" extra is present
                   // and true. A missing or false extra gives false.
                   if(intent.hasExtra("is_premium")){
                       if(intent.getBooleanExtra("is_premium",false)) {
                           takeScreenShot(true)
                        }else{
                           takeScreenShot(false)
                       }
                   }else{
                       takeScreenShot(false)
                   }
               }else{
                   if(intent.hasExtra("is_premium")){
                       if(intent.getBooleanExtra("is_premium",false)) {
                           takeScreenShot(true)
                       }else{
                           takeScreenShot(false)
                       }
                   }else{
                       takeScreenShot(false)
                   }
               }
            }
        }
        mLlRotate.setOnClickListener {
            it.changeClickedImage()
            openView(mLlRotate)
        }
        mLlFlip.setOnClickListener {
            it.changeClickedImage()
            // The matrix is applied only to the image selected by mTv1Mode. Each click builds it
            // anew from the identity, so it is not combined with an earlier flip.
            val matrix = Matrix()
            //Scaling
            matrix.postScale(1f, -1f, mTv1.getWidth() / 2f, mTv1.getHeight() / 2f);
            matrix.postScale(-1f, 1f, mTv2.getWidth() / 2f, mTv2.getHeight() / 2f);
            if (mTv1Mode) {
                mTv1.setImageMatrix(matrix);
            } else {
                mTv2.setImageMatrix(matrix);
            }
        }

        mLlReset.setOnClickListener {
            it.changeClickedImage()
            mTv1.resetZoom()
            mTv2.resetZoom()
            // Assigning these progress values fires their change listeners when the value changes.
            // This sets the current image's rotation to 0 degrees and its scale to what progress 0
            // gives.
            mSbRotate.progress = 0
            mSbZoom.progress = 0
        }
        mLlZoom.setOnClickListener {
            it.changeClickedImage()
            openView(mLlZoom)
        }
        mLlSwap.setOnClickListener {
            // Exactly one of mTv1 and mTv2 stays visible. mTv1Mode also decides which one rotate,
            // zoom and flip act on.
            mTv1Mode = !mTv1Mode
            if (mTv1Mode) {
                mTv1.visibility = View.VISIBLE
                mTv2.visibility = View.GONE
            } else {
                mTv1.visibility = View.GONE
                mTv2.visibility = View.VISIBLE
            }
        }
        mIvAddText.setOnClickListener {
            // Text buttons only act while the text sticker view reports status true.
            if (mTextStickerView.status) {
                // If a text sticker is selected, its text is replaced rather than a second sticker
                // being added.
                if (mTextStickerView.currentSticker is TextSticker) {
                    val textSticker = mTextStickerView.currentSticker as TextSticker?
                    textSticker!!.setText(mEtTextForm.text.toString())
                } else {
                    val myText = mEtTextForm.text.toString()
                    // Empty input adds no sticker.
                    if (!myText.isEmpty()) {
                        val textSticker = TextSticker(applicationContext)
                        textSticker.drawable = Sticker.convertFromDrawable(
                            applicationContext,
                            R.drawable.transparent_drawable
                        )

                        textSticker.setBehaviourMode(mTextStickerView.behaviourMode)
                        textSticker.setText(myText)

                        // The sizes scale with screen height. At a height of 1920, resizeText gets
                        // 768 and 192, the top padding is 192 and the bottom padding is 144.
                        textSticker.resizeText(
                            (mScreenHeight * 0.4f).toInt(),
                            (mScreenHeight * 0.1f).toInt()
                        )
                        textSticker.topPadding = (mScreenHeight * 0.1f).toInt()
                        textSticker.bottomPadding = (mScreenHeight * 0.075f).toInt()
                        mTextStickerView.addSticker(textSticker, mTextStickerView.defaultDirection)
                        // These are applied after addSticker and read the current slider
                        // positions, so a new sticker matches what the sliders show.
                        textSticker.J(
                            mSbSizeText.progress
                        )
                        textSticker.E(
                            mSbShadowText.progress / 8
                        )
                        textSticker.B(
                            mSbOpcaityText.progress
                        )
                    }
                }
            }
        }
        mIvBoldText.setOnClickListener {
            if (mTextStickerView.status) {
                val sticker = mTextStickerView.currentSticker
                if (sticker is TextSticker) {
                    val textSticker = sticker
                    textSticker.setBold(
                        !textSticker.isBold
                    )
                }
            }
        }
        mIvItalicText.setOnClickListener {
            if (mTextStickerView.status) {
                val sticker = mTextStickerView.currentSticker
                if (sticker is TextSticker) {
                    val textSticker = sticker
                    textSticker.setItalic(
                        !textSticker.isItalic
                    )
                }
            }
        }
        mIvUnderlineText.setOnClickListener {
            if (mTextStickerView.status) {
                val sticker = mTextStickerView.currentSticker
                if (sticker is TextSticker) {
                    val textSticker = sticker
                    textSticker.setUnderline(
                        !textSticker.isUnderlined
                    )
                }
            }
        }
        mIvCloseText.setOnClickListener { mStickerView!!.releaseSticker() }
        // The slider starts at 100, so stickers added before any slider change get 100 for size.
        mSbSizeText.progress = 100
        mSbSizeText.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    // Each change triggers invalidate so the sticker is redrawn at once. With no
                    // text sticker selected, the slider has no effect.
                    val textSticker = mTextStickerView.currentSticker as TextSticker?
                    textSticker!!.J(progress)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mSbShadowText.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val textSticker = mTextStickerView.currentSticker as TextSticker?
                    textSticker!!.E(progress / 8)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The opacity slider also starts at 100, which is the value new stickers read.
        mSbOpcaityText.progress = 100
        mSbOpcaityText.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val textSticker = mTextStickerView.currentSticker as TextSticker?
                    textSticker!!.B(progress)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // The sticker is released only when the click hits mRlMain itself. Every click still calls
        // openView(null).
        mRlMain.setOnClickListener { view ->
            if (view === mRlMain) {
                mTextStickerView.releaseSticker()
            }

            openView(null)
        }
        mSbRotate.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val imageView: ImageView = if (mTv1Mode) {
                    mTv1
                } else {
                    mTv2
                }
                // Progress is used directly as degrees of rotation.
                imageView.rotation = progress.toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mSbZoom.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 0 gives a scale of 0.5, 50 gives 1.0 (unscaled), and 100 gives 1.5.
                val scaleVal: Float = (progress + 50) / 100f
                Log.e("zoom bprogess scale", scaleVal.toString() + "")
                val view: View = if (mTv1Mode) mTv1 else mTv2
                view.scaleX = scaleVal
                view.scaleY = scaleVal
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mLlStickerErase.setOnClickListener { mStickerView!!.flipCurrentSticker(0) }
        mLlStickerFlip.setOnClickListener { mStickerView!!.flipCurrentSticker(1) }
        mLlStickerPaint.setOnClickListener {
            // This toggles the behaviour mode. New text stickers copy the current mode when they
            // are created.
            mTextStickerView.setBehaviourMode(
                !mTextStickerView.behaviourMode
            )
        }
        mLlStickerDelete.setOnClickListener { mStickerView!!.releaseSticker() }
        mIbHide.setOnClickListener {
            //Change visibility of frame
            mRlMain.visibility = View.GONE
            mRlRotate.visibility = View.GONE
            mLlax.visibility = View.GONE

            //capture screenshot
            val locxation = IntArray(2)
            mRlMain.getLocationInWindow(locxation)
            // The bitmap takes mRlMain's current width and height. Bitmap.createBitmap throws if
            // either one is zero.
            var bitmap: Bitmap = Bitmap.createBitmap(
                mRlMain.width, mRlMain.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val transform =  getString(R.string.ad_mob_sticker_full)
            // The capture, counting and restore all happen in the ad callback. Until it runs, the
            // hidden views stay hidden.
            loadInterstitial(this@EditFaceActivity, transform) {
                if(getCount()%4==0){
                    if(intent.hasExtra("is_premium")){
                        if(intent.getBooleanExtra("is_premium",false)) {
                            // Premium output is mRlMain drawn into the bitmap. Every other case
                            // replaces the bitmap with what addWatermark returns.
                            mRlMain.draw(canvas)
                        }else{
                            bitmap = addWatermark(bitmap)
                        }
                    }else{
                        bitmap = addWatermark(bitmap)
                    }
                }else{
                    if(intent.hasExtra("is_premium")){
                        if(intent.getBooleanExtra("is_premium",false)) {
                            mRlMain.draw(canvas)
                        }else{
                            bitmap = addWatermark(bitmap)
                        }
                    }else{
                        bitmap = addWatermark(bitmap)
                    }

                }
                // The count advances once per capture, after the getCount() checks have used its
                // previous value.
                applyCount()
                local(bitmap)
                //restore changes
                mRlMain.visibility = View.VISIBLE
                mRlRotate.visibility = View.VISIBLE
                mLlax.visibility = View.VISIBLE

            }

        }

    }
}
