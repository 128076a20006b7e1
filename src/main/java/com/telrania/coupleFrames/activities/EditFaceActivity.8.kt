package com.telrania.coupleFrames.activities

import android.content.pm.PackageManager
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.TextSticker.TextSticker
import com.TextSticker.TextStickerView
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.pojos.StickerPOJO
import com.telrania.coupleFrames.pojos.StickerSubPOJO
import com.telrania.coupleFrames.utils.MyProgressDialog
import com.telrania.coupleFrames.utils.MyUtils
import com.squareup.picasso.Picasso
import v2.FontProvider

class EditFaceActivity : ComponentActivity() {

    private lateinit var mProgressDialog: MyProgressDialog
    private lateinit var mTextStickerView: TextStickerView
    private lateinit var myUtils: MyUtils

    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    private var mBlueColor: Int? = null
    private var mWhiteColor: Int? = null

    /**
     * true lists mStickerList and false lists mOverlayList. The sticker adapter reads it on every
     * count, bind and click.
     */
    private var mStickerMode = true
    /**
     * Stays 0 until a sticker or overlay category is tapped.
     */
    private var mSRefCode = 0
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    private lateinit var mOverlayList: ArrayList<StickerPOJO>
    private lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mFontProvider: FontProvider

    /**
     * Clears EraseCropActivity.STKMODE on every destroy. Both adapters are detached and the dialog
     * is dismissed before super.onDestroy(), while the views still exist.
     */
    override fun onDestroy() {
        EraseCropActivity.STKMODE = false
        mRvColorText.adapter = null
        mRvFontText.adapter = null
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults means the request was interrupted, so the length check is needed.
        // Only the first result is checked, so this request is expected to ask for one permission.
        if (requestCode == MY_PERMISSIONS_REQUEST_GALLERY
            && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            openGallery()
        }
    }

    companion object {
        /**
         * This must match the request code passed when the gallery permission is requested, or the
         * result is ignored.
         */
        const val MY_PERMISSIONS_REQUEST_GALLERY = 3
    }

