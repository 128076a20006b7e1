package com.telrania.coupleFrames.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import com.TextSticker.TextStickerView
import com.telrania.coupleFrames.utils.MyProgressDialog
import com.telrania.coupleFrames.utils.MyUtils
import com.telrania.coupleFrames.view.NewStickerView

// SaveTask is an async task that hides the editing controls, turns off sticker borders,
// captures the main layout into a bitmap, saves it to internal storage and then opens
// the next screen.
class EditFaceActivity : ComponentActivity() {

    private lateinit var myUtils: MyUtils

    private lateinit var mRlMain: RelativeLayout
    private lateinit var mFlSticker: FrameLayout
    private lateinit var mTextStickerView: TextStickerView

    private lateinit var mProgressDialog: MyProgressDialog

    companion object

    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Void, Void, Void>() {

        private var image: Bitmap? = null

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.show()

            hideAll()
            mTextStickerView.z(true)
            // Every child of mFlSticker must be a NewStickerView, or the cast throws
            // ClassCastException.
            for (i in 0 until mFlSticker.childCount) {
                val child = mFlSticker.getChildAt(i)
                (child as NewStickerView).setBorderVisibility(false)
            }
            // Captured on the main thread in onPreExecute, after the controls and sticker borders
            // are hidden, so the bitmap holds only the finished picture.
            image = myUtils.loadBitmapFromView(mRlMain)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // If capture gave no bitmap, nothing is saved, yet the next screen still opens.
            image?.let { myUtils.saveImageToInternalStorage(it, "myImage") }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            mProgressDialog.dismiss()

            val intent = Intent(this@EditFaceActivity, BorderEffectActivity::class.java)
            startActivity(intent)
            // Finishing here takes this screen off the back stack.
            finish()
        }
    }

}
