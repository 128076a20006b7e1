package com.telrania.coupleFrames.activities

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import com.TextSticker.TextStickerView
import com.telrania.coupleFrames.MultiTouchListener
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.adapters.RvFrameAdapter
import com.telrania.coupleFrames.view.NewStickerView
import com.telrania.coupleFrames.view.TouchImageView
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode

class EditFaceActivity : ComponentActivity() {
    private lateinit var mFlSticker : FrameLayout
    private lateinit var mRlImage: RelativeLayout
    private lateinit var mRlFrame: RelativeLayout
    private lateinit var suitImage: ImageView
    private lateinit var mIv1: ImageView
    private lateinit var mIv2: ImageView

    private lateinit var mIvText: ImageView
    private lateinit var mIvSave: ImageView
    private lateinit var mIvRotate: ImageView
    private lateinit var mIvFlip: ImageView
    private lateinit var mIvReset: ImageView

    private lateinit var mLlText: LinearLayout
    private lateinit var mLlSave: LinearLayout
    private lateinit var mLlRotate: LinearLayout
    private lateinit var mLlFlip: LinearLayout
    private lateinit var mLlReset: LinearLayout
    private lateinit var mLlStickerBar : LinearLayout

    private lateinit var mSbZoom: SeekBar
    private lateinit var mSbRotate: SeekBar

    private lateinit var mBottomUp: Animation
    private var mIv1Mode = true   // true - mIv1 false- mIv2
    private var mTv1Mode = true

    private var mCount = 0

    private lateinit var mTvText: TextView
    private lateinit var mTvSave: TextView
    private lateinit var mTvRotate: TextView
    private lateinit var mTvFlip: TextView
    private lateinit var mTvReset: TextView

    //define scale
    private var scaleX: Float = 0.toFloat()
    private var scaleY: Float = 0.toFloat()

    private var mBitmap1: Bitmap? = null
    private var mBitmap2: Bitmap? = null

    private lateinit var mTextStickerView: TextStickerView

    private lateinit var mTv1: TouchImageView
    private lateinit var mTv2: TouchImageView
    private val imagePickerLauncher: ActivityResultLauncher<ImagePickerConfig> =
        registerForActivityResult(CustomImagePicker()) { result ->
            result?.let {
                // A null or empty picker result is ignored. In SINGLE mode only the first entry is
                // used.
                if (result.isNotEmpty()) {
                    openAs(result[0])
                }
            }
        }

    private var adType = 0

    private fun onHideClick(@Suppress("UNUSED_PARAMETER") v: View) =hideAll()

