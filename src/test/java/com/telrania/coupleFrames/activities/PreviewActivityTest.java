/*
 * Drives PreviewActivity in both modes. In collage mode the gallery button opens the image picker
 * and the chosen paths go on to CollageActivity; in frame mode the image-selection panel is hidden
 * and two frame images set MainActivity's mode flags and open FrameActivity. open sets both flags
 * before building, because the screen the activity shows depends on them. The last test checks, on
 * a fixed screen configuration, that each frame image's pulse animation at its largest scale stays
 * clear of the label beneath it.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.telrania.coupleFrames.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** The preview: photos for a collage, or the kind of frame. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * The face flag is reset every time so a value left by another test cannot change which screen
     * appears.
     */
    private static PreviewActivity open(boolean frameMode) {
        MainActivity.SUITFRAMEMODE = frameMode;
        MainActivity.SUITFACEFRAMEMODE = false;
        return Robolectric.buildActivity(PreviewActivity.class).setup().get();
    }

    @Test
    public void galleryPicksPhotosForTheCollageSkippingOneThatDoesNotDecode() throws Exception {
        File good1 = FlowTestUtil.photo("collage_1.png", 40, 40);
        File good2 = FlowTestUtil.photo("collage_2.png", 40, 40);
        // Text in a .jpg lets the picker list the file while decoding fails; turning off invalid
        // image data makes Robolectric's BitmapFactory treat it as undecodable instead of handing
        // back a bitmap.
        File bad = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "broken.jpg");
        Files.write(bad.toPath(), "not an image".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Granted before the activity is built so the picker can read the Pictures folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PreviewActivity activity = open(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_image_selection).getVisibility());

        activity.findViewById(R.id.fab_gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        View screen = picker.getWindow().getDecorView();
        // Selects the broken file between the two good ones in a single multi-select, then
        // confirms with the view tagged "done".
        for (File file : Arrays.asList(good1, bad, good2)) {
            screen.findViewWithTag(file.getAbsolutePath()).performClick();
        }
        screen.findViewWithTag("done").performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The broken file is dropped with a toast and the two good paths still go through;
        // containsAll is used because their order is not checked.
        assertEquals("Unsupported image", ShadowToast.getTextOfLatestToast());
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(2, collage.getStringArrayListExtra(activity.getString(R.string.text_image_path)).size());
        assertTrue(collage.getStringArrayListExtra(activity.getString(R.string.text_image_path))
                .containsAll(Arrays.asList(good1.getAbsolutePath(), good2.getAbsolutePath())));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameKindsSetTheModeAndOpenTheFrameList() {
        PreviewActivity activity = open(true);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_image_selection).getVisibility());
        activity.findViewById(R.id.iv_face_suit_frame).performClick();
        assertTrue(MainActivity.SUITFACEFRAMEMODE);
        assertFalse(MainActivity.SUITFRAMEMODE);
        assertEquals(FrameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh activity is needed for the second kind, because the first has already opened the
        // frame list.
        activity = open(true);
        activity.findViewById(R.id.iv_suit_frame).performClick();
        assertTrue(MainActivity.SUITFRAMEMODE);
        assertFalse(MainActivity.SUITFACEFRAMEMODE);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void frameLabelsSitUnderTheirImagesAtThePulsesPeak() {
        PreviewActivity activity = open(true);
        ViewGroup panel = activity.findViewById(R.id.ll_suit_selection);
        for (int id : new int[] {R.id.iv_suit_frame, R.id.iv_face_suit_frame}) {
            View image = activity.findViewById(id);
            View label = panel.getChildAt(panel.indexOfChild(image) + 1);
            Animation pulse = image.getAnimation();
            // Resets the pulse, initializes it with the image and panel sizes, starts it at time 0
            // and samples one millisecond before its end, which is taken as its peak.
            pulse.reset();
            pulse.initialize(image.getWidth(), image.getHeight(), panel.getWidth(), panel.getHeight());
            pulse.setStartTime(0);
            Transformation peak = new Transformation();
            pulse.getTransformation(pulse.getDuration() - 1, peak);
            // The image bounds are mapped through the peak matrix, so drawn.bottom is measured
            // from the image's top; adding getTop gives the panel position the label must not rise
            // above, and the taller height confirms the pulse really enlarges the image.
            RectF drawn = new RectF(0, 0, image.getWidth(), image.getHeight());
            peak.getMatrix().mapRect(drawn);
            assertTrue(drawn.height() > image.getHeight() && label.getTop() >= image.getTop() + drawn.bottom);
        }
    }
}
