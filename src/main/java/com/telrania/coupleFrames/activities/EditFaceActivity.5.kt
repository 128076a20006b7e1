package com.telrania.coupleFrames.activities

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.pojos.StickerPOJO
import com.telrania.coupleFrames.pojos.StickerSubPOJO
import com.telrania.coupleFrames.view.TouchImageView

/**
 * mTv1Mode chooses which of the two TouchImageViews the adjust controls act on, and mIv1Mode marks
 * the slot a picked image is meant for.
 */
class EditFaceActivity : ComponentActivity() {
    private lateinit var mLlFrame: LinearLayout
    private lateinit var mIvFrame: ImageView
    private lateinit var mTvFrame: TextView
    private lateinit var mLlSwap: LinearLayout
    private lateinit var mIvSwap: ImageView
    private lateinit var mTvSwap: TextView
    private lateinit var mLlFlip: LinearLayout
    private lateinit var mIvFlip: ImageView
    private lateinit var mTvFlip: TextView
    private lateinit var mLlRotate: LinearLayout
    private lateinit var mIvRotate: ImageView
    private lateinit var mTvRotate: TextView
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvCloseText: ImageView
    private lateinit var mLlText: LinearLayout
    private lateinit var mIvText: ImageView
    private lateinit var mTvText: TextView
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mLlAdjust: LinearLayout
    private lateinit var mIvAdjust: ImageView
    private lateinit var mTvAdjust: TextView
    internal lateinit var mIbHide: ImageButton
    private lateinit var mFlSticker: FrameLayout


    private lateinit var mRlMain: RelativeLayout
    private lateinit var mLlReset: LinearLayout
    private var mScreenWidth: Int = 0
    private var mIv1Mode = true
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mIv1: ImageView
    private lateinit var mIv2: ImageView
    internal lateinit var mRvSticker: RecyclerView
    private lateinit var mRlFrame: RelativeLayout
    private lateinit var mIvSticker: ImageView
    private lateinit var mLlSave: LinearLayout
    private var mCount: Int = 0
    private lateinit var mTvSticker: TextView
    private lateinit var mIvSave: ImageView
    private lateinit var mTvSave: TextView
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mIvOverlay: ImageView
    private lateinit var mTvOverlay: TextView
    private lateinit var mSbRotate: SeekBar
    private lateinit var mSbZoom: SeekBar
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mIvReset: ImageView
    private lateinit var mTvReset: TextView
    private lateinit var mLlZoom: LinearLayout
    private lateinit var mIvZoom: ImageView
    private lateinit var mTvZoom: TextView
    private var mBlackColor: Int? = null
    private var mBlueColor: Int? = null
    private var mWhiteColor: Int? = null
    internal lateinit var mRvSubSticker: RecyclerView
    private lateinit var mRvFrame: RecyclerView
    private lateinit var mTv1: TouchImageView
    private lateinit var mTv2: TouchImageView
    private lateinit var mLlAdjustBar: LinearLayout
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>


    private var mTv1Mode = true
    private lateinit var mBottomDown: Animation
    private lateinit var mBottomUp: Animation

    /**
     * The slot flag and counter are updated before pickImage runs, so pickImage already sees the
     * new values.
     */
    private fun setFrameLambda24(activity: EditFaceActivity, view: View) {
        activity.mIv1Mode = false
        activity.mCount++
        activity.pickImage()
    }

    /**
     * Same as above, but marks the first slot.
     */
    private fun setFrameLambda25(activity: EditFaceActivity, view: View) {
        activity.mIv1Mode = true
        activity.mCount++
        activity.pickImage()
    }

    /**
     * Selects the first image for the adjust controls and syncs the zoom bar to its current scale.
     */
    private fun setFrameLambda27(activity: EditFaceActivity, view: View) {
        activity.mTv1Mode = true
        // Maps the chosen image's horizontal scale to the zoom bar as scaleX * 100 - 50, so a
        // scale of 1.0 shows as 50 and 0.5 shows as 0. A scale below 0.5 gives a negative value.
        activity.mSbZoom.progress = (activity.mTv1.scaleX * 100 - 50).toInt()
    }

    /**
     * Same as above for the second image.
     */
    private fun setFrameLambda28(activity: EditFaceActivity, view: View) {
        activity.mTv1Mode = false
        activity.mSbZoom.progress = (activity.mTv2.scaleX * 100 - 50).toInt()
    }

    /**
     * Must run after the layout is inflated so every id resolves. Until it runs, reading any of
     * these lateinit fields throws. It also loads the bar animations and colours and creates empty
     * sticker, overlay and sub-sticker lists.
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
     * Identical to setFrameLambda24: targets the second slot.
     */
    private fun setFrameLambda26(activity: EditFaceActivity, view: View) {
        activity.mIv1Mode = false
        activity.mCount++
        activity.pickImage()
    }

    /**
     * Sizes mRlMain to the bitmap's aspect at full screen width and centres it. A null bitmap
     * leaves the layout untouched. mScreenWidth must be set above zero first, because
     * createScaledBitmap rejects a zero width or height.
     */
    private fun setLayoutParamsForFlSave(bitmap: Bitmap?) {
        val layoutParams: RelativeLayout.LayoutParams
        if (bitmap != null) {
            val resizeBitmap: Bitmap
            when {
                bitmap.width > bitmap.height -> {
                    val ratio = bitmap.width.toFloat() / bitmap.height
                    // Landscape case: the width becomes the screen width and the height shrinks by
                    // the aspect ratio. For example, 2000x1000 on a 1080-wide screen gives
                    // 1080x540.
                    resizeBitmap = Bitmap.createScaledBitmap(bitmap, mScreenWidth, (mScreenWidth / ratio).toInt(), false)
                }
                bitmap.height > bitmap.width -> {
                    val ratio = bitmap.height.toFloat() / bitmap.width
                    // Portrait case: the width is still the screen width, and the height grows by
                    // the ratio. For example, 1000x2000 gives 1080x2160, which can be taller than
                    // the screen.
                    resizeBitmap = Bitmap.createScaledBitmap(bitmap, mScreenWidth, (mScreenWidth * ratio).toInt(), false)
                }
                else -> resizeBitmap = Bitmap.createScaledBitmap(bitmap, mScreenWidth, mScreenWidth, false)
            }

            // Only the scaled bitmap's dimensions are used here; the bitmap itself is not shown.
            layoutParams = RelativeLayout.LayoutParams(resizeBitmap.width, resizeBitmap.height)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            mRlMain.layoutParams = layoutParams
        }
    }

    private fun showKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard state, so if the keyboard is already showing this
        // call hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun showToast(string: String) {
        Toast.makeText(this@EditFaceActivity, string, Toast.LENGTH_SHORT).show()
    }

    fun TouchImage(view: View) {
        try {
            // The cast throws if the view is not an ImageView. That is caught and shown as a
            // toast, so mTv1Mode keeps its old value. Any ImageView other than mTv1 selects the
            // second image.
            if (view as ImageView == mTv1) mTv1Mode = true
            else mTv1Mode = false
        } catch (e: Exception) {
            showToast(e.message.toString())
        }
    }
}
