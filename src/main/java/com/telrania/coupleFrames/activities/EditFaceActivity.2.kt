package com.telrania.coupleFrames.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Layout
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import b3.ImagePickerRegistry
import com.TextSticker.ResizeIconEvent
import com.TextSticker.TextStickerView
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.utils.CustomImagePickerComponents
import com.telrania.coupleFrames.view.NewStickerView
import com.esafirm.imagepicker.features.ImagePickerConfig

import v2.BitmapStickerIcon
import v2.DeleteIconEvent
import v2.FlipIconEvent
import v2.FlipVerticalIconEvent
import v2.FontProvider
import v2.Sticker
import v2.TextSticker

/**
 * Screen for editing stickers and text over a face image. Tool panels are shown one at a time:
 * hideAll closes them all, and callers then open the one they need.
 */
class EditFaceActivity : ComponentActivity() {
    lateinit var mIbHide: ImageButton
    private lateinit var mRvFrame: RecyclerView
    internal lateinit var mRvSticker: RecyclerView
    internal lateinit var mRvSubSticker: RecyclerView
    private lateinit var mSbZoom: SeekBar
    private lateinit var mSbRotate: SeekBar
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mLlAdjustBar: LinearLayout
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mSbSizeText: SeekBar
    private lateinit var mSbShadowText: SeekBar
    private lateinit var mBottomDown: Animation

    private lateinit var mFlSticker: FrameLayout
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var mTextSticker: TextSticker
    private lateinit var mFontProvider: FontProvider

    private var mLlPrev: LinearLayout? = null
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null

    private var mLlPrev2: LinearLayout? = null
    private var mIvPrev2: ImageView? = null
    private var mTvPrev2: TextView? = null
    private var mFocusedColor = 0
    private var mDeFocusedColor = 0
    private var mTextFocusedColor = 0

    /**
     * Keeps a second focus group (mLlPrev2, mIvPrev2, mTvPrev2) separate from the one in
     * changeClickedImageColor. Unlike that method, it leaves the open panels as they are.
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
        // The previous item is reset before the new one is stored. Clicking the same item twice
        // therefore resets it and then focuses it again.
        mLlPrev2 = ll
        mIvPrev2 = iv
        mTvPrev2 = tv
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun changeClickedImageColor(ll: LinearLayout, iv: ImageView, tv: TextView) {
        // Closes every panel first, so a focused tool starts with nothing else open.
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

    private fun closeKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This toggles the soft input rather than hiding it, so it only closes the keyboard when
        // the keyboard is currently shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    internal fun closeView(v: View?) {
        // v must be non-null, or the assertion throws. Views that are already hidden are skipped,
        // so their close animation is not replayed.
        if (v!!.visibility == View.VISIBLE) {
            v.visibility = View.GONE
            // Visibility is set before the animation starts, so the view's layout space is
            // released at once while the animation still plays.
            v.startAnimation(mBottomDown)
        }
    }

    private fun createConfig(): ImagePickerConfig {
        // The registration runs on every call, before the config is built from the factory.
        ImagePickerRegistry.register(CustomImagePickerComponents(this, true))
        return ImagePickerConfig.factory.create(
            ImagePickerConfigInit(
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
    private fun hideAll() {
        closeView(mRvSticker)
        closeView(mRvSubSticker)
        closeView(mLlTextTools)
        closeView(mLlAdjustBar)
        closeView(mSbRotate)
        closeView(mSbZoom)
        closeView(mRvFrame)
        // These two are hidden directly, with no visibility check and no animation.
        mIbHide.visibility = View.GONE
        mLlStickerBar.visibility = View.GONE
    }

    private fun initTextPart() {

        mTextStickerView =
            findViewById<View>(R.id.tsv_edit) as TextStickerView

        mFontProvider = FontProvider(resources)
        val deleteIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_sticker_delete
            ), 1
        )
        deleteIcon.iconEvent = DeleteIconEvent()
        val resizeIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_resize
            ), 3
        )
        resizeIcon.iconEvent = ResizeIconEvent()
        val flipIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_flip
            ), 0
        )
        flipIcon.iconEvent = FlipIconEvent()
        val flipVerticalIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_flip_vertical
            ), 2
        )
        flipVerticalIcon.iconEvent = FlipVerticalIconEvent()
        // The integer passed with each icon differs per icon, and the list order is the order
        // handed to the sticker view.
        val icons = listOf(deleteIcon, resizeIcon, flipIcon, flipVerticalIcon)
        mTextStickerView.setIcons(icons)
        mTextStickerView.setLocked(false)
        // Icons and flags are set before the listener is attached, so the first callbacks see a
        // configured view.
        mTextStickerView.setConstrained(true)


        mTextSticker = TextSticker(this)

        mTextSticker.setBackgroundDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.sticker_transparent_background
            )!!
        )
        mTextSticker.setText("Hello, world!")
        mTextSticker.setTextColor(Color.BLACK)
        mTextSticker.setAlignment(Layout.Alignment.ALIGN_CENTER)
        mTextSticker.resizeText()

        mTextStickerView.setOnStickerListener(object : TextStickerView.StickerListener {
            override fun onStickerAdded(sticker: Sticker) {

            }

            override fun onStickerClicked(sticker: Sticker) {

                hideAll()
                openView(mLlTextTools)


                // Every child of mFlSticker is cast to NewStickerView, so any other view type
                // added there throws ClassCastException. Borders are cleared so only the text
                // sticker shows as selected.
                if (mFlSticker.childCount > 0) {
                    for (i in 0 until mFlSticker.childCount) {
                        (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
                    }
                }
                if (mTextStickerView.currentSticker is TextSticker) {
                    mSbSizeText.progress = (mTextStickerView.currentSticker as TextSticker).textSize.toInt()
                    // Shadow radius is scaled by 8 into seek bar progress, e.g. radius 3 gives
                    // progress 24. Text size is truncated to Int, so 18.7 shows as 18.
                    mSbShadowText.progress = (mTextStickerView.currentSticker as TextSticker).shadowRadius * 8
                }
            }

            override fun onStickerDeleted(sticker: Sticker) {
                hideAll()
            }

            override fun onStickerDoubleTapped(stickker: Sticker) {

                if (mTextStickerView.currentSticker is TextSticker) {
                    val dialog =
                        Dialog(this@EditFaceActivity)
                    dialog.setContentView(R.layout.dialog_textsticker)
                    // Throws if the current text sticker has no text, since the value is asserted
                    // non-null.
                    val str: String = (mTextStickerView.currentSticker as TextSticker).text!!
                    val et: EditText = dialog.findViewById(R.id.dialogEditText)
                    val tv: TextView = dialog.findViewById(R.id.dialog_ok)
                    val cancel: TextView = dialog.findViewById(R.id.dialog_cancel)
                    et.setText(str)
                    et.requestFocus()
                    tv.setOnClickListener {
                        mTextSticker =
                            TextSticker(applicationContext)
                        // The edit is applied to the currently selected sticker, not to
                        // mTextSticker.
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
                    // The keyboard is requested after the dialog is shown so the focused EditText
                    // can receive input.
                    dialog.show()
                    showKeyboard()
                }
            }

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

            override fun onStickerNotClicked() {
                // Redraws only while a text sticker is selected, so a tap outside it can update
                // that sticker's drawn selection state.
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
}
