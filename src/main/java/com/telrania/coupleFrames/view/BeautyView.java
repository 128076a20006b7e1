/*
 * Shows a bitmap and lets the user paint translucent colour strokes over it with a finger or erase
 * them again. setBitmap sizes the view and records the base image. setColor or eraseShader turn
 * touch input on and choose which path the finger extends; setNoneShader clears both paths and
 * turns input off. onDraw paints the colour path, clears the erase path out of it, then lays the
 * bitmap down with DST_ATOP, so strokes show only over the bitmap's opaque pixels and the image
 * fills the rest. getFinalBitmap captures that composite.
 */
package com.telrania.coupleFrames.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class BeautyView extends View {

    /**
     * mBitmap is what onDraw shows; mBitmapOriginal keeps the bitmap given to setBitmap, because
     * changeBitmap replaces only mBitmap.
     */
    private Bitmap mBitmap, mBitmapOriginal;
    private Context mContext;
    private boolean mIsDrawable;
    private boolean mIsEraseMode;
    private Paint mPaintColor, mPaintErase, mPaintBitmap;
    private Path mPathColor, mPathErase;

    public BeautyView(Context context) {
        super(context);
        init(context);
    }

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A software layer gives the view its own pixel buffer, so the CLEAR and DST_ATOP modes in
        // onDraw act on this view's strokes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mContext = context;
        mPathColor = new Path();
        mPathErase = new Path();
        mPaintColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintColor.setStyle(Paint.Style.STROKE);
        mPaintColor.setStrokeWidth(50);
        mPaintColor.setStrokeCap(Paint.Cap.ROUND);
        mPaintColor.setStrokeJoin(Paint.Join.ROUND);
        // Alpha 100 of 255 keeps strokes translucent; setColor sets it again because setARGB
        // replaces the whole colour.
        mPaintColor.setAlpha(100);
        mPaintErase = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintErase.setStyle(Paint.Style.STROKE);
        mPaintErase.setStrokeWidth(50);
        mPaintErase.setStrokeCap(Paint.Cap.ROUND);
        mPaintErase.setStrokeJoin(Paint.Join.ROUND);
        mPaintErase.setColor(Color.TRANSPARENT);
        // CLEAR zeroes every pixel under the stroke, whatever the paint colour.
        mPaintErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    }

    /**
     * Swaps the shown image without resizing the view or changing what getBitmap returns.
     */
    public void changeBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    /**
     * The paths are kept, so erase strokes cut into the colour strokes drawn since the last
     * setColor.
     */
    public void eraseShader() {
        mIsDrawable = true;
        mIsEraseMode = true;
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmapOriginal;
    }

    public Bitmap getFinalBitmap() {
        // The drawing cache holds the composited view with its strokes; createBitmap copies it so
        // the result outlives the disabled cache.
        setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPathColor, mPaintColor);
        // Order matters: the erase path must follow the colour path so CLEAR removes those
        // strokes, and the bitmap comes last so DST_ATOP fills the cleared areas with the image.
        canvas.drawPath(mPathErase, mPaintErase);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaintBitmap);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // True is returned in every case, so the view keeps receiving the gesture's move events;
        // while drawing is off they are consumed with no effect.
        if (mIsDrawable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mIsEraseMode) {
                        mPathErase.moveTo(event.getX(), event.getY());
                    } else {
                        mPathColor.moveTo(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIsEraseMode) {
                        mPathErase.lineTo(event.getX(), event.getY());
                    } else {
                        mPathColor.lineTo(event.getX(), event.getY());
                    }

                    break;
                // Up and cancel events end here without a redraw, and the path stays as drawn.
                default:
                    return true;
            }
            invalidate();
        }
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mBitmapOriginal = mBitmap;
        // The view takes the bitmap's exact pixel size, centred, so touch coordinates line up with
        // the bitmap drawn at 0,0.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                mBitmap.getWidth(), mBitmap.getHeight());
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        invalidate();
    }

    public void setColor(int colorRes) {
        mIsDrawable = true;
        mIsEraseMode = false;
        // Changing colour discards all earlier strokes, because one paint colours the whole path.
        mPathColor.reset();
        mPathErase.reset();
        // Example: an opaque 0xFF3366CC gives "ff3366cc", so r = 0x33 = 51, g = 0x66 = 102 and b =
        // 0xCC = 204; the alpha digits are dropped and 100 is used instead.
        String currentColor = Integer.toHexString(ContextCompat.getColor(mContext, colorRes));
        int a = 100;
        int r = Integer.decode("0x" + currentColor.substring(2, 4));
        int g = Integer.decode("0x" + currentColor.substring(4, 6));
        int b = Integer.decode("0x" + currentColor.substring(6, 8));
        mPaintColor.setARGB(a, r, g, b);
        invalidate();
    }

    public void setNoneShader() {
        mIsDrawable = false;
        mIsEraseMode = false;
        mPathColor.reset();
        mPathErase.reset();
        invalidate();
    }

}
