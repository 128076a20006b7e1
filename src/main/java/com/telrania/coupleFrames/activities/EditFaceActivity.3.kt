package com.telrania.coupleFrames.activities

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView

import com.TextSticker.TextStickerView
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.model.JsonFetching
import com.telrania.coupleFrames.pojos.StickerPOJO
import com.telrania.coupleFrames.pojos.StickerSubPOJO
import com.telrania.coupleFrames.utils.MyUtils
import com.telrania.coupleFrames.view.NewStickerView
import com.telrania.coupleFrames.view.TouchImageView

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import v2.k_2

class EditFaceActivity : ComponentActivity() {

    internal lateinit var mIbHide: ImageButton

    private var mSRefCode = 0
    private var mTv1Mode = true
    private var mStickerMode = true
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private var mBitmap1: Bitmap? = null
    private var mBitmap2: Bitmap? = null
    private lateinit var myUtils: MyUtils

    // Bottom Tool Bar
    private lateinit var mLlFrame: LinearLayout
    private lateinit var mLlAdjust: LinearLayout
    private lateinit var mLlZoom: LinearLayout
    private lateinit var mLlSwap: LinearLayout
    private lateinit var mIvFrame: ImageView
    private lateinit var mIvAdjust: ImageView
    private lateinit var mIvZoom: ImageView
    private lateinit var mIvSwap: ImageView
    private lateinit var mTvFrame: TextView
    private lateinit var mTvAdjust: TextView
    private lateinit var mTvZoom: TextView
    private lateinit var mTvSwap: TextView

    // Frames
    private lateinit var mRvFrame: RecyclerView


    // Adjust Tools
    private lateinit var mLlAdjustBar: LinearLayout
    private lateinit var mSbRotate: SeekBar
    private lateinit var mSbZoom: SeekBar

    private lateinit var mTv1: TouchImageView
    private lateinit var mTv2: TouchImageView

    // Text Tool
    private lateinit var mLlTextTools: LinearLayout
    private lateinit var mTextStickerView: TextStickerView


    internal lateinit var mRvSticker: RecyclerView
    private lateinit var mLlStickerBar: LinearLayout
    internal lateinit var mRvSubSticker: RecyclerView

    private lateinit var mStickerView: NewStickerView
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter

    /**
     * Returns true only when every listed permission is granted, so an empty array yields true.
     */
    private fun isPermissionsGranted(permission: Array<String>): Boolean {
        return !permission.any { i0.a_2.a(this, it) != PackageManager.PERMISSION_GRANTED }
    }




