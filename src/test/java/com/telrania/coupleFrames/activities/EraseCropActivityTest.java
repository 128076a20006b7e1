/*
 * Tests the erase screen: it loads the bitmap stored under text_cropImage, a short stroke rubs its
 * centre away, and done sends the result on according to static mode flags. With STKMODE set, the
 * erased bitmap is written back under text_cropImage and the screen finishes with RESULT_OK.
 * Otherwise it starts BeautyActivity for a result and passes the bitmap through that class's
 * companion field. When beauty answers, the returned face, or the erased face if beauty was left,
 * is stored under text_myImage. The suit and face-suit flags then open EditActivity or
 * EditFaceActivity; with no flag, the screen just finishes OK. The flags are static, so clearModes
 * resets all three after each test.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.utils.MyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The erase screen: rub parts of the cut-out away, then hand it on by mode. */
@RunWith(RobolectricTestRunner.class)
public class EraseCropActivityTest {
    /**
     * Uses the application context, because the cut-out is saved before any activity exists.
     */
    private final MyUtils utils = new MyUtils(RuntimeEnvironment.getApplication());
    private EraseCropActivity activity;

    @Before
    public void saveCutOut() {
        Bitmap cutOut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Opaque red, so an erased pixel reads as 0 and an untouched one as 0xFFFF0000.
        cutOut.eraseColor(0xFFFF0000);
        utils.saveImageToInternalStorage(cutOut, RuntimeEnvironment.getApplication().getString(R.string.text_cropImage));
    }

    @After
    public void clearModes() {
        EraseCropActivity.STKMODE = false;
        MainActivity.SUITFRAMEMODE = false;
        MainActivity.SUITFACEFRAMEMODE = false;
    }

    /** Opens the screen and rubs the middle of the cut-out away. */
    private void openAndErase() {
        activity = Robolectric.buildActivity(EraseCropActivity.class).setup().get();
        // The erase view is the first child of fl_erase, added once setup() has run.
        View erase = ((android.view.ViewGroup) activity.findViewById(R.id.fl_erase)).getChildAt(0);
        float x = erase.getWidth() / 2f;
        float y = erase.getHeight() / 2f;
        // A 10-pixel horizontal stroke across the centre of the view.
        FlowTestUtil.drag(erase, x - 5, y, x + 5, y);
        activity.findViewById(R.id.bt_done).performClick();
    }

    private static void assertErased(Bitmap bitmap) {
        assertEquals(100, bitmap.getWidth());
        // The centre at (50,50) is cleared, while the corner at (3,3), far from the stroke, stays
        // red.
        assertEquals(0, bitmap.getPixel(50, 50));
        assertEquals(0xFFFF0000, bitmap.getPixel(3, 3));
    }

    @Test
    public void stickerGoesBackToTheEditorErased() {
        // Both flags are set, and the result shows the sticker path is taken: no beauty, just
        // RESULT_OK.
        MainActivity.SUITFRAMEMODE = true; // left set by the frame flow; the sticker mode wins
        EraseCropActivity.STKMODE = true;
        openAndErase();
        assertErased(utils.loadBitmapFromInternalStorage(activity.getString(R.string.text_cropImage)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rubbedStrokesAreSeeThroughOnAPhotoWithNoAlpha() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // With hasAlpha false the stroke could not become transparent, so the erase bitmap must
        // gain an alpha channel.
        photo.setHasAlpha(false); // as a JPEG panel of the collage decodes
        utils.saveImageToInternalStorage(photo, RuntimeEnvironment.getApplication().getString(R.string.text_cropImage));
        EraseCropActivity.STKMODE = true;
        openAndErase();
        View erase = ((android.view.ViewGroup) activity.findViewById(R.id.fl_erase)).getChildAt(0);
        // Reads the view's working bitmap directly to check the pixel under the stroke.
        Bitmap erased = ((EraseCropActivity.EraseView) erase).mBitmap;
        assertTrue(erased.hasAlpha());
        assertEquals(0, erased.getPixel(50, 50));
    }

    @Test
    public void suitFaceGoesThroughBeautyToTheSuitEditor() {
        MainActivity.SUITFRAMEMODE = true;
        openAndErase();
        ShadowActivity.IntentForResult beauty = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BeautyActivity.class.getName(), beauty.intent.getComponent().getClassName());
        // Beauty receives the erased face through the companion field, not through the intent.
        assertErased(BeautyActivity.Companion.getBeautyBitmap());

        Bitmap beautified = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        BeautyActivity.Companion.setBeautyBitmap(beautified);
        shadowOf(activity).receiveResult(beauty.intent, Activity.RESULT_OK, null);
        // After RESULT_OK, the face beauty left in the companion field, 30 wide, is the one saved
        // under text_myImage.
        assertEquals(30, utils.loadBitmapFromInternalStorage(activity.getString(R.string.text_myImage)).getWidth());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void faceSuitFaceOpensTheFaceSuitEditor() {
        MainActivity.SUITFACEFRAMEMODE = true;
        openAndErase();
        Intent beauty = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(beauty, Activity.RESULT_OK, null);
        // The face-suit flag sends the face to EditFaceActivity, not EditActivity.
        assertEquals(EditFaceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void faceForAnEditorKeepsTheErasedOneWhenBeautyIsLeft() {
        // No mode flag is set here, so the face is for whichever editor asked for it.
        openAndErase();
        Intent beauty = shadowOf(activity).getNextStartedActivityForResult().intent;
        BeautyActivity.Companion.setBeautyBitmap(null);
        // Beauty returns nothing and is cancelled.
        shadowOf(activity).receiveResult(beauty, Activity.RESULT_CANCELED, null);
        // The erased face, not the cleared beauty bitmap, ends up under text_myImage, and the
        // screen still finishes OK.
        assertErased(utils.loadBitmapFromInternalStorage(activity.getString(R.string.text_myImage)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
