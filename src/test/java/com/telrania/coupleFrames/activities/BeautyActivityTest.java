/*
 * Tests the beauty editor, starting each case from a 40 x 40 checker face passed in through the
 * companion's bitmap field. Tests tap the tool tabs, pick palette items, send one synthetic
 * diagonal stroke or release a slider, then check the result. Painting is checked by drawing
 * BeautyView onto a Robolectric canvas and reading the recorded paths and paints. Processed images
 * are read from the view's private mBitmap by reflection, polling the main looper until the bitmap
 * changes or an error text shows up.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.view.BeautyView;

import com.telrania.coupleFrames.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BeautyActivityTest {

    /**
     * The input bitmap; tests compare identity with shown() to tell whether processing replaced
     * it.
     */
    private Bitmap face;
    private ActivityController<BeautyActivity> controller;
    private BeautyActivity activity;
    private BeautyView view;

    @Before
    public void openWithFace() {
        // A 40 x 40 face with a fine checker pattern (detail a blemish pass must soften).
        int[] px = new int[40 * 40];
        // Pixel i sits at column i % 40 and row i / 40, so neighbours alternate: (10,10) sums to
        // 20 and gets red 0x80, (11,10) sums to 21 and gets red 0xC0.
        for (int i = 0; i < px.length; i++) px[i] = ((i % 40 + i / 40) % 2 == 0) ? 0xFF806040 : 0xFFC0A080;
        face = Bitmap.createBitmap(px, 40, 40, Bitmap.Config.ARGB_8888);
        // Set before setup() so the activity finds the face when it is created.
        BeautyActivity.Companion.setBeautyBitmap(face);
        controller = Robolectric.buildActivity(BeautyActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.beauty_view);
        // Runs the tasks posted during setup before any test checks the activity.
        idle();
    }

    @After
    public void close() {
        controller.close();
    }

    @Test
    public void showsFaceWithFoundationPalette() {
        assertSame(face, shown());
        // The view is laid out at the face's own width of 40 px.
        assertEquals(40, view.getLayoutParams().width);
        RecyclerView rv = activity.findViewById(R.id.rv_beauty);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(26, rv.getAdapter().getItemCount());
    }

    @Test
    public void foundationColourTintsStrokesAndNoneStopsPainting() {
        pick(3);
        stroke();
        // Index 0 is the first path drawn; its paint carries the chosen tint.
        assertEquals(tint(R.color.colorFoundation03), drawnPaint(0).getColor());
        assertFalse(drawnPath(0).isEmpty());
        pick(0);
        stroke();
        // After position 0, the next stroke leaves the first drawn path empty.
        assertTrue(drawnPath(0).isEmpty());
    }

    @Test
    public void hairColourTintsStrokes() {
        tap(R.id.ll_hair_color);
        pick(5);
        stroke();
        assertEquals(tint(R.color.colorHair05), drawnPaint(0).getColor());
        assertFalse(drawnPath(0).isEmpty());
    }

    @Test
    public void removeErasesTint() {
        pick(1);
        stroke();
        tap(R.id.ll_remove);
        // Index 1 is empty right after Remove and filled by the next stroke.
        assertTrue(drawnPath(1).isEmpty());
        stroke();
        assertFalse(drawnPath(1).isEmpty());
    }

    @Test
    public void zoomMovesFaceWithoutPainting() {
        pick(1);
        tap(R.id.ll_zoom);
        stroke();
        // A drag or a scale both count, so either a moved or a scaled view passes.
        assertTrue(view.getTranslationX() != 0f || view.getScaleX() != 1f);
        assertTrue(drawnPath(0).isEmpty());
    }

    @Test
    public void blemishSmoothsFace() throws Exception {
        tap(R.id.ll_blemish);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_reset).getVisibility());
        Bitmap smooth = slide(R.id.sb_blemish);
        int d = Color.red(smooth.getPixel(10, 10)) - Color.red(smooth.getPixel(11, 10));
        // The neighbours started 0x40 (64) apart in red, so a smaller gap means they were blended.
        assertTrue(Math.abs(d) < 0xC0 - 0x80);
        // The input bitmap keeps its red of 0x80, so processing worked on another bitmap.
        assertEquals(0x80, Color.red(face.getPixel(10, 10)));
    }

    @Test
    public void whiteningBrightensFaceAndResetRestoresIt() throws Exception {
        tap(R.id.ll_whitening);
        Bitmap white = slide(R.id.sb_whitener);
        // Brighter than the 0x80 red this pixel had in the face.
        assertTrue(Color.red(white.getPixel(10, 10)) > 0x80);
        tap(R.id.iv_reset);
        // Reset puts back the very same input bitmap, not a copy of it.
        assertSame(face, shown());
        assertEquals(View.GONE, activity.findViewById(R.id.sb_whitener).getVisibility());
    }

    /** A device refuses to read a recycled bitmap; Robolectric's legacy bitmap does not. */
    @Implements(Bitmap.class)
    public static class DeviceBitmap extends ShadowLegacyBitmap {
        /**
         * Other Bitmap calls keep the legacy shadow's behaviour.
         */
        @Implementation
        @Override
        protected void getPixels(int[] pixels, int offset, int stride, int x, int y, int width, int height) {
            if (isRecycled()) throw new IllegalStateException("Can't call getPixels() on a recycled bitmap");
            super.getPixels(pixels, offset, stride, x, y, width, height);
        }
    }

    @Test
    @Config(shadows = DeviceBitmap.class)
    public void failedProcessingShowsPopup() throws Exception {
        // Recycling the face makes the processing read fail, so the error popup is expected.
        face.recycle();
        tap(R.id.ll_blemish);
        slide(R.id.sb_blemish);
        assertTrue(hasText(activity.getWindow().getDecorView(), "unable to process image"));
    }

    @Test
    public void doneReturnsBeautifiedFace() {
        pick(2);
        stroke();
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap result = BeautyActivity.Companion.getBeautyBitmap();
        // Done stores a new bitmap of the same width in the companion field for the caller.
        assertNotSame(face, result);
        assertEquals(40, result.getWidth());
    }

    @Test
    public void upCancels() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancelling leaves the input bitmap in the field.
        assertSame(face, BeautyActivity.Companion.getBeautyBitmap());
    }

    private static void idle() {
        // Runs the tasks that are due without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void pick(int position) {
        RecyclerView rv = activity.findViewById(R.id.rv_beauty);
        // The holder must already be laid out; otherwise the lookup returns null and the click
        // throws.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event with no meta state, sent straight to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void stroke() {
        // Down at (5, 5), move to (30, 30), up: one diagonal stroke inside the 40 x 40 view.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_MOVE, 30, 30);
        touch(view, MotionEvent.ACTION_UP, 30, 30);
        idle();
    }

    /** Releases the slider at 80 % of its width, then waits for the shown bitmap to change. */
    private Bitmap slide(int id) throws InterruptedException {
        SeekBar bar = activity.findViewById(id);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 80 % of the bar's width; the progress this gives depends on the bar's padding.
        float x = bar.getWidth() * 0.8f;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        // Polls every 50 ms for up to 10 s, and also stops on the error text so the failure test
        // does not use the whole wait.
        TestServer.waitFor(() -> shown() != face
                || hasText(activity.getWindow().getDecorView(), "unable to process image"), 10000);
        // If time runs out this is still the face, and the caller's checks fail.
        return shown();
    }

    private ShadowCanvas drawView() {
        // A 40 x 40 target, the same size as the face.
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The shadow records the paths and paints drawn, which drawnPath and drawnPaint read by
        // index.
        return Shadow.extract(canvas);
    }

    private Paint drawnPaint(int i) {
        return drawView().getDrawnPathPaint(i);
    }

    private Path drawnPath(int i) {
        return drawView().getDrawnPath(i);
    }

    private int tint(int colorRes) {
        int c = ContextCompat.getColor(activity, colorRes);
        // Strokes are expected at alpha 100 with the colour resource's red, green and blue.
        return Color.argb(100, Color.red(c), Color.green(c), Color.blue(c));
    }

    private Bitmap shown() {
        try {
            // Every check on shown() depends on this field name in BeautyView.
            Field f = BeautyView.class.getDeclaredField("mBitmap");
            f.setAccessible(true);
            return (Bitmap) f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean hasText(View v, String text) {
        // contentEquals also matches styled text, which equals() on a String would not.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
