package com.telrania.coupleFrames.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.utils.SizeUtils
import kotlin.math.roundToInt

/**
 * Shows a sticker and paints over it with a round brush. The paint lands only on the sticker's
 * opaque pixels. Single mode draws every stroke in the brush colour; multi mode keeps each
 * stroke's own colour. Strokes can be undone and redone.
 */
class KtStickerPaintView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private class Stroke(val path: Path, val color: Int)

    private val mStrokes = ArrayList<Stroke>()
    private val mUndoneStrokes = ArrayList<Stroke>()
    private val mRect = RectF()
    private val mPaintBitmap = Paint(Paint.FILTER_BITMAP_FLAG)
    private val mPaintMask = Paint(Paint.FILTER_BITMAP_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
    private val mPaintStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = SizeUtils.convertDpToPx(24, context).toFloat()
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val mPaintCursor = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = SizeUtils.convertDpToPx(2, context).toFloat()
    }
    private var mCursorX = 0f
    private var mCursorY = 0f
    private var mHasCursor = false

    /** Null shows nothing; the view then takes all the room it is given. */
    var bitmap: Bitmap? = null
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    /** Starts as the first colour of the screen's list. */
    var brushColor: Int = ContextCompat.getColor(context, R.color.colorBrown)
        set(value) {
            field = value
            invalidate()
        }

    var multiColorMode = false
        set(value) {
            field = value
            invalidate()
        }

    /** The ring at the last touch that shows the brush; hidden before the view is captured. */
    var brushVisibility = true
        set(value) {
            field = value
            invalidate()
        }

    fun onUndoClick() {
        if (mStrokes.isNotEmpty()) {
            mUndoneStrokes.add(mStrokes.removeAt(mStrokes.size - 1))
            invalidate()
        }
    }

    fun onRedoClick() {
        if (mUndoneStrokes.isNotEmpty()) {
            mStrokes.add(mUndoneStrokes.removeAt(mUndoneStrokes.size - 1))
            invalidate()
        }
    }

    /** The sticker's own size, shrunk to fit, so the captured view is the sticker repainted. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val bitmap = bitmap ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val scale = minOf(
            resolveSize(bitmap.width, widthMeasureSpec) / bitmap.width.toFloat(),
            resolveSize(bitmap.height, heightMeasureSpec) / bitmap.height.toFloat()
        )
        setMeasuredDimension((bitmap.width * scale).roundToInt(), (bitmap.height * scale).roundToInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = bitmap ?: return
        mRect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawBitmap(bitmap, null, mRect, mPaintBitmap)
        // The strokes go to a translucent layer which the sticker then masks (DST_IN), so the
        // sticker shows through the paint and nothing spills onto its transparent pixels.
        val count = canvas.saveLayerAlpha(mRect, PAINT_ALPHA)
        for (stroke in mStrokes) {
            mPaintStroke.color = if (multiColorMode) stroke.color else brushColor
            canvas.drawPath(stroke.path, mPaintStroke)
        }
        canvas.drawBitmap(bitmap, null, mRect, mPaintMask)
        canvas.restoreToCount(count)
        if (brushVisibility && mHasCursor) {
            mPaintCursor.color = brushColor
            canvas.drawCircle(mCursorX, mCursorY, mPaintStroke.strokeWidth / 2, mPaintCursor)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new stroke ends the redo history.
                mUndoneStrokes.clear()
                mStrokes.add(Stroke(Path().apply {
                    moveTo(event.x, event.y)
                    lineTo(event.x, event.y)
                }, brushColor))
            }
            MotionEvent.ACTION_MOVE -> mStrokes.lastOrNull()?.path?.lineTo(event.x, event.y)
            else -> return true
        }
        mCursorX = event.x
        mCursorY = event.y
        mHasCursor = true
        invalidate()
        return true
    }

    private companion object {
        const val PAINT_ALPHA = 0x99
    }
}
