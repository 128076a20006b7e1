/*
 * Lets the user trace a closed freehand outline over an image and cut the image out along it, with
 * optional feathered edges. setOriginalBitmap sizes the view and keeps the base image in
 * mBitmapTemp. Rotate, flip and reset rebuild the shown mBitmap from that base and re-enable
 * tracing. A touch gesture builds mPath and shows a magnified patch above the finger while it
 * moves; lifting the finger closes the path and locks input. setBlur and onCropClick both use
 * getBitmap, which masks mBitmap with the filled, blurred path, and onCropClick hands the result
 * to the ImageTouchListener.
 */
package com.telrania.coupleFrames.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

public final class FreeCropView extends View {

    /**
     * mBitmap is what onDraw shows and what getBitmap masks; mBitmapTemp is the unmasked base that
     * the other operations start from.
     */
    private Bitmap mBitmap;
    private Bitmap mBitmapTemp;
    private Bitmap mBitmapTouch;

    private float mBlurRadius = 40;

    private Context mContext;
    private float mDisplayHeight;
    private float mDisplayWidth;

    private ImageTouchListener mImageTouchListener;

    private boolean mIsBlurring;
    /**
     * Becomes false once an outline is closed; only reset, flip and rotate set it back.
     */
    private boolean mIsTouchable = true;

    private Paint mPaintBitmapTouch;
    private Paint mPaintPath;

    private Path mPath;

    /**
     * Counts quarter turns as 0, 90, 180 or 270; onFlipClick reads it to pick the mirror axis.
     */
    private int mRotation;

    private float mXTouch;
    private float mYTouch;

    /**
     * Receives the cut-out from onCropClick, which may be null when masking failed.
     */
    public interface ImageTouchListener {
        void onCompleted(Bitmap bitmap);
    }

    public FreeCropView(final Context context) {
        super(context);
        init(context);
    }

