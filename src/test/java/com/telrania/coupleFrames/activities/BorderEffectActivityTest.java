package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.telrania.coupleFrames.GPUImageFilterTools;
import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.TestServer;
import com.telrania.coupleFrames.utils.MyUtils;

import java.io.File;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BorderEffectActivityTest {

    /**
     * Aspect ratio 2:1, which the layout height check relies on.
     */
    private final Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves all tests; start waits while another build holds the port.
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    /** Idles the main looper until the check holds (background work: Parse, Volley, Picasso). */
    private static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
        TestServer.waitFor(check, 10000);
        // Once the wait is over, the test fails if the check still does not hold, rather than
        // going on.
        assertTrue(check.getAsBoolean());
    }

    /** Taps a tab, waits for its server list and taps the item's thumbnail. */
    private static void pick(BorderEffectActivity activity, int tab, int item) throws InterruptedException {
        activity.findViewById(tab).performClick();
        RecyclerView list = activity.findViewById(R.id.rv_frame);
        await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(item) != null);
        list.findViewHolderForAdapterPosition(item).itemView.performClick();
        System.gc(); // Picasso holds a Target weakly: the download must still land
    }

    private BorderEffectActivity open() {
        // Written under the file name the activity loads, before it is built.
        new MyUtils(RuntimeEnvironment.getApplication()).saveImageToInternalStorage(picture, "myImage");
        BorderEffectActivity activity = Robolectric.buildActivity(BorderEffectActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** mRl1, the composed picture: the photo, the frame layer, the overlay layer. */
    private static ViewGroup layers(BorderEffectActivity activity) {
        // The first child of rl_container is the group that holds the layers.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rl_container)).getChildAt(0);
    }

    private static Bitmap shown(View imageView) {
        // The cast fails if the layer shows anything but a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not at its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void showsThePicture() {
        BorderEffectActivity activity = open();
        ViewGroup layers = layers(activity);
        Bitmap photo = shown(layers.getChildAt(0));
        assertEquals(200, photo.getWidth());
        assertEquals(100, photo.getHeight());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, layers.getLayoutParams().width);
        // Example: a display 360 px wide gives a group 180 px tall, matching the picture's 2:1
        // shape.
        assertEquals(width / 2, layers.getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_effect_layout).getVisibility());
    }

    @Test
    public void missingPictureToastsAndFinishes() {
        // With no saved picture the activity must warn and close at creation.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "myImage").delete();
        BorderEffectActivity activity = Robolectric.buildActivity(BorderEffectActivity.class).setup().get();
        assertEquals("Unknown error please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedEffectIsPreviewedThenApplied() throws Exception {
        BorderEffectActivity activity = open();
        RecyclerView effects = activity.findViewById(R.id.effectsrecycler);
        assertEquals(25, effects.getAdapter().getItemCount());
        // The click goes to the item's inner image view, not to the row itself.
        effects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_effect_iv).performClick();

        // The filter the activity's GPUImage now holds.
        GPUImageToneCurveFilter chosen = (GPUImageToneCurveFilter) field(field(activity, "mGPUImage"), "filter");
        Object aimei = GPUImageFilterTools.createFilterForType(activity, GPUImageFilterTools.FilterType.ACV_AIMEI);
        Object danhuang = GPUImageFilterTools.createFilterForType(activity, GPUImageFilterTools.FilterType.ACV_DANHUANG);
        PointF[] curve = (PointF[]) field(chosen, "rgbCompositeControlPoints");
        assertArrayEquals((PointF[]) field(aimei, "rgbCompositeControlPoints"), curve);
        // The curve also has to differ from another tone curve at point 1, so a match with every
        // ACV curve cannot pass.
        assertTrue(!curve[1].equals(((PointF[]) field(danhuang, "rgbCompositeControlPoints"))[1]));

        View photoLayer = layers(activity).getChildAt(0);
        Bitmap before = shown(photoLayer);
        // Done applies the previewed filter to the photo layer and hides the effect panel.
        activity.findViewById(R.id.ib_done).performClick();
        idle();
        Bitmap after = shown(photoLayer);
        // A new bitmap is shown, still 200 px wide.
        assertNotSame(before, after);
        assertEquals(200, after.getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_effect_layout).getVisibility());
    }

    @Test
    public void borderAndLightingAreLaidOverBlendedDeletedAndHidden() throws Exception {
        BorderEffectActivity activity = open();
        ViewGroup layers = layers(activity);
        ImageView frame = (ImageView) ((ViewGroup) layers.getChildAt(1)).getChildAt(0);
        ViewGroup overlay = (ViewGroup) layers.getChildAt(2);

        pick(activity, R.id.ll_border, 1);
        await(() -> frame.getDrawable() != null);
        assertEquals(16, shown(frame).getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_frame).getVisibility());

        pick(activity, R.id.ll_space, 0);
        // A lighting item adds exactly one image view to the overlay layer.
        await(() -> overlay.getChildCount() == 1);
        ImageView light = (ImageView) overlay.getChildAt(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_seek_bar).getVisibility());
        ((android.widget.SeekBar) activity.findViewById(R.id.sb_blend)).setProgress(128);
        // Progress 128 gives image alpha 128, so the bar maps straight onto alpha.
        assertEquals(128, light.getImageAlpha());

        activity.findViewById(R.id.ll_space).performClick();
        // Delete removes the overlay but leaves the frame.
        activity.findViewById(R.id.ib_delete).performClick();
        assertEquals(0, overlay.getChildCount());
        assertNotNull(frame.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_blend).getVisibility());

        activity.findViewById(R.id.ll_bokeh).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_frame).getVisibility());
        // Hide closes the list and hides its own button.
        activity.findViewById(R.id.ib_hide).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rv_frame).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ib_hide).getVisibility());
    }

    @Test
    public void saveWritesTheComposedPictureAndOpensFinal() throws Exception {
        BorderEffectActivity activity = open();
        // Deleting the input first means the file read later can only come from the save.
        new File(activity.getFilesDir(), "myImage").delete();
        activity.findViewById(R.id.ib_save_frames).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the array once
        // seen.
        await(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(FinalActivity.class.getName(), next[0].getComponent().getClassName());
        Bitmap composed = new MyUtils(activity).loadBitmapFromInternalStorage("myImage");
        // The saved picture has the composed group's laid-out size.
        assertEquals(layers(activity).getWidth(), composed.getWidth());
        assertEquals(layers(activity).getHeight(), composed.getHeight());
        assertTrue(activity.isFinishing());
    }
}