    inner class RvTextColorAdapter :
        RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>() {

        /**
         * -1 means no colour is selected, so every item gets the plain border.
         */
        private var pos = -1

        override fun getItemCount(): Int {
            return mColorArray.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view = (layoutInflater
                .inflate(R.layout.item_rv_color, parent, false))
            return ViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            try {

                // adapterPosition is -1 while an item is being removed. The index then throws, and
                // the catch below only logs it.
                holder.itemIv.setImageResource(mColorArray[holder.adapterPosition])
                // The position is read at click time rather than bind time, so a recycled or moved
                // holder applies the colour it shows now.
                holder.itemIv.setOnClickListener {
                    if (holder.adapterPosition >= 0)
                        if (holder.adapterPosition >= 0) {
                            // The selection moves even when no text sticker is current, so the
                            // highlight can change while only the toast is shown.
                            pos = holder.adapterPosition
                            if (mTextStickerView.getCurrentSticker() is TextSticker) {
                                (mTextStickerView.getCurrentSticker() as TextSticker).setTextColor(
                                    ContextCompat.getColor(
                                        this@EditFaceActivity,
                                        mColorArray[holder.adapterPosition]
                                    )
                                )
                                mTextStickerView.invalidate()
                            } else {
                                showToast("please add text sticker")
                            }
                            // Rebinds every row so the previously selected colour loses its
                            // highlight.
                            notifyDataSetChanged()
                        }
                }
                if (holder.adapterPosition >= 0) {
                    // Both branches set a background, because a recycled view would otherwise keep
                    // the last item's border.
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

        inner class ViewHolder : RecyclerView.ViewHolder {
            val itemIv: ImageView

            constructor(itemView: View) : super(itemView) {
                itemIv = itemView.findViewById(R.id.item_iv_color)
            }
        }
    }

    inner class RvFontAdapter :
        RecyclerView.Adapter<RvFontAdapter.ViewHolder>() {

        private var pos = -1
        override fun getItemCount(): Int {
            return mFontProvider.getFontNames().size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view = (layoutInflater
                .inflate(R.layout.item_rv_font, parent, false))
            return ViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            try {
                val typeface =
                    mFontProvider.getTypeface(mFontProvider.getFontNames()[holder.adapterPosition])
                holder.itemTv.typeface = typeface
                holder.itemTv.text = getString(R.string.text_font)

                holder.itemTv.setOnClickListener {
                    if (holder.adapterPosition >= 0) {
                        if (mTextStickerView.getCurrentSticker() is TextSticker) {
                            // The preview comes from FontProvider, but the applied font is read
                            // from assets as name plus ".ttf". For example, "Lobster" loads
                            // "Lobster.ttf", so every listed name needs a matching asset.
                            val tfa:Typeface = Typeface.createFromAsset(assets, mFontProvider.getFontNames()[holder.adapterPosition]+".ttf")
                            (mTextStickerView.getCurrentSticker() as TextSticker).setTypeface(tfa)
                            (mTextStickerView.getCurrentSticker() as TextSticker).refresh()
                            mTextStickerView.invalidate()
                            // Unlike the colour list, the selection changes only when a text
                            // sticker took the font.
                            pos = holder.adapterPosition
                            notifyDataSetChanged()
                        } else {
                            showToast("please add text sticker")
                        }
                    }
                }


                // Both colours must be set before the first bind. If either is null, the !!
                // throws, the catch logs it, and the row keeps its old colour.
                if (holder.adapterPosition >= 0) {
                    // Highlight the selected font in blue, the rest in white
                    (holder.itemTv).setTextColor(if (pos != holder.adapterPosition) mWhiteColor!! else mBlueColor!!)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        inner class ViewHolder : RecyclerView.ViewHolder {
            val itemTv: TextView

            constructor(itemView: View) : super(itemView) {
                itemTv = itemView.findViewById(R.id.item_tv_font)
            }
        }
    }

    inner class RvStickerAdapter : RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {
        override fun getItemCount(): Int
        {
            // Only the active list is touched. Changing mStickerMode needs a notify from the
            // caller to refresh the count.
            return if(mStickerMode) mStickerList.size else mOverlayList.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): ViewHolder {
            val view = (layoutInflater
                .inflate(R.layout.item_sticker, parent, false))
            return ViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            try {
                if (holder.adapterPosition >= 0) {
                    if(mStickerMode) {
                        Picasso.with(this@EditFaceActivity)
                            .load(mStickerList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text=mStickerList[holder.adapterPosition].name
                    }
                    else
                    {
                        Picasso.with(this@EditFaceActivity)
                            .load(mOverlayList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text=mOverlayList[holder.adapterPosition].name
                    }

                    holder.itemIv.setOnClickListener {
                        if (myUtils.isNetworkAvailable()) {
                            // refcode must be numeric text. The list is chosen by mStickerMode at
                            // the moment of the tap.
                            mSRefCode = if(mStickerMode) {
                                mStickerList[holder.adapterPosition].refcode.toInt()
                            } else {
                                mOverlayList[holder.adapterPosition].refcode.toInt()
                            }
                            // The tapped category's code is stored in mSRefCode before
                            // loadSubStickers() starts.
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

        inner class ViewHolder : RecyclerView.ViewHolder {
            var itemIv: ImageView
            var itemTv: TextView

            constructor(itemView: View) : super(itemView) {
                itemIv = itemView.findViewById(R.id.iv_sticker_item)
                itemTv = itemView.findViewById(R.id.tv_sticker_item)
            }
        }
    }

    inner class RvSubStickerAdapter : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {
        override fun getItemCount(): Int
        {
            return mStickerSubList.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): ViewHolder {
            val view = (layoutInflater
                .inflate(R.layout.item_substicker, parent, false))
            return ViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            try {
                if (holder.adapterPosition >= 0) {
                    // The network is checked at bind time. While offline, the thumbnail and click
                    // handler are skipped and a toast is shown for each bound row.
                    if (myUtils.isNetworkAvailable()) {
                        Picasso.with(this@EditFaceActivity)
                            .load(mStickerSubList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait).into(holder.itemimg)

                        holder.itemimg.setOnClickListener {
                            // The image is loaded again into a SubStickerTarget instead of reusing
                            // the thumbnail ImageView.
                            Picasso.with(this@EditFaceActivity)
                                .load(mStickerSubList[holder.adapterPosition].image)
                                .placeholder(R.drawable.image_loading_portrait).into(
                                    SubStickerTarget(
                                        this@EditFaceActivity
                                    )
                                )
                        }

                    } else {
                        showToast(getString(R.string.enable_internet))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        inner class ViewHolder : RecyclerView.ViewHolder {
            var itemimg: ImageView

            constructor(itemView: View) : super(itemView) {
                itemimg = itemView.findViewById(R.id.item_simg)
            }
        }
    }

}
