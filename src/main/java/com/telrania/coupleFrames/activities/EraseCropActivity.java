/*
 * onCreate loads the saved cut-out into an EraseView, which erases into its own mutable copy; Done
 * reads that copy. The static STKMODE is read only when Done is pressed, so the screen that opens
 * this one must set it first. In the face path the bitmap goes to BeautyActivity through its
 * companion, and the result comes back in onActivityResult. There, MainActivity's static mode
 * flags pick the next screen before this one finishes.
 */
package com.telrania.coupleFrames.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.utils.MyUtils;

/**
 * Shows the cut-out saved under text_cropImage and lets the user rub parts of it away. Done hands
 * it on: a sticker sent by an editor (STKMODE) goes back under text_cropImage; a face goes through
 * BeautyActivity and is saved under text_myImage for the editor of the current frame mode, or for
 * the editor that asked for a new face.
 */
public class EraseCropActivity extends Activity {

    /**
     * Static, so it is shared by every instance and keeps its value until some screen changes it.
     */
    public static boolean STKMODE;
    /**
     * Compared in onActivityResult so results from any other request are ignored.
     */
    private static final int BEAUTYREQCODE = 11;

    private MyUtils mMyUtils;
    private EraseView mEraseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_crop);
        mMyUtils = new MyUtils(this);
        // The loader returns null when the file is missing; EraseView then falls back to a 1x1
        // bitmap, so the screen still opens.
        mEraseView = new EraseView(this, mMyUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)));
        ((FrameLayout) findViewById(R.id.fl_erase)).addView(mEraseView);
        findViewById(R.id.bt_done).setOnClickListener(v -> onDone());
    }

    private void onDone() {
        // The erased copy held by the view; the file on disk stays unerased until one of the
        // branches below saves over it.
        Bitmap bitmap = mEraseView.mBitmap;
        if (STKMODE) {
            // Overwrites the same file the view was loaded from, so the calling editor finds the
            // erased sticker under the same name.
            mMyUtils.saveImageToInternalStorage(bitmap, getString(R.string.text_cropImage));
            setResult(RESULT_OK);
            finish();
        } else {
            // The bitmap goes through a static on BeautyActivity's companion, not the intent, and
            // is read back from there in onActivityResult.
            BeautyActivity.Companion.setBeautyBitmap(bitmap);
            startActivityForResult(new Intent(this, BeautyActivity.class), BEAUTYREQCODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != BEAUTYREQCODE) return;
        // Any result other than RESULT_OK, including a cancel, saves the erased but unbeautified
        // bitmap, so a face is saved either way.
        Bitmap face = resultCode == RESULT_OK ? BeautyActivity.Companion.getBeautyBitmap() : mEraseView.mBitmap;
        mMyUtils.saveImageToInternalStorage(face, getString(R.string.text_myImage));
        // SUITFRAMEMODE is tested first, so if both flags are set EditActivity opens; with neither
        // set, the result goes back to the caller. The screen finishes in all three cases.
        if (MainActivity.SUITFRAMEMODE) {
            startActivity(new Intent(this, EditActivity.class));
        } else if (MainActivity.SUITFACEFRAMEMODE) {
            startActivity(new Intent(this, EditFaceActivity.class));
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /** The cut-out fitted in the view; a finger clears the pixels under it. */
    @SuppressLint("ViewConstructor")
    static class EraseView extends View {
        /**
         * Measured in bitmap pixels, because touches are mapped into bitmap space before erase
         * runs, so the brush looks larger on screen when the picture is scaled up.
         */
        private static final float BRUSH_RADIUS = 20f;
        final Bitmap mBitmap;
        private final Matrix mMatrix = new Matrix();
        private final Matrix mInverse = new Matrix();
        private float mLastX, mLastY;

        EraseView(Context context, Bitmap bitmap) {
            super(context);
            // setPixel needs a mutable bitmap, so a mutable ARGB_8888 copy is made; the decoded
            // input itself is never changed.
            mBitmap = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            mBitmap.setHasAlpha(true); // a JPEG copies as opaque, where cleared pixels show black
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // CENTER keeps the aspect ratio and centres the picture: a 400x200 bitmap in an
            // 800x800 view scales by 2, is drawn 800x400, and starts at y = 200.
            mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            // The inverse turns touches back into bitmap space; in the example above, touch (400,
            // 400) maps to bitmap pixel (200, 100).
            mMatrix.invert(mInverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, mMatrix, null);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Screen coordinates, converted in place to bitmap coordinates on the next line.
            float[] p = {event.getX(), event.getY()};
            mInverse.mapPoints(p);
            // On a down the last point is set to the touch itself, so the distance is 0 and a
            // single dab lands where the finger went down.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastX = p[0];
                mLastY = p[1];
            }
            float dist = (float) Math.hypot(p[0] - mLastX, p[1] - mLastY);
            // Dabs are spaced at most half the radius apart so a fast stroke leaves no gaps: a 45
            // px move gives 45 / 10 = 4 steps, 11.25 px apart.
            int steps = Math.max(1, (int) (dist / (BRUSH_RADIUS / 2)));
            for (int i = 1; i <= steps; i++) {
                // i starts at 1 because the previous end point was already erased by the last
                // event.
                erase(mLastX + (p[0] - mLastX) * i / steps, mLastY + (p[1] - mLastY) * i / steps);
            }
            mLastX = p[0];
            mLastY = p[1];
            invalidate();
            return true;
        }

        private void erase(float cx, float cy) {
            int r = (int) BRUSH_RADIUS;
            // The square around the dab is clamped to the bitmap, so touches in the letterbox area
            // outside the picture erase nothing.
            for (int y = Math.max(0, (int) cy - r); y <= Math.min(mBitmap.getHeight() - 1, (int) cy + r); y++) {
                for (int x = Math.max(0, (int) cx - r); x <= Math.min(mBitmap.getWidth() - 1, (int) cx + r); x++) {
                    // Only pixels within the radius (r * r = 400) are cleared, which turns the
                    // square into a round dab.
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) mBitmap.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }
    }
}
