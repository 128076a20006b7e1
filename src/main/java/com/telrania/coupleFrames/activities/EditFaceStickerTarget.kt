/*
 * Handles a Picasso bitmap load for the face editor. A loaded image is added as a sticker, then
 * both sticker lists are closed.
 */
package com.telrania.coupleFrames.activities

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class EditFaceStickerTarget(private val activity: EditFaceActivity) : Target {
    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        activity.addSticker(bitmap)
        activity.closeView(activity.mRvSticker)
        activity.closeView(activity.mRvSubSticker)
        activity.mIbHide.visibility = View.GONE
    }

    /**
     * A failed load leaves the editor untouched, with no sticker and no panel change.
     */
    override fun onBitmapFailed(e: Drawable?) {

    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

    }

}
