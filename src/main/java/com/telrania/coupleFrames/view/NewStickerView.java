/*
 * Shows one bitmap over the whole view and turns touches into changes of a single Matrix that maps
 * bitmap pixels to view pixels. At the start of a gesture, and again when a second finger lands,
 * onTouchEvent copies that matrix into downMatrix; each move then rebuilds the matrix from the
 * copy, so changes do not pile up from event to event. place() sets the first centred position,
 * and it is called from onSizeChanged, onDraw and the first touch, whichever first finds both a
 * bitmap and a size. containsPoint maps a touch back through the inverse matrix to decide whether
 * to take the gesture, and corners() maps the bitmap's corners forward for the border.
 */
package com.telrania.coupleFrames.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * One image sticker, filling its parent: the bitmap is drawn through a matrix that one finger
 * drags and two fingers scale and rotate. A tap on the bitmap brings the sticker to the front and
 * calls the listener; a touch outside the bitmap is not taken, so it reaches the views below.
 */
public class NewStickerView extends View {

    /**
     * Called on a tap that did not move the sticker, after it is brought to the front.
     */
    public interface OpenOptionsListener {
        void onOpenOptions(NewStickerView v);
    }

    private final Matrix matrix = new Matrix();
    /**
     * Matrix as it was when the gesture or pinch began; every move is applied to it afresh.
     */
    private final Matrix downMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels one finger must travel on either axis before a drag starts; below that, the touch
     * still counts as a tap.
     */
    private final int touchSlop;
    private Bitmap bitmap;
    /**
     * Set once place() has run, so later draws and size changes never re-centre a sticker the user
     * has moved.
     */
    private boolean placed;
    private boolean borderVisible;
    private OpenOptionsListener listener;
    private float downX;
    private float downY;
    /**
     * Becomes true when a drag passes the slop or a second finger lands; ACTION_UP only opens
     * options while it is false.
     */
    private boolean moved;
    private boolean twoFingers;
    /**
     * Finger spacing and angle when the second finger landed; midX and midY, taken at that moment,
     * stay the pivot for the whole pinch.
     */
    private float oldDistance;
    private float oldRotation;
    private float midX;
    private float midY;

    public NewStickerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(Color.WHITE);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** A new bitmap keeps the sticker's place, scale and rotation; the first one is centred. */
    public void setBitmap(Bitmap bitmap) {
        // placed is not reset, so a bitmap of another size keeps the old matrix and starts at the
        // same origin, scale and angle.
        this.bitmap = bitmap;
        invalidate();
    }

    public void setListener(OpenOptionsListener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    /** Mirrors the bitmap itself left to right, so what is saved from it is mirrored too. */
    public void flipBitmap() {
        if (bitmap == null) return;
        Matrix mirror = new Matrix();
        mirror.setScale(-1f, 1f);
        // The mirrored copy has the same width and height, so the sticker stays where it was on
        // screen.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, true);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** Centres the first bitmap once the view has a size, shrunk to fit if it is larger. */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // Example: in a 400 x 800 view, a 1000 x 500 bitmap gives min(0.4, 1.6) = 0.4; a 200 x 100
        // bitmap gives 2, capped at 1, so it is drawn at its own size.
        float scale = Math.min(1f, Math.min(getWidth() / (float) bitmap.getWidth(),
                getHeight() / (float) bitmap.getHeight()));
        // The translate centres the bitmap at its own size, then scaling about the view centre
        // keeps it centred: for 1000 x 500 in 400 x 800, the corners land at (0, 300) and (400,
        // 500).
        matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        // Covers a bitmap set after the view already had its size, when onSizeChanged will not run
        // again.
        place();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (borderVisible) {
            // Corners come back as top-left, top-right, bottom-left, bottom-right, so the path
            // visits 0, 2, 6, 4 to draw an outline that does not cross itself.
            float[] c = corners();
            Path path = new Path();
            path.moveTo(c[0], c[1]);
            path.lineTo(c[2], c[3]);
            path.lineTo(c[6], c[7]);
            path.lineTo(c[4], c[5]);
            path.close();
            canvas.drawPath(path, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                place();
                // Returning false on DOWN declines the whole gesture, so it goes on to the views
                // below.
                if (!containsPoint(event.getX(), event.getY())) return false;
                downX = event.getX();
                downY = event.getY();
                moved = false;
                twoFingers = false;
                downMatrix.set(matrix);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger is taken but changes
                // nothing.
                if (event.getPointerCount() == 2) {
                    twoFingers = true;
                    moved = true;
                    midX = (event.getX(0) + event.getX(1)) / 2f;
                    midY = (event.getY(0) + event.getY(1)) / 2f;
                    oldDistance = distance(event);
                    oldRotation = rotation(event);
                    downMatrix.set(matrix);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // After one of two fingers lifts, twoFingers stays true while the count is 1, so
                // neither branch moves the sticker until the next DOWN.
                if (twoFingers && event.getPointerCount() >= 2) {
                    // Two fingers at the same point give zero; skipping the step avoids dividing
                    // by it.
                    if (oldDistance > 0f) {
                        // Example: fingers 100 px apart at the start and 150 px now give a scale
                        // of 1.5.
                        float scale = distance(event) / oldDistance;
                        matrix.set(downMatrix);
                        matrix.postScale(scale, scale, midX, midY);
                        matrix.postRotate(rotation(event) - oldRotation, midX, midY);
                    }
                } else if (!twoFingers) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // Example: with a slop of 8, a 5 px move does nothing; at 9 px the sticker
                    // jumps the full 9 px, because dx is measured from the down point.
                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) moved = true;
                    if (moved) {
                        matrix.set(downMatrix);
                        matrix.postTranslate(dx, dy);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The gesture ends with the second finger: the finger left down moves nothing.
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // Moves this view to the end of its parent's children, so it is drawn on top
                    // and gets touches first.
                    bringToFront();
                    if (listener != null) listener.onOpenOptions(this);
                }
                return true;
            default:
                return true;
        }
    }

    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(points);
        return points;
    }

    private boolean containsPoint(float x, float y) {
        if (bitmap == null) return false;
        Matrix inverse = new Matrix();
        // A matrix scaled to nothing cannot be inverted, and then no point counts as on the
        // bitmap.
        if (!matrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth() && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float rotation(MotionEvent event) {
        // A turn across ±180° gives a difference near ±360°, which comes to the same turn.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