    /**
     * Same parsing as jsonReqStickers, but it fills mOverlayList, which is also never cleared
     * here.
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
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Appends to mStickerList without clearing it, so each successful load adds another full set
     * of categories.
     */
    private fun jsonReqStickers(json: JSONObject) {

        try {
            val imageUrl = json.getString("imageUrl")
            // Image URLs are served from the newer host
            val url = imageUrl.replace("legacy-cdn.example", "images-cdn.example")
            // A JSONException stops the loop but keeps the categories already added. Keys missing
            // from an entry leave that field at its default.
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
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun jsonReqSubStickers(json: JSONObject) {
        // Clearing first makes each response replace the previous sub-list instead of extending
        // it.
        mStickerSubList.clear()
        try {
            val imageUrl = json.getString("imageUrl")
            // Image URLs are served from the newer host
            val url = imageUrl.replace("legacy-cdn.example", "images-cdn.example")
            // mStickerMode chooses the array key, so it must be set before the response arrives or
            // the wrong key is read.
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
            // The category list is swapped for the sub-list only after parsing succeeds. On a
            // JSONException the views stay as they were, although the list may be partly filled.
            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.visibility = View.VISIBLE
            mRvSubStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun loadOverlays() {
        JsonFetching(this, 270) { jsonReqOverlays(it) }
    }

    private fun loadStickers() {
        JsonFetching(this, 201) { jsonReqStickers(it) }
    }

    /**
     * mSRefCode must already hold the chosen category's code, because the request uses whatever
     * value it has when this runs.
     */
    private fun loadSubStickers() {
        JsonFetching(this, mSRefCode) { jsonReqSubStickers(it) }
    }

    private fun onBackPressedPositive(di: DialogInterface, i: Int) {
        finish()
    }

    private fun onBackPressedNegative(di: DialogInterface, i: Int) {
        di.cancel()
    }


    /**
     * i must be a valid index in both FrameActivity.model and FrameActivity.model2.
     */
    private fun onFrameItemSelected(i: Int) {
        // The static frame geometry is written before setFrame(i), so it already holds the
        // selected frame's values when setFrame runs.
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

    private fun onFrameButtonClick(view: View) {
        changeClickedImageColor(mLlFrame, mIvFrame, mTvFrame)
        mIbHide.visibility = View.VISIBLE
        openView(mRvFrame)
    }

    private fun onAdjustButtonClick(view: View) {
        changeClickedImageColor(mLlAdjust, mIvAdjust, mTvAdjust)
        openView(mLlAdjustBar)
        Toast.makeText(this, "Please click on image which you want to edit ", Toast.LENGTH_SHORT)
            .show()
    }

    private fun onZoomButtonClick(view: View) {
        closeView(mSbRotate)
        openView(mSbZoom)
        // mTv1Mode picks which image the slider reflects. A scale of 1.5 shows as progress 150,
        // and toInt truncates, so 1.237 becomes 123.
        if (mTv1Mode)
            mSbZoom.progress = (mTv1.scaleX * 100).toInt()
        else
            mSbZoom.progress = (mTv2.scaleX * 100).toInt()
        Log.e("zoom button", "" + mSbZoom.progress)
        changeClickedImageAdjustColor(mLlZoom, mIvZoom, mTvZoom)
    }

    private fun onSwapButtonClick(view: View) {
        closeView(mSbRotate)
        closeView(mSbZoom)
        changeClickedImageAdjustColor(mLlSwap, mIvSwap, mTvSwap)

        // The temp holds the old mBitmap2 so neither reference is lost. Both views are then reset
        // to show the swapped pair.
        val mBitmapTemp = mBitmap2
        mBitmap2 = mBitmap1
        mBitmap1 = mBitmapTemp
        mTv1.setImageBitmap(mBitmap1)
        mTv2.setImageBitmap(mBitmap2)
    }

    private fun onAddTextButtonClick(view: View) {
        addText()
    }

    private fun onTextOneClick(view: View) {
        // The type check comes before the cast, so a missing sticker or one of another type shows
        // a toast instead of throwing.
        if (mTextStickerView.currentSticker is k_2) {
            (mTextStickerView.currentSticker as k_2).C()
            mTextStickerView.invalidate()
        } else
            showToast("please add text sticker")
    }

    private fun onTextTwoClick(view: View) {
        if (mTextStickerView.currentSticker is k_2) {
            (mTextStickerView.currentSticker as k_2).F()
            mTextStickerView.invalidate()
        } else
            showToast("please add text sticker")
    }

    private fun onTextThreeClick(view: View) {
        if (mTextStickerView.currentSticker is k_2) {
            (mTextStickerView.currentSticker as k_2).L()
            mTextStickerView.invalidate()
        } else
            showToast("please add text sticker")
    }

    private fun onCloseTextToolsClick(view: View) {
        closeView(mLlTextTools)
    }

    private fun onHideStickerBarClick(view: View) {
        mLlStickerBar.visibility = View.GONE
    }

    private fun onCropButtonClick(view: View) {
        // The bitmap is saved before the editor opens, so the saved image is ready when
        // EraseCropActivity starts.
        myUtils.saveImageToInternalStorage(mStickerView.bitmap,getString(R.string.text_cropImage))
        try {
            EraseCropActivity.STKMODE = true
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Request code 2 marks a crop result, and code 1 in onPaintButtonClick marks a paint
        // result.
        startActivityForResult(
            Intent(this, EraseCropActivity::class.java),
            2
        )
    }

    private fun onFlipButtonClick(view: View) {
        mStickerView.flipBitmap()
        mStickerView.invalidate()

    }

    private fun onPaintButtonClick(view: View) {
        // The sticker bitmap is saved before StickerPaintActivity starts, under its own name so it
        // stays separate from the crop image.
        myUtils.saveImageToInternalStorage(mStickerView.bitmap,getString(R.string.text_paintImage))
        startActivityForResult(
            Intent(this, StickerPaintActivity::class.java),
            1
        )
    }
}
