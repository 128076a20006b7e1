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
import com.telrania.coupleFrames.utils.MyUtils;

import java.io.File;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BorderEffectActivityTest {

    private final Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

    private BorderEffectActivity open() {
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
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rl_container)).getChildAt(0);
    }

    private static Bitmap shown(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    private static Object field(Object owner, String name) throws Exception {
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
        assertEquals(width / 2, layers.getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_effect_layout).getVisibility());
    }

    @Test
    public void missingPictureToastsAndFinishes() {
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
        effects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_effect_iv).performClick();

        GPUImageToneCurveFilter chosen = (GPUImageToneCurveFilter) field(field(activity, "mGPUImage"), "filter");
        Object aimei = GPUImageFilterTools.createFilterForType(activity, GPUImageFilterTools.FilterType.ACV_AIMEI);
        Object danhuang = GPUImageFilterTools.createFilterForType(activity, GPUImageFilterTools.FilterType.ACV_DANHUANG);
        PointF[] curve = (PointF[]) field(chosen, "rgbCompositeControlPoints");
        assertArrayEquals((PointF[]) field(aimei, "rgbCompositeControlPoints"), curve);
        assertTrue(!curve[1].equals(((PointF[]) field(danhuang, "rgbCompositeControlPoints"))[1]));

        View photoLayer = layers(activity).getChildAt(0);
        Bitmap before = shown(photoLayer);
        activity.findViewById(R.id.ib_done).performClick();
        idle();
        Bitmap after = shown(photoLayer);
        assertNotSame(before, after);
        assertEquals(200, after.getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_effect_layout).getVisibility());
    }

    @Test
    public void saveWritesTheComposedPictureAndOpensFinal() {
        BorderEffectActivity activity = open();
        File saved = new File(activity.getFilesDir(), "myImage");
        saved.delete();
        activity.findViewById(R.id.ib_save_frames).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        assertNotNull(next);
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        Bitmap composed = new MyUtils(activity).loadBitmapFromInternalStorage("myImage");
        assertEquals(layers(activity).getWidth(), composed.getWidth());
        assertEquals(layers(activity).getHeight(), composed.getHeight());
        assertTrue(activity.isFinishing());
    }
}