    @SuppressLint("ClickableViewAccessibility")
    private fun setFrame(isReSet:Int) {
        hideAll()
        // Clearing first means that calling setFrame again replaces the previous image layer
        // instead of stacking another one.
        mRlFrame.removeAllViews()
        suitImage = ImageView(this)
        val frameIvP = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val bitmap = RvFrameAdapter.suitBitmap
        suitImage.scaleType = ImageView.ScaleType.FIT_CENTER
        suitImage.adjustViewBounds = true
        suitImage.layoutParams = frameIvP
        suitImage.setImageBitmap(bitmap)

        this.mRlImage = RelativeLayout(this)
        // frameIvP is the same object already set on suitImage, so CENTER_IN_PARENT centres both
        // the suit image and mRlImage.
        frameIvP.addRule(RelativeLayout.CENTER_IN_PARENT)
        this.mRlImage.layoutParams = frameIvP
        this.mRlImage.addView(suitImage)

        this.mTv1 = TouchImageView(this)
        this.mTv2 = TouchImageView(this)
        this.mTv1.setOnTouchListener(MultiTouchListener(this))
        this.mTv2.setOnTouchListener(MultiTouchListener(this))


        // addLayout adds mTv1 and mTv2, so they must be created first. It also creates
        // mTextStickerView, which onPreDraw later resizes.
        addLayout()
           mRlFrame.addView(this.mRlImage)
        //get mRlFrame width and height
      var  finalHeight = 0
      var  finalWidth = 0
        val vto =    this.mRlFrame.viewTreeObserver
        // Measured sizes are still 0 right after addView, so sizing and placement wait until the
        // first pre-draw, when layout has run.
        vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // A pre-draw listener fires before every frame, so it is removed first. Without
                // that, both images would be placed again on each draw, undoing the user's moves
                // and zooms.
                mRlFrame.viewTreeObserver.removeOnPreDrawListener(this)
                finalHeight = mRlFrame.measuredHeight
                finalWidth = mRlFrame.measuredWidth
                //define stickerlayout width and height
                Log.e("final height", """$finalHeight""")
                Log.e("finalWidth", """$finalWidth""")
                // One params object sizes both the sticker frame and the text layer, so both
                // always match the frame's measured size.
                val flParams = RelativeLayout.LayoutParams(finalWidth, finalHeight)
                mFlSticker.layoutParams = flParams
                mTextStickerView.layoutParams = flParams

                // Frame coordinates are treated as a 612 by 850 space and mapped onto the measured
                // frame. A frame measured at 1224 by 1700 gives scaleX = scaleY = 2, so a slot at
                // x = 100 lands at 200 px.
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
        // The two branches only swap which icon each button shows. mIv1 always picks for the first
        // image and mIv2 for the second.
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

          // New TouchImageViews are created on every setFrame, so any bitmaps already held are put
          // back onto them.
          if (mBitmap1 != null) {
            mTv1.setImageBitmap(mBitmap1)
        }
           if (mBitmap2 != null) {
            mTv2.setImageBitmap(mBitmap2)
        }

        mTv1.setOnClickListener { _: View? ->
            mTv1Mode = true
            // A visibility of 0 is View.VISIBLE. Selecting either image shows the rotate, flip and
            // reset controls.
            mLlRotate.visibility = 0
            mLlFlip.visibility = 0
            mLlReset.visibility = 0
        }
        mTv2.setOnClickListener { _: View? ->
            mTv1Mode = false
            mLlRotate.visibility = 0
            mLlFlip.visibility = 0
            mLlReset.visibility = 0
        }
    }
    private fun openGallery() {
        // Every tap on an image button adds one to mCount before getting here. On the third tap an
        // ad callback runs instead of the picker, and the count restarts at 0.
        if(mCount == 3){
            adType = 4
            mCount = 0
            adEditFaceCallBack()
        }else {
        imagePickerLauncher.launch(createConfig())}
    }

    private fun addText(){
        // This acts as a toggle. With no text stickers, the text layer is shown. Otherwise the
        // layer is hidden, text is disabled, and the last child of mFlSticker is removed.
        if(mTextStickerView.stickerCount == 0){
            mIvText.isEnabled = true

            mTextStickerView.visibility = View.VISIBLE
        }else{

            mIvText.isEnabled = false
            mTextStickerView.visibility = View.GONE

            this.removeLastSticker(mIvText)
        }
    }

    private fun pickImage() {
        openGallery()
    }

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
    private fun onTextClick(@Suppress("UNUSED_PARAMETER") v: View) = run {
        changeClickedImageColor(mLlText, mIvText, mTvText)
        addText()
    }

    private fun onSaveClick(view: View) {
        changeClickedImageColor(mLlSave, mIvSave, mTvSave)
       adType = 3
        adEditFaceCallBack()

    }

