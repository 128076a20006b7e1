/*
 * Exercises FreeCropActivity opened on a 200 x 300 photo, using FlowTestUtil to drag a rectangular
 * outline across its FreeCropView and tapping the toolbar buttons by id. The assertions look at
 * what the screen leaves behind: the cut-out file in the app's files directory, the next started
 * activity, toasts, the view's layout size, and two private bitmaps read by reflection. open
 * deletes the cut-out before every test, so a file written by an earlier test cannot satisfy a
 * later check.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.SeekBar;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.TestServer;
import com.telrania.coupleFrames.view.FreeCropView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The free crop: trace an outline, reset, rotate, flip, blur, crop on to the erase screen. */
@RunWith(RobolectricTestRunner.class)
public class FreeCropActivityTest {
    private FreeCropActivity activity;
    private FreeCropView view;
    private File cutOut;

    @Before
    public void open() throws Exception {
        // Suit-frame mode makes a finished crop start the erase screen and close this one;
        // cropForAnEditorWaitsForTheEraseResult clears it to get the for-result path instead.
        MainActivity.SUITFRAMEMODE = true;
        MainActivity.SUITFACEFRAMEMODE = false;
        File photo = FlowTestUtil.photo("crop.png", 200, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeCropActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.text_image_path), photo.getPath());
        activity = Robolectric.buildActivity(FreeCropActivity.class, intent).setup().get();
        view = activity.findViewById(R.id.fcv);
        // Deleted here so that resetDropsTheOutline's check that no cut-out exists means this test
        // wrote none.
        cutOut = new File(activity.getFilesDir(), activity.getString(R.string.text_cropImage));
        cutOut.delete();
    }

    private void trace() {
        // Four corners (40,40), (160,40), (160,260), (40,260): down at the first, moves through
        // the middle two, up at the last, giving a 120 x 220 outline inside the photo.
        FlowTestUtil.drag(view, 40, 40, 160, 40, 160, 260, 40, 260);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The crop's next screen can start after some delay, so this polls up to five seconds; peek
     * leaves the started intent for the test to read.
     */
    private void crop() throws InterruptedException {
        tap(R.id.ll_crop);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
    }

    @Test
    public void traceAndCropSavesTheCutOutAndOpensErase() throws Exception {
        trace();
        crop();
        Bitmap saved = BitmapFactory.decodeFile(cutOut.getPath());
        // The cut-out keeps the full 200 x 300 photo size, not the 120 x 220 outline bounds.
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertEquals(EraseCropActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropForAnEditorWaitsForTheEraseResult() throws Exception {
        MainActivity.SUITFRAMEMODE = false;
        trace();
        crop();
        Intent erase = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(activity.isFinishing());
        // An OK result with no data from the erase screen is passed on as this activity's own
        // result, and only then does it finish.
        shadowOf(activity).receiveResult(erase, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropTappedBeforeAnOutlineStillCropsOnceThereIsOneThenNoMore() throws Exception {
        // With no outline, a crop tap starts nothing; after one crop has started the erase screen,
        // a further tap starts nothing more either.
        tap(R.id.ll_crop);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        trace();
        crop();
        assertEquals(EraseCropActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.ll_crop);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void resetDropsTheOutline() throws Exception {
        trace();
        tap(R.id.ll_reset);
        tap(R.id.ll_crop);
        assertEquals("Please Crop the Image...", ShadowToast.getTextOfLatestToast());
        assertFalse(cutOut.exists());
    }

    @Test
    public void rotateTurnsAQuarterEachTap() {
        // The view's size follows the photo: 200 x 300 becomes 300 x 200 after one quarter turn
        // and returns after two.
        tap(R.id.ll_rotate);
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(200, view.getLayoutParams().height);
        tap(R.id.ll_rotate);
        assertEquals(200, view.getLayoutParams().width);
        assertEquals(300, view.getLayoutParams().height);
    }

    @Test
    public void rotateAfterBlurTurnsThePhotoSoResetBringsBackNoBlur() throws Exception {
        // The fields are private, so reflection is used: mBitmapTemp holds the photo as first
        // loaded and mBitmap the one on screen.
        Field base = FreeCropView.class.getDeclaredField("mBitmapTemp");
        Field shown = FreeCropView.class.getDeclaredField("mBitmap");
        base.setAccessible(true);
        shown.setAccessible(true);
        Bitmap photo = (Bitmap) base.get(view);
        trace();
        tap(R.id.ll_blur);
        // Blurring puts a new bitmap on screen in place of the photo.
        assertNotSame(photo, shown.get(view));
        tap(R.id.ll_rotate);
        tap(R.id.ll_reset);
        // After rotate and reset, the shown bitmap is built directly from the photo first loaded,
        // so the blurred copy was not carried through the rotation.
        assertSame(photo, shadowOf((Bitmap) shown.get(view)).getCreatedFromBitmap());
    }

    @Test
    public void flipDropsTheOutlineAndTracingStartsAgain() {
        trace();
        tap(R.id.ll_flip);
        // Flipping drops the outline, and a fresh trace is enough to mark the image cropped again.
        assertFalse(view.isImageCropped());
        trace();
        assertTrue(view.isImageCropped());
    }

    @Test
    public void blurNeedsAnOutlineThenShowsItsSlider() {
        SeekBar blur = activity.findViewById(R.id.sb_blur);
        tap(R.id.ll_blur);
        // Without an outline, blur leaves its slider hidden; once shown, the slider starts at 40,
        // and a flip hides it again.
        assertEquals(View.GONE, blur.getVisibility());
        trace();
        tap(R.id.ll_blur);
        assertEquals(View.VISIBLE, blur.getVisibility());
        assertEquals(40, blur.getProgress());
        tap(R.id.ll_flip);
        assertEquals(View.GONE, blur.getVisibility());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
