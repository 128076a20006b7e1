/*
 * Drives CollageActivity under Robolectric the way a user would. open builds it from an intent
 * that carries photo paths, and the tests then tap tabs, list items and sticker handles. They
 * check the views, the NewStickerView children of fl_sticker, toasts, dialogs and the activities
 * it starts. TestServer is started once for the class and must be running while the activity
 * fetches its lists; the broken-categories test restarts it in its own finally block so later
 * tests see the usual data. The activity field is shared by every helper and is set either by open
 * or directly by a test. Clicks and taps idle the main looper afterwards so that posted work has
 * run before anything is asserted.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.TextSticker.TextSticker;
import com.TextSticker.TextStickerView;
import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerMode;
import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.TestServer;
import com.telrania.coupleFrames.view.NewStickerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The collage editor driven as a user, with the Parse server stand-in and photo files made here. */
@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    /**
     * Set anew by each test before any view helper runs; the helpers throw a NullPointerException
     * while it is still null.
     */
    private CollageActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for every test in the class; the test with broken categories restarts it in
        // its own finally block.
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    /**
     * Writes an all-black w×h PNG, because a new TYPE_INT_RGB image has every pixel zero, creating
     * dir first and returning the path. A file of the same name is overwritten, which the
     * sticker-bar test uses to change what the activity reads back.
     */
    private static String photo(File dir, String name, int w, int h) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** Picasso hands on its results in batches 200 ms apart on the looper clock, so the clock moves too. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The assert after the wait turns a condition that is still false after 10 seconds of 50
        // ms polls into a test failure at this point.
        TestServer.waitFor(done, 10000, Duration.ofMillis(50));
        assertTrue(done.getAsBoolean());
    }

    /** Opens the editor with the given photo paths, as the preview does, and waits for its lists. */
    private void open(String... paths) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        // With zero paths the list is empty, which the tab tests use to start with no photo
        // stickers.
        for (String p : paths) list.add(p);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putStringArrayListExtra("image_path", list);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when it returns.
        activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        RecyclerView bgGrid = activity.findViewById(R.id.rv_bg_sub_category);
        // Waiting for the background grid's adapter lets the start-up fetch finish before the test
        // touches any tab.
        waitFor(() -> bgGrid.getAdapter() != null);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // 300 ms of looper time also runs delayed work posted by the click; a plain idle() would
        // only run what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Lays out and returns the item view at a list position. */
    private View item(int listId, int position, int childId) {
        RecyclerView list = view(listId);
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at a fixed 480×800 first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out inside
        // that area, which would end in a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(childId);
    }

    private static void tap(View v, float x, float y, int times) {
        // Each tap is a DOWN at t and an UP 10 ms later, and taps start 100 ms apart. With times =
        // 2 the second DOWN comes 90 ms after the first UP, well inside Android's double-tap
        // timeout, so the view sees a double tap.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < times; i++, t += 100) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Touch events are dispatched synchronously; idling afterwards runs whatever the touch
        // handlers posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks from the runtime class up through its superclasses, so a private field declared on
        // a parent is found too. If no class declares the name, NoSuchFieldException is thrown.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private Dialog typeText(String text) {
        // Takes the most recent dialog, so the click that opened the text dialog must come right
        // before this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText(text);
        dialog.findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private TextSticker addText(String text) {
        click(R.id.ll_text);
        typeText(text);
        // Returns whatever sticker the text view currently holds, which is null when OK added
        // nothing.
        return (TextSticker) ((TextStickerView) view(R.id.tsv_edit)).getCurrentSticker();
    }

    private NewStickerView sticker(int i) {
        // Children are kept in drawing order, so index 0 is the back-most and bringing a sticker
        // to the front moves it to the last index.
        return (NewStickerView) ((FrameLayout) view(R.id.fl_sticker)).getChildAt(i);
    }

    @Test
    public void previewPhotosBecomeStickersOnTheDefaultBackground() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The asserted sizes trace the scaling of each photo: 300×150 becomes 200×100, and 60×60
        // becomes 40 wide.
        open(photo(dir, "a.png", 300, 150), photo(dir, "b.png", 90, 120), photo(dir, "c.png", 60, 60));
        FrameLayout stickers = view(R.id.fl_sticker);
        assertEquals(3, stickers.getChildCount());
        assertEquals(200, sticker(0).getBitmap().getWidth());
        assertEquals(100, sticker(0).getBitmap().getHeight());
        assertEquals(40, sticker(2).getBitmap().getWidth());
        // Both sides of the frame are compared with the display width, which is the size it has
        // before any background is chosen.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, view(R.id.rl_main_collage).getLayoutParams().width);
        assertEquals(width, view(R.id.rl_main_collage).getLayoutParams().height); // square default
    }

    @Test
    public void galleryTabAddsThePickedPhoto() throws Exception {
        open();
        @SuppressWarnings("deprecation")
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String path = photo(pictures, "picked.png", 120, 90);
        // Granted before the tap, because the next step expects the gallery click to have started
        // the picker for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(R.id.ll_gallery);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery tab's picker settings travel as a serializable extra; the assertions pin the
        // language, single mode and no camera.
        ImagePickerConfig config = (ImagePickerConfig) started.getSerializableExtra("ImagePickerConfig");
        assertEquals("en", config.getLanguage());
        assertEquals(ImagePickerMode.SINGLE, config.getMode());
        assertFalse(config.isShowCamera());
        // The real picker activity is built from the same intent, so it reads that configuration.
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, started).setup().get();
        picker.getWindow().getDecorView().findViewWithTag(path).performClick(); // single mode returns at once
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and data to the collage activity as if the picker had
        // returned to it; idling then lets the activity add the photo.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((FrameLayout) view(R.id.fl_sticker)).getChildCount());
        // A 120×90 photo gives a sticker 80 wide, the same two-thirds ratio as the photos passed
        // at start.
        assertEquals(80, sticker(0).getBitmap().getWidth());
    }

    @Test
    public void serverBackgroundSetsTheFrameShape() throws Exception {
        open();
        click(R.id.ll_bg);
        // The background panel opens on the first tap.
        assertEquals(View.VISIBLE, view(R.id.ll_server_bg).getVisibility());
        RecyclerView grid = view(R.id.rv_bg_sub_category);
        assertEquals(2, grid.getAdapter().getItemCount()); // first category, fetched on arrival
        // Switches to the second category and back again. Each switch refills the same grid, and
        // waiting on its count shows the refresh is done before the next tap.
        item(R.id.rv_bg_category, 1, R.id.text_name).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        item(R.id.rv_bg_category, 0, R.id.text_name).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        item(R.id.rv_bg_sub_category, 0, R.id.image).performClick(); // wide.png, 64x32
        assertEquals(View.GONE, view(R.id.ll_server_bg).getVisibility());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // A 64×32 image is twice as wide as it is tall, so the frame keeps the display width and
        // its height becomes width / 2, for example 240 on a 480-pixel display. The new height is
        // waited for rather than read at once.
        waitFor(() -> view(R.id.rl_main_collage).getLayoutParams().height == width / 2);
        assertEquals(width, view(R.id.rl_main_collage).getLayoutParams().width);
    }

    @Test
    public void backgroundCategoriesThatFailOrAreEmptyLeaveTheScreenUsable() throws Exception {
        try {
            // The activity is built directly instead of with open, and the wait is on the category
            // list rather than on the wallpaper grid.
            TestServer.restartWithBrokenCategories(1142);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                    .putStringArrayListExtra("image_path", new ArrayList<>());
            activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
            waitFor(() -> ((RecyclerView) view(R.id.rv_bg_category)).getAdapter() != null);
            click(R.id.ll_bg);
            // Each tap shows a loading dialog; the check is that the dialog is dismissed even
            // though that category's wallpapers cannot be loaded.
            for (int category = 0; category < 2; category++) { // no AppXML row; no JSON file
                item(R.id.rv_bg_category, category, R.id.text_name).performClick();
                Dialog loading = ShadowDialog.getLatestDialog();
                assertTrue(loading.isShowing());
                waitFor(() -> !loading.isShowing());
            }

            // Replaces the category file with an empty list and builds a fresh activity from the
            // same intent.
            TestServer.restartWith("files/bg_categories_1142.json", "{\"categories\": []}");
            activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
            // The condition is never true, so this call only lets 1.5 seconds pass for the
            // start-up fetch to return.
            TestServer.waitFor(() -> false, 1500);
            click(R.id.ll_bg); // no category: the panel stays shut, as offline
            // The toast text is compared with the app's own string resource.
            assertEquals(activity.getString(R.string.enable_internet), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, view(R.id.ll_server_bg).getVisibility());
        } finally {
            // Restarting here, even after a failed assertion, gives the later tests the usual data
            // again.
            TestServer.stop();
            TestServer.start();
        }
    }

    @Test
    public void stickersAndOverlaysComeFromTheirSubLists() throws Exception {
        open();
        FrameLayout stickers = view(R.id.fl_sticker);
        // The sticker and overlay tabs share the category list rv_sticker and the sub list
        // rv_sub_sticker; only their contents differ.
        click(R.id.ll_sticker);
        RecyclerView categories = view(R.id.rv_sticker);
        RecyclerView subList = view(R.id.rv_sub_sticker);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(1, categories.getAdapter().getItemCount());
        item(R.id.rv_sticker, 0, R.id.iv_sticker_item).performClick();
        // The sub list becomes visible once the category's items are loaded, so visibility is what
        // the test waits for.
        waitFor(() -> subList.getVisibility() == View.VISIBLE);
        assertEquals(2, subList.getAdapter().getItemCount()); // "stickers" of 2011
        item(R.id.rv_sub_sticker, 1, R.id.item_simg).performClick();
        // The pick adds the sticker later, hence the wait. Afterwards both the sub list and the
        // hide button are gone.
        waitFor(() -> stickers.getChildCount() == 1);
        assertEquals(View.GONE, subList.getVisibility());
        assertEquals(View.GONE, view(R.id.ib_hide).getVisibility());

        // The overlay goes into the same fl_sticker, so the child count goes from one to two.
        click(R.id.ll_overlay);
        assertEquals(View.VISIBLE, categories.getVisibility());
        item(R.id.rv_sticker, 0, R.id.iv_sticker_item).performClick();
        waitFor(() -> subList.getVisibility() == View.VISIBLE);
        assertEquals(1, subList.getAdapter().getItemCount()); // "overlays" of 2701
        item(R.id.rv_sub_sticker, 0, R.id.item_simg).performClick();
        waitFor(() -> stickers.getChildCount() == 2);
    }

    @Test
    public void textStickerAndItsTools() throws Exception {
        open();
        // Adding the text also shows the hint toast checked below, and the new sticker starts
        // white.
        TextSticker text = addText("Us");
        assertEquals("Us", text.getText());
        assertEquals("Double tap text to edit text", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getColor(R.color.white), field(text, "textColor"));

        // Each click idles for 300 ms, so the bold, italic and underline toggles reach the current
        // sticker before its private fields are read by reflection.
        click(R.id.iv_bold_text);
        click(R.id.iv_italic_text);
        click(R.id.iv_underline_text);
        assertEquals(true, field(text, "bold"));
        assertEquals(true, field(text, "italic"));
        assertTrue(((android.text.TextPaint) field(text, "textPaint")).isUnderlineText());
        // Adapter position 2 is the third swatch, color_03_Yellow.
        item(R.id.rv_text_color, 2, R.id.item_iv_color).performClick();
        assertEquals(activity.getColor(R.color.color_03_Yellow), field(text, "textColor"));
        // A font pick at any position other than 0 must leave a typeface on the paint.
        item(R.id.rv_text_font, 1, R.id.item_tv_font).performClick();
        assertTrue(((android.text.TextPaint) field(text, "textPaint")).getTypeface() != null);
        ((SeekBar) view(R.id.sb_text_size)).setProgress(40);
        ((SeekBar) view(R.id.sb_text_shadow)).setProgress(20);
        ((SeekBar) view(R.id.sb_text_opacity)).setProgress(50);
        // SeekBar.setProgress calls the change listener synchronously, so no idle is needed. Here
        // progress 40 gives text size 40, progress 20 gives shadow radius 2, and opacity 50 is
        // kept as 50.
        assertEquals(40f, text.getTextSize(), 0f);
        assertEquals(2, text.getShadowRadius());
        assertEquals(50, field(text, "opacity"));
    }

    @Test
    public void tappingTextOpensToolsAndDoubleTapEditsIt() throws Exception {
        open();
        TextStickerView tsv = view(R.id.tsv_edit);
        TextSticker text = addText("Hello");
        // Idling lets the text sticker be measured and placed before its matrix is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The sticker's centre in its own coordinates is mapped through its matrix to the view
        // coordinates that the touch events need.
        float[] c = {text.getWidth() / 2f, text.getHeight() / 2f};
        text.getMatrix().mapPoints(c);
        tap(tsv, c[0], c[1], 2); // a tap opens the text tools, a double tap the edit dialog
        assertEquals(View.VISIBLE, view(R.id.ll_text_layout).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hello", ((EditText) dialog.findViewById(R.id.dialogEditText)).getText().toString());
        typeText("Hi");
        assertEquals("Hi", text.getText());

        // The local corners (0,0) and (width,0) are mapped the same way to reach the two top
        // icons.
        float[] corners = {0, 0, text.getWidth(), 0};
        text.getMatrix().mapPoints(corners);
        tap(tsv, corners[0], corners[1], 1); // left-top: flip
        assertTrue(text.isFlippedHorizontally());
        tap(tsv, corners[2], corners[3], 1); // right-top: delete
        assertNull(tsv.getCurrentSticker());
    }

    @Test
    public void emptyTextAddsNoSticker() throws Exception {
        open();
        // Empty text leaves the text view without a current sticker and shows no toast.
        assertNull(addText(""));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoStickerBarErasesPaintsFlipsAndDeletes() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // With two photos, tapping the first one moves it from index 0 to index 1.
        open(photo(dir, "a.png", 300, 150), photo(dir, "b.png", 90, 60));
        NewStickerView first = sticker(0);
        // Half the view's own size is its centre in its own coordinates, which is what
        // dispatchTouchEvent expects.
        tap(first, first.getWidth() / 2f, first.getHeight() / 2f, 1);
        assertEquals(View.VISIBLE, view(R.id.ll_stickerbar).getVisibility());
        assertTrue(sticker(1) == first); // brought to front

        ShadowActivity shadow = shadowOf(activity);
        File files = activity.getFilesDir();
        // Before starting the erase screen, the activity saves the sticker into filesDir as
        // cropImage and sets EraseCropActivity.STKMODE.
        click(R.id.ll_sticker_erase);
        ShadowActivity.IntentForResult erase = shadow.getNextStartedActivityForResult();
        assertEquals(EraseCropActivity.class.getName(), erase.intent.getComponent().getClassName());
        assertTrue(EraseCropActivity.STKMODE);
        assertTrue(new File(files, "cropImage").exists());
        // Overwrites that file with a 30×30 image. RESULT_OK with null data makes the activity
        // reload it, so the sticker becomes 30 wide.
        photo(files, "cropImage", 30, 30); // what the erase screen hands back
        shadow.receiveResult(erase.intent, Activity.RESULT_OK, null);
        assertEquals(30, first.getBitmap().getWidth());

        click(R.id.ll_sticker_paint);
        ShadowActivity.IntentForResult paint = shadow.getNextStartedActivityForResult();
        assertEquals(StickerPaintActivity.class.getName(), paint.intent.getComponent().getClassName());
        // The same round trip runs through paintImage: a 20×10 image in gives a sticker 20 wide.
        photo(files, "paintImage", 20, 10);
        shadow.receiveResult(paint.intent, Activity.RESULT_OK, null);
        assertEquals(20, first.getBitmap().getWidth());

        // Flip replaces the bitmap object instead of changing it in place, so the test compares
        // identity.
        Object before = first.getBitmap();
        click(R.id.ll_sticker_flip);
        assertNotSame(before, first.getBitmap());

        // Delete removes the selected sticker and hides the bar, leaving the other photo as the
        // only child.
        click(R.id.ll_sticker_delete);
        assertEquals(1, ((FrameLayout) view(R.id.fl_sticker)).getChildCount());
        assertTrue(sticker(0) != first);
        assertEquals(View.GONE, view(R.id.ll_stickerbar).getVisibility());
    }

    @Test
    public void hideCollapsesThePanels() throws Exception {
        open();
        click(R.id.ll_sticker);
        // Hide closes the sticker category list and hides itself.
        click(R.id.ib_hide);
        assertEquals(View.GONE, view(R.id.rv_sticker).getVisibility());
        assertEquals(View.GONE, view(R.id.ib_hide).getVisibility());
    }

    @Test
    public void backClosesTheBackgroundPanelThenAsks() throws Exception {
        open();
        click(R.id.ll_bg);
        // The first back press only closes the background panel. The second opens a confirmation
        // AlertDialog, and its positive button finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.ll_server_bg).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveSnapshotsTheFrameAndOpensEffects() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        open(photo(dir, "a.png", 300, 150));
        addText("Us");
        // Saving writes the frame to filesDir as myImage, starts BorderEffectActivity and
        // finishes; waiting on isFinishing covers the part that happens later.
        click(R.id.ll_save);
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BorderEffectActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(activity.getFilesDir(), "myImage");
        assertTrue(saved.exists());
        View frame = view(R.id.rl_main_collage);
        // The saved image is as wide as the frame view, and the text view is locked once saving is
        // done.
        assertEquals(frame.getWidth(), android.graphics.BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(((TextStickerView) view(R.id.tsv_edit)).isLocked());
    }
}
