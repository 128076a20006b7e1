/*
 * Walks one user path across four activities, each built by Robolectric from the exact intent its
 * predecessor started, so extras pass along as they do in the app. Three 120×90 PNGs are written
 * into public Pictures and the media permission is granted before the picker is built, so the
 * picker can list them. The collage screen then gets a 2:1 server background, one server sticker
 * and a text. Saving must produce a file the size of the frame, which the effects screen shows at
 * the same width. TestServer runs for the whole class and supplies the background and sticker
 * lists.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Home → collage tile → three photos → background, sticker, text → save → the effects screen. */
@RunWith(RobolectricTestRunner.class)
public class CollageFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds and then asserts, so a condition that is still false fails
        // the test here.
        TestServer.waitFor(done, 10000);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Lays the list out at 480×800 so view holders exist; a position outside that area yields null
     * and then a NullPointerException.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes and consumes the last started intent, whose class must match before the next
        // activity is built from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void threePhotosOnABackgroundWithAStickerAndATextReachTheEffectsScreen() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        String[] names = {"one.png", "two.png", "three.png"};
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                // The quality argument is ignored for PNG; the bitmap only has to end up as a
                // decodable file.
                Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The collage tile leads to PreviewActivity first, not straight to the collage screen.
        home.findViewById(R.id.image_collage).performClick();
        Activity preview = next(home, PreviewActivity.class);
        preview.findViewById(R.id.fab_gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(preview).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        for (String name : names) {
            // Each picker item is found by a tag equal to its file path. All three are selected
            // before the done item returns the list.
            picker.getWindow().getDecorView().findViewWithTag(new File(pictures, name).getPath()).performClick();
        }
        picker.getWindow().getDecorView().findViewWithTag("done").performClick();
        // The picker's result is handed back to the preview, which then starts the collage screen.
        shadowOf(preview).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        CollageActivity collage = next(preview, CollageActivity.class);
        FrameLayout stickers = collage.findViewById(R.id.fl_sticker);
        // Three children, one per picked photo, exist right after setup.
        assertEquals(3, stickers.getChildCount());
        RecyclerView backgrounds = collage.findViewById(R.id.rv_bg_sub_category);
        waitFor(() -> backgrounds.getAdapter() != null);
        collage.findViewById(R.id.ll_bg).performClick();
        // Clicked without waiting for the panel to open, since the grid already has its adapter.
        row(collage, R.id.rv_bg_sub_category, 0).findViewById(R.id.image).performClick(); // wide, 2:1
        View frame = collage.findViewById(R.id.rl_main_collage);
        int width = collage.getResources().getDisplayMetrics().widthPixels;
        // A 2:1 image keeps the frame at display width with a height of width / 2.
        waitFor(() -> frame.getLayoutParams().height == width / 2);

        collage.findViewById(R.id.ll_sticker).performClick();
        row(collage, R.id.rv_sticker, 0).findViewById(R.id.iv_sticker_item).performClick();
        RecyclerView subList = collage.findViewById(R.id.rv_sub_sticker);
        waitFor(() -> subList.getVisibility() == View.VISIBLE);
        row(collage, R.id.rv_sub_sticker, 0).findViewById(R.id.item_simg).performClick();
        // Four children: the three photos plus the new sticker.
        waitFor(() -> stickers.getChildCount() == 4);

        collage.findViewById(R.id.ll_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText("Us");
        dialog.findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        collage.findViewById(R.id.ll_save).performClick();
        waitFor(collage::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(new File(collage.getFilesDir(), "myImage").getPath());
        // Both sides of the saved snapshot equal the frame view's size.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        BorderEffectActivity effects = next(collage, BorderEffectActivity.class);
        assertTrue(!effects.isFinishing());
        // The first child of rl_container is a group of layers, and its bottom ImageView shows the
        // saved bitmap.
        ViewGroup layers = (ViewGroup) ((ViewGroup) effects.findViewById(R.id.rl_container)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) layers.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(saved.getWidth(), shown.getWidth());
    }
}
