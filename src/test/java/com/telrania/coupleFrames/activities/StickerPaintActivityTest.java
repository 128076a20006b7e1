/*
 * Robolectric tests that drive StickerPaintActivity the way a user would. Each test first writes a
 * blank PNG sticker into the app's files folder, or leaves it out, then builds the activity and
 * runs the pending main-looper work. It then sends touch strokes to the paint view and clicks to
 * the undo, redo, mode, done and colour-list items. To read the results, the helpers draw the view
 * onto a fresh canvas and inspect its ShadowCanvas history, where each stroke shows up as one path
 * and the brush as one circle. The tests check the view size, stroke colours, undo and redo,
 * single and multi colour modes, saving on done and opening with no sticker.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.view.KtStickerPaintView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class StickerPaintActivityTest {

    private Activity activity;
    private KtStickerPaintView paintView;

    /** Saves a 100x80 sticker where the editors put it, or none, and opens the screen. */
    private void open(boolean withSticker) throws Exception {
        // The done test reads the saved sticker back from this same name, so the activity both
        // loads and writes the sticker at this path.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                RuntimeEnvironment.getApplication().getString(R.string.text_paintImage));
        if (withSticker) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The 100x80 size matters because the first test expects the paint view, and the
                // done test expects the saved image, to take exactly this size.
                Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        activity = Robolectric.buildActivity(StickerPaintActivity.class).setup().get();
        // Runs work the activity posted during setup, so the paint view and the colour list are
        // ready before the tests query them.
        shadowOf(Looper.getMainLooper()).idle();
        paintView = activity.findViewById(R.id.sticker_paint_view);
    }

    private void stroke(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // All three events share one down time, so they form one gesture; stroke(10, 10), for
        // example, moves from (10, 10) to (30, 20), and the tests count one drawn path per call.
        paintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        paintView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 20, y + 10, 0));
        paintView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 20, y + 10, 0));
    }

    /** What the view draws now: its strokes are paths, its brush a circle. */
    private ShadowCanvas drawn() {
        // Each call draws onto a new canvas, so the path and circle counts reflect only the
        // current state of the view, not earlier draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
        paintView.draw(canvas);
        return shadowOf(canvas);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int color(int res) {
        return ContextCompat.getColor(activity, res);
    }

    @Test
    public void showsTheStickerAndPaintsABrownStrokeWithTheBrush() throws Exception {
        open(true);
        assertEquals(100, paintView.getWidth());
        assertEquals(80, paintView.getHeight());
        stroke(10, 10);
        ShadowCanvas canvas = drawn();
        // One stroke gives one path, and the brush stays drawn afterwards as one circle.
        assertEquals(1, canvas.getPathPaintHistoryCount());
        assertEquals(color(R.color.colorBrown), canvas.getDrawnPathPaint(0).getColor());
        assertEquals(1, canvas.getCirclePaintHistoryCount());
    }

    @Test
    public void undoAndRedoAStroke() throws Exception {
        open(true);
        stroke(10, 10);
        stroke(40, 40);
        // Undo drops the later of the two strokes, so one path remains; redo brings the path count
        // back to two.
        click(R.id.ll_undo);
        assertEquals(1, drawn().getPathPaintHistoryCount());
        assertEquals(color(R.color.colorPrimary), ((TextView) activity.findViewById(R.id.text_undo)).getCurrentTextColor());
        click(R.id.ll_redo);
        assertEquals(2, drawn().getPathPaintHistoryCount());
    }

    @Test
    public void aTappedColourBecomesTheBrush() throws Exception {
        open(true);
        RecyclerView list = activity.findViewById(R.id.rv_hair_colors);
        // This gives a holder only because open() already ran the layout; position 2 is checked by
        // name first, so the test fails clearly if the list order changes.
        View mocha = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Mocha", ((TextView) mocha.findViewById(R.id.text_name)).getText().toString());
        mocha.performClick();
        // The idle lets the tap's posted effects reach the view before the stroke, so the stroke
        // takes the new colour.
        shadowOf(Looper.getMainLooper()).idle();
        stroke(10, 10);
        assertEquals(color(R.color.colorMocha), drawn().getDrawnPathPaint(0).getColor());
        TextView name = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.text_name);
        assertEquals(color(R.color.colorPrimary), name.getCurrentTextColor());
    }

    @Test
    public void multiModeKeepsEachStrokesColourAndSingleModeUsesOne() throws Exception {
        open(true);
        RecyclerView list = activity.findViewById(R.id.rv_hair_colors);
        click(R.id.ll_multi_mode);
        stroke(10, 10);
        // Position 1 is the colour that the assertion below expects as coffee.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        stroke(40, 40);
        ShadowCanvas canvas = drawn();
        assertEquals(color(R.color.colorBrown), canvas.getDrawnPathPaint(0).getColor());
        assertEquals(color(R.color.colorCoffee), canvas.getDrawnPathPaint(1).getColor());
        // Switching to single mode repaints every existing stroke with the current brush, so both
        // paths turn coffee, including the one first drawn brown.
        click(R.id.ll_single_mode);
        canvas = drawn();
        assertEquals(color(R.color.colorCoffee), canvas.getDrawnPathPaint(0).getColor());
        assertEquals(color(R.color.colorCoffee), canvas.getDrawnPathPaint(1).getColor());
    }

    @Test
    public void doneSavesThePaintedStickerWithoutTheBrushAndReturnsOk() throws Exception {
        open(true);
        File file = new File(activity.getFilesDir(), activity.getString(R.string.text_paintImage));
        // Deleting the file first proves that done wrote the image read below, rather than the
        // test seeing the sticker left by open().
        file.delete();
        stroke(10, 10);
        click(R.id.ll_done);
        assertEquals(0, drawn().getCirclePaintHistoryCount());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(saved);
        assertEquals(100, saved.getWidth());
        assertEquals(80, saved.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensWithoutAStickerFile() throws Exception {
        open(false);
        stroke(10, 10);
        // With no sticker loaded, a stroke adds no path, yet the colour list still fills with all
        // 20 entries.
        assertEquals(0, drawn().getPathPaintHistoryCount());
        assertEquals(20, ((RecyclerView) activity.findViewById(R.id.rv_hair_colors)).getAdapter().getItemCount());
    }
}