    public FreeCropView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FreeCropView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void blurEdges() {
        try {
            mIsBlurring = true;
            // Starting again from the unmasked base means repeated setBlur calls apply only the
            // latest radius rather than stacking masks; mIsBlurring hides the dashed outline in
            // onDraw.
            mBitmap = mBitmapTemp;
            mBitmap = getBitmap();
            invalidate();

        } catch (final NullPointerException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private int getActionBarHeight() {
        int actionBarHeight = 0;
        final TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's action bar size to pixels; the result stays 0 when the theme
            // does not resolve it.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    private Bitmap getBitmap() {
        try {
            if (mBitmap != null) {
                // Same size and config as the source, so the mask lines up with image pixels drawn
                // at 0,0.
                final Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
                final Canvas canvas = new Canvas(bitmap);
                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // The paint's default fill style fills the closed outline, and the blur softens
                // its edge over mBlurRadius pixels, so a larger radius feathers more.
                paint.setMaskFilter(new BlurMaskFilter(mBlurRadius, BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(mPath, paint);
                // SRC_IN keeps image pixels only where the mask has alpha, scaled by that alpha,
                // so the area outside the outline turns transparent and the edge fades out.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(mBitmap, 0, 0, paint);
                return bitmap;
            }

        } catch (final NullPointerException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void init(final Context context) {
        mContext = context;
        final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        mDisplayWidth = displayMetrics.widthPixels;
        // Both sizes are in pixels; the height leaves out the action bar.
        mDisplayHeight = displayMetrics.heightPixels - getActionBarHeight();
        mPaintPath = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintPath.setColor(Color.WHITE);
        mPaintPath.setStrokeWidth(10);
        mPaintPath.setStyle(Paint.Style.STROKE);
        // Dashes are 10 px long with 20 px gaps, starting at phase 0.
        final float[] intervals = new float[]{10.0f, 20.0f};
        mPaintPath.setPathEffect(new DashPathEffect(intervals, 0.0f));
        mPath = new Path();
        mPaintBitmapTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void setBitmap(final Bitmap bitmap) {
        // The layout size is read from mBitmap rather than from the argument, so callers set
        // mBitmap to the same bitmap first; the argument becomes the new base in mBitmapTemp.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mBitmap.getWidth(),
                mBitmap.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        mBitmapTemp = bitmap;
        invalidate();
    }

    private void setLayoutParamsForFlSave(final Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap mergedBitmap;
            // Scales the bitmap to the display width and keeps its ratio. With a width of 1080, a
            // 2000x1000 bitmap has a ratio of 2.0 and becomes 1080x540, a 1000x2000 bitmap becomes
            // 1080x2160, and a square one becomes 1080x1080.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                final float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
                final int width = (int) mDisplayWidth;
                final float height = width / aspectRatio;
                mergedBitmap = Bitmap.createScaledBitmap(bitmap, width, (int) height, false);
            } else {
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    final float aspectRatio = bitmap.getHeight() / (float) bitmap.getWidth();
                    final int width = (int) mDisplayWidth;
                    final float height = width * aspectRatio;
                    mergedBitmap = Bitmap.createScaledBitmap(bitmap, width, (int) height, false);
                } else {
                    final int width = (int) mDisplayWidth;
                    final int height = width;
                    mergedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                }

            }

            mBitmapTemp = mergedBitmap;
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mergedBitmap.getWidth(),
                    mergedBitmap.getHeight());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(layoutParams);
            invalidate();
        }
    }

    private void showToastMessage(final String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isImageCropped() {
        return !mPath.isEmpty();
    }

    /**
     * With no outline drawn, the user is asked to crop, and the listener is not called.
     */
    public void onCropClick() {
        if (!mPath.isEmpty()) {
            if (mImageTouchListener != null) {
                mImageTouchListener.onCompleted(getBitmap());
            }
        } else {
            showToastMessage("Please Crop the Image...");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mBitmap may be the very bitmap passed to setOriginalBitmap, so after detach the caller's
        // bitmap can be recycled too.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        if (mBitmapTemp != null) {
            mBitmapTemp.recycle();
        }
        if (mBitmapTouch != null) {
            mBitmapTouch.recycle();
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
            if (!mIsBlurring) {
                canvas.drawPath(mPath, mPaintPath);
            }
        }
        if (mBitmapTouch != null) {
            // The 200 px magnifier is drawn 100 px left of the finger and 300 px above it, so its
            // centre sits 200 px above the touch point and the finger does not cover it.
            canvas.drawBitmap(mBitmapTouch, mXTouch - 100, mYTouch - 300, mPaintBitmapTouch);
        }
    }

    public void onFlipClick() {
        try {
            mIsBlurring = false;
            mIsTouchable = true;
            mPath.reset();
            final Matrix matrix = new Matrix();
            // At 0 or 180 degrees the image is mirrored left to right; at 90 or 270 it is mirrored
            // top to bottom.
            final float sx = (mRotation == 90 || mRotation == 270) ? 1 : -1;
            final float sy = (mRotation == 90 || mRotation == 270) ? -1 : 1;
            matrix.postScale(sx, sy, mBitmapTemp.getWidth() / 2f, mBitmapTemp.getHeight() / 2f);
            // The flip replaces the base itself, so flips accumulate and survive a reset; the size
            // is unchanged, so no relayout is needed.
            mBitmapTemp = Bitmap.createBitmap(mBitmapTemp, 0, 0, mBitmapTemp.getWidth(), mBitmapTemp.getHeight(),
                    matrix, true);
            mBitmap = mBitmapTemp;

            invalidate();
        } catch (final NullPointerException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void onResetClick() {
        mIsBlurring = false;
        mIsTouchable = true;
        mPath.reset();
        // Drops the blur mask and the outline but keeps rotations and flips, which are already
        // part of mBitmapTemp.
        mBitmap = mBitmapTemp;
        invalidate();
    }

    public void onRotateClick() {
        try {
            mIsBlurring = false;
            mIsTouchable = true;
            // The outline is dropped because its coordinates no longer match the turned image, and
            // the view is resized since width and height swap. As with flip, the base image is
            // turned, so a blur mask is dropped too.
            mPath.reset();
            final Matrix matrix = new Matrix();
            mRotation += 90;
            // The rotation makes createBitmap swap width and height; setBitmap then resizes the
            // view and stores the turned image as the new base, so turns accumulate.
            matrix.postRotate(90, mBitmapTemp.getWidth() / 2f, mBitmapTemp.getHeight() / 2f);
            if (mRotation == 360) {
                mRotation = 0;
            }
            mBitmap = Bitmap.createBitmap(mBitmapTemp, 0, 0, mBitmapTemp.getWidth(), mBitmapTemp.getHeight(), matrix, true);
            setBitmap(mBitmap);
            invalidate();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mIsTouchable) {
                    // Each new press discards the previous outline and starts a fresh one.
                    mPath.reset();
                    mPath.moveTo(event.getX(), event.getY());
                } else {
                    showToastMessage("Click on Crop Button...");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsTouchable) {
                    // Points between events arrive batched as history; adding them stops fast
                    // strokes from collapsing into straight chords.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    mPath.lineTo(event.getX(), event.getY());
                    mBitmapTouch = null;
                    // The 50 px margin keeps the 100x100 crop inside the drawing cache, and nearer
                    // the edges no magnifier is shown. Example: a touch at (300, 400) copies x 250
                    // to 350 and y 350 to 450, then scales the patch to 200x200.
                    if (event.getX() > 50 && event.getX() < getWidth() - 50 && event.getY() > 50 && event.getY() < getHeight() - 50) {
                        setDrawingCacheEnabled(true);
                        mBitmapTouch = Bitmap.createBitmap(getDrawingCache(), (int) event.getX() - 50, (int) event.getY() - 50, 100, 100);
                        mBitmapTouch = Bitmap.createScaledBitmap(mBitmapTouch, 200, 200, false);
                        setDrawingCacheEnabled(false);
                        mXTouch = event.getX();
                        mYTouch = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsTouchable) {
                    mBitmapTouch = null;
                    // Closing joins the last point back to the first, so getBitmap fills a closed
                    // region; tracing then stays locked until reset, flip or rotate.
                    mPath.close();
                    mIsTouchable = false;
                    showToastMessage("Click on Crop Button...");
                }
                break;
        }
        // Redrawing after every event lets the outline and magnifier follow the finger, and
        // returning true keeps the gesture's later events coming.
        invalidate();
        return true;
    }

    /**
     * Takes effect at once by re-masking the base image with the new radius.
     */
    public void setBlur(final int blurRadius) {
        mBlurRadius = blurRadius;
        blurEdges();
    }

    public void setListener(final ImageTouchListener listener) {
        mImageTouchListener = listener;
    }

    /**
     * A null bitmap makes setBitmap throw, which is caught here, so mBitmap stays null and onDraw
     * shows nothing.
     */
    public void setOriginalBitmap(final Bitmap bitmap) {
        try {
            mBitmap = bitmap;
            setBitmap(mBitmap);
        } catch (final NullPointerException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

}