    private fun onRotateClick(@Suppress("UNUSED_PARAMETER") v: View) {
        closeView(mSbZoom)
        openView(mSbRotate)
        changeClickedImageAdjustColor(mLlRotate, mIvRotate, mTvRotate)
    }
    private fun onFlipClick(@Suppress("UNUSED_PARAMETER") v: View) {
        closeView(mSbRotate)
        closeView(mSbZoom)
        changeClickedImageAdjustColor(mLlFlip, mIvFlip, mTvFlip)

        if (mTv1Mode && mBitmap1 != null) {
            val matrix = Matrix()
            // A -1 x-scale mirrors the image horizontally. Each tap replaces the stored bitmap
            // with a mirrored copy, so two taps restore the original orientation.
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
            // When there is no second bitmap, nothing is flipped.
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
    private fun onResetClick(@Suppress("UNUSED_PARAMETER") v: View) {
        closeView(mSbRotate)
        closeView(mSbZoom)
        changeClickedImageAdjustColor(mLlReset, mIvReset, mTvReset)
        // Reset always goes to half scale and zero rotation. It does not restore the slot fit that
        // addimages2 computed.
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

    private fun changeClickedImageColor(
        llPrev: LinearLayout,
        ivPrev: ImageView,
        tvPrev: TextView
    ) {
        // Text and save are re-enabled first, then only the tapped one is dimmed and disabled, so
        // at most one of them is inactive at a time.
        mLlText.isEnabled = true
        mLlText.alpha = 1.0f
        mLlSave.isEnabled = true
        mLlSave.alpha = 1.0f

        llPrev.isEnabled = false
        llPrev.alpha = 0.4f
    }

   private fun changeClickedImageAdjustColor(
        llPrev: LinearLayout,
        ivPrev: ImageView,
        tvPrev: TextView
    ) {
        // All three adjust buttons are dimmed and only the chosen one is brought to full opacity.
        // None are disabled.
        mLlRotate.alpha = 0.4f
        mLlFlip.alpha = 0.4f
        mLlReset.alpha = 0.4f

        llPrev.alpha = 1.0f
    }
    private fun openView(view: View) {
        // The animation only starts when the view was hidden, so repeated taps do not restart it.
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }


    fun  addLayout() {
        // Reading this property runs its getter. For status 1 or 2, it loads the frame bitmaps
        // into both touch views and into mBitmap1 and mBitmap2.
        editFace

        isImageSelected()!!.visibility = View.GONE
        mTextStickerView = TextStickerView(this)
        mTextStickerView.setOnTouchListener(MultiTouchListener(this))
        //set splicing control
            mFlSticker.addView(mTv1)
            mFlSticker.addView(mTv2)
            mFlSticker.addView(mTextStickerView)

    }

    fun addimages2(
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        view: ImageView,
        index: Int
    ) {
        view.x = x * scaleX
        view.y = y * scaleY
        // With the pivot at the top-left corner, scaling keeps view.x and view.y as the slot's
        // top-left corner instead of growing around the centre.
        view.pivotX = 0f
        view.pivotY = 0f
        if (index == 1) {
            view.scaleX = width / calculateWidth(view)
            view.scaleY = height / calculateHeight(view)
        } else {
            view.scaleX = width / calculateWidth(view)
            view.scaleY = height / calculateHeight(view)
        }
    }
    private val editFace: Unit
        get() {
            when(FrameActivity.status){
                1 ->  {
                    // For status 1 or 2, FrameActivity.mIv1Re and mIv2Re must both be non-null.
                    // The !! assignments below throw otherwise.
                    mTv1.frame = FrameActivity.mIv1Re?.let { Rect(0, 0, it.width, FrameActivity.mIv1Re?.height!!) }
                    mTv1.setImageBitmap(FrameActivity.mIv1Re)
                    mBitmap1 = FrameActivity.mIv1Re!!
                    mTv2.frame = FrameActivity.mIv2Re?.let { Rect(0, 0, it.width, FrameActivity.mIv2Re?.height!!) }
                    mTv2.setImageBitmap(FrameActivity.mIv2Re)
                    mBitmap2 = FrameActivity.mIv2Re!!
                }
                2 -> {
                    mTv1.frame = FrameActivity.mIv1Re?.let { Rect(0, 0, it.width, FrameActivity.mIv1Re?.height!!) }
                    mTv1.setImageBitmap(FrameActivity.mIv1Re)
                    mBitmap1 = FrameActivity.mIv1Re!!
                    mTv2.frame = FrameActivity.mIv2Re?.let { Rect(0, 0, it.width, FrameActivity.mIv2Re?.height!!) }
                    mTv2.setImageBitmap(FrameActivity.mIv2Re)
                    mBitmap2 = FrameActivity.mIv2Re!!
                }
            }
        }

    fun closeView(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
        }
    }
    private fun hideAll() {
        mLlStickerBar.visibility = View.GONE
    }


    private fun createConfig(): ImagePickerConfig =
        ImagePickerConfig {
            mode = ImagePickerMode.SINGLE
            language = "en" // Set image picker language
            theme = R.style.ImagePickerTheme
        }
    private fun requestForPermissions(permission: Array<String>, code:Int) {
        ActivityCompat.requestPermissions(this, permission,code)
    }

}
