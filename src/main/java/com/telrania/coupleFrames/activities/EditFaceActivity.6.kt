package com.telrania.coupleFrames.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.utils.MyUtils
import com.telrania.coupleFrames.view.NewStickerView
import com.telrania.coupleFrames.view.TouchImageView

/**
 * Holds two face bitmaps, each shown in its own touch view; mIv1Mode picks which one a returned
 * image replaces.
 */
class EditFaceActivity : ComponentActivity() {
    private var mBitmap1: Bitmap? = null
    private var mBitmap2: Bitmap? = null
    private lateinit var mTv1: TouchImageView

    private lateinit var mTv2: TouchImageView


    private lateinit var mRlTemp: RelativeLayout
    private lateinit var mRlTemp1: RelativeLayout
    private lateinit var mRlFrame: RelativeLayout
    private var mIv1Mode = true
    private lateinit var mStickerView: NewStickerView

    private lateinit var myUtils: MyUtils
    private var scaleX = 0f
    private var scaleY = 0f

    /**
     * Must run before addimages2, which uses both lateinit layouts. mRlTemp1 is added last, so it
     * draws above mRlTemp.
     */
    fun addLayout() {
        mRlTemp1 = RelativeLayout(this)
        mRlTemp = RelativeLayout(this)
        mRlFrame.addView(mRlTemp)
        mRlFrame.addView(mRlTemp1)
    }

    // Places the image view into one of the two temporary layouts, scaled to the frame
    fun addimages2(x: Int, y: Int, h: Int, w: Int, tv1: ImageView, i: Int) {
        // scaleX and scaleY start at 0, so every size and margin rounds to 0 until they are set.
        // With scaleX 0.5, x 100 gives a left margin of 50.
        val x2: Int
        x2 = Math.round(x * scaleX)
        val y2: Int
        y2 = Math.round(y * scaleY)
        val h2: Int
        h2 = Math.round(h * scaleX)
        val w2: Int
        w2 = Math.round(w * scaleY)
        val layoutParams: RelativeLayout.LayoutParams
        // The container gets the margins, and the child gets its own params with no offset. One
        // params object should not be shared by two views.
        layoutParams = RelativeLayout.LayoutParams(h2, w2)
        val layoutParams2: RelativeLayout.LayoutParams
        layoutParams2 = RelativeLayout.LayoutParams(h2, w2)
        layoutParams.leftMargin = x2
        layoutParams.topMargin = y2
        // addView throws if the view already has a parent, so it is detached first.
        if (tv1.getParent() != null) {
            (tv1.getParent() as ViewGroup).removeView(tv1)
        }
        // 1 selects mRlTemp; any other value selects mRlTemp1.
        if (i == 1) {
            mRlTemp.layoutParams = layoutParams
            mRlTemp.addView(tv1, layoutParams2)
            // Scaling by 1.5 enlarges the drawing around the view's centre without changing its
            // layout size.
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
        // The returned image is read from internal storage by name, not from data. Codes 1 and 2
        // go to the sticker view.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            val bitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage))
            mStickerView.setBitmap(bitmap)
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            val bitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage))
            mStickerView.setBitmap(bitmap)
        }
        if (requestCode == 4 && resultCode == RESULT_OK) {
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
     * Back alone never closes the screen, because super is not called and the dialog cannot be
     * cancelled; only Yes finishes.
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
}
