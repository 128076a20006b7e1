/*
 * Runs EditActivity under Robolectric through its tabs, face slots, sticker bar and save. Before
 * each test, open resets the static state the frame list and the erase screen would leave: two
 * frames in FrameActivity.mSuitArray, RvFrameAdapter.suitBitmap, and a 30×40 face stored under
 * text_myImage through MyUtils. Only then is the activity built, since it reads that state when it
 * is created. Later steps fake the return of other screens in the same way, with saved overwriting
 * a named internal image before receiveResult. Server lists arrive later, so tests poll adapter
 * counts with TestServer.waitFor, and FlowTestUtil supplies rows, drags, photos and picks.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.TextSticker.TextSticker;
import com.TextSticker.TextStickerView;
import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.TestServer;
import com.telrania.coupleFrames.adapters.RvFrameAdapter;
import com.telrania.coupleFrames.utils.MyUtils;
import com.telrania.coupleFrames.view.NewStickerView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The suit editor, each job as a user does it, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Reads and writes the same internal files the activity uses, named by the app's string
     * resources.
     */
    private final MyUtils utils = new MyUtils(RuntimeEnvironment.getApplication());
    private EditActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    /** As the frame list and the erase screen leave things: a frame chosen, a face saved. */
    @Before
    public void open() throws Exception {
        // These fields are static, so they are cleared first; otherwise entries from an earlier
        // test would stay in the list.
        FrameActivity.mSuitArray.clear();
        FrameActivity.mSuitArray.add(R.drawable.image_frame_suit_01);
        FrameActivity.mSuitArray.add(R.drawable.image_frame_suit_02);
        // The exact object is checked by identity in the first two tests.
        RvFrameAdapter.suitBitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.image_frame_suit_01);
        saved(R.string.text_myImage, 30, 40);
        activity = Robolectric.buildActivity(EditActivity.class).setup().get();
    }

    private void saved(int name, int w, int h) {
        // Stores a blank w×h bitmap under the name held in a string resource. Tests overwrite a
        // name to fake what another screen would leave there.
        utils.saveImageToInternalStorage(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888),
                RuntimeEnvironment.getApplication().getString(name));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static Bitmap shown(ImageView image) {
        // Returns null while the ImageView has no drawable, so waits can poll for an image still
        // loading. A drawable that is not a BitmapDrawable would fail the cast.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static int count(RecyclerView list) {
        // Returns zero while no adapter is set, so a wait can begin before the list is loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private void click(int list, int position, int item) {
        FlowTestUtil.row(view(list), position).findViewById(item).performClick();
    }

    /** Opens the tab, a category, and adds its sub-item as a sticker. */
    private NewStickerView addSticker(int tab, int subItems) throws Exception {
        // The tab is clicked again on every poll until the category list holds exactly one entry,
        // which covers a list still loading at the first click.
        TestServer.waitFor(() -> { view(tab).performClick(); return count(view(R.id.rv_sticker)) == 1; }, 10000);
        assertEquals(View.VISIBLE, view(R.id.rv_sticker).getVisibility());
        click(R.id.rv_sticker, 0, R.id.iv_sticker_item);
        // subItems is how many items the first category must show: 2 for stickers and 1 for
        // overlays.
        TestServer.waitFor(() -> count(view(R.id.rv_sub_sticker)) == subItems, 10000);
        assertEquals(View.VISIBLE, view(R.id.rv_sub_sticker).getVisibility());
        click(R.id.rv_sub_sticker, 0, R.id.item_simg);
        ViewGroup stickers = view(R.id.fl_sticker);
        TestServer.waitFor(() -> stickers.getChildCount() == 1, 10000);
        assertEquals(View.GONE, view(R.id.rv_sub_sticker).getVisibility());
        assertEquals(View.GONE, view(R.id.ib_hide).getVisibility());
        // The new sticker is expected as the only child, at index 0.
        return (NewStickerView) stickers.getChildAt(0);
    }

    /** Adds a sticker and taps it, which opens the sticker bar. */
    private NewStickerView selectSticker() throws Exception {
        NewStickerView sticker = addSticker(R.id.ll_sticker, 2);
        FlowTestUtil.row(view(R.id.rv_frame), 0); // idle layout
        // The sticker gets an explicit 320×400 frame so that (160, 200) is its centre; a drag that
        // starts and ends there acts as a tap.
        sticker.layout(0, 0, 320, 400);
        FlowTestUtil.drag(sticker, 160, 200, 160, 200);
        assertEquals(View.VISIBLE, view(R.id.ll_stickerbar).getVisibility());
        return sticker;
    }

    private TextSticker addText(String text) {
        view(R.id.ll_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText(text);
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Idling lets the text view take the new sticker before it is read; with empty text it
        // stays null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (TextSticker) ((TextStickerView) view(R.id.tsv_edit)).getCurrentSticker();
    }

    private static Object field(Object of, String name) throws Exception {
        // Only the fields TextSticker itself declares are searched, so a field declared on a
        // superclass would throw NoSuchFieldException.
        Field f = TextSticker.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    public void opensWithTheChosenFrameAndTheFace() {
        // The frame view shows the very bitmap seeded in open, and the men's face slot shows the
        // 30-wide saved face.
        assertSame(RvFrameAdapter.suitBitmap, shown(view(R.id.iv_main_edit)));
        assertEquals(30, shown(view(R.id.iv_men_face)).getWidth());
    }

    @Test
    public void frameTabChangesTheFrame() {
        view(R.id.ll_frame).performClick();
        assertEquals(View.VISIBLE, view(R.id.rv_frame).getVisibility());
        Bitmap before = shown(view(R.id.iv_main_edit));
        // Picking position 1 shows a different bitmap, stores it back into
        // RvFrameAdapter.suitBitmap and closes the list.
        click(R.id.rv_frame, 1, R.id.image_rv_frame);
        assertNotSame(before, shown(view(R.id.iv_main_edit)));
        assertSame(RvFrameAdapter.suitBitmap, shown(view(R.id.iv_main_edit)));
        assertEquals(View.GONE, view(R.id.rv_frame).getVisibility());
    }

    @Test
    public void backgroundFromACategorysWallpapers() throws Exception {
        // Waits for the first category's two wallpapers before the panel is opened.
        TestServer.waitFor(() -> count(view(R.id.rv_bg_sub_category)) == 2, 10000); // first category's
        view(R.id.ll_bg).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_server_bg).getVisibility());
        View lines = FlowTestUtil.row(view(R.id.rv_bg_category), 1).findViewById(R.id.text_name);
        lines.performClick();
        lines.performClick(); // a quick second tap, before the list is laid out again
        // The two quick taps must end with the second category's single wallpaper, not a doubled
        // or mixed list.
        TestServer.waitFor(() -> count(view(R.id.rv_bg_sub_category)) == 1, 10000);
        click(R.id.rv_bg_sub_category, 0, R.id.image);
        TestServer.waitFor(() -> shown(view(R.id.iv_background_edit)) != null, 10000);
        // The chosen wallpaper is shown 48 pixels wide, and the panel closes after the pick.
        assertEquals(48, shown(view(R.id.iv_background_edit)).getWidth());
        assertEquals(View.GONE, view(R.id.ll_server_bg).getVisibility());
    }

    @Test
    public void backgroundCategoriesThatFailOrAreEmptyLeaveTheScreenUsable() throws Exception {
        try {
            TestServer.restartWithBrokenCategories(1195);
            activity = Robolectric.buildActivity(EditActivity.class).setup().get();
            // The broken data still lists two categories, and the loop below taps each one in
            // turn.
            TestServer.waitFor(() -> count(view(R.id.rv_bg_category)) == 2, 10000);
            view(R.id.ll_bg).performClick();
            for (int category = 0; category < 2; category++) { // no AppXML row; no JSON file
                click(R.id.rv_bg_category, category, R.id.text_name);
                Dialog loading = ShadowDialog.getLatestDialog();
                assertTrue(loading.isShowing());
                TestServer.waitFor(() -> !loading.isShowing(), 10000);
                assertFalse(loading.isShowing());
            }

            TestServer.restartWith("files/bg_categories_1195.json", "{\"categories\": []}");
            activity = Robolectric.buildActivity(EditActivity.class).setup().get();
            // The condition is never true, so this call only lets 1.5 seconds pass for the
            // start-up fetch.
            TestServer.waitFor(() -> false, 1500);
            view(R.id.ll_bg).performClick(); // no category: the panel stays shut, as offline
            assertEquals(activity.getString(R.string.enable_internet), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, view(R.id.ll_server_bg).getVisibility());
        } finally {
            // Restarting here, even after a failed assertion, gives later tests the usual data
            // again.
            TestServer.stop();
            TestServer.start();
        }
    }

    @Test
    public void stickerFromACategory() throws Exception {
        assertEquals(48, addSticker(R.id.ll_sticker, 2).getBitmap().getWidth());
    }

    @Test
    public void overlayFromACategory() throws Exception {
        assertNotNull(addSticker(R.id.ll_overlay, 1).getBitmap());
    }

    @Test
    public void secondFaceThroughThePickerAndTheCropChain() throws Exception {
        File photo = FlowTestUtil.photo("edit_face.png", 60, 80);
        // The flag is set before the slot tap. After the pick, both it and
        // EraseCropActivity.STKMODE must be false when the crop screen starts.
        MainActivity.SUITFRAMEMODE = true;
        view(R.id.iv_2).performClick();
        FlowTestUtil.pick(activity, photo);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FreeCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen receives the picked file's absolute path under the key held in
        // text_image_path.
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra(activity.getString(R.string.text_image_path)));
        assertTrue(!MainActivity.SUITFRAMEMODE && !EraseCropActivity.STKMODE);

        // A 20×25 image under text_myImage, once RESULT_OK arrives, fills the women's face slot
        // while the men's face keeps its width of 30.
        saved(R.string.text_myImage, 20, 25); // what the erase screen leaves
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(20, shown(view(R.id.iv_women_face)).getWidth());
        assertEquals(30, shown(view(R.id.iv_men_face)).getWidth());
    }

    @Test
    public void faceMovesWithAFinger() {
        View face = view(R.id.iv_men_face);
        // Moving from (10,10) through (30,40) to (50,70) must leave the face translated on at
        // least one axis.
        FlowTestUtil.drag(face, 10, 10, 30, 40, 50, 70);
        assertTrue(face.getTranslationX() != 0 || face.getTranslationY() != 0);
    }

    @Test
    public void stickerBarEraseSendsTheStickerAndTakesItBack() throws Exception {
        selectSticker();
        view(R.id.ll_sticker_erase).performClick();
        Intent erase = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EraseCropActivity.class.getName(), erase.getComponent().getClassName());
        assertTrue(EraseCropActivity.STKMODE);
        // Before the erase screen starts, the 48-wide sticker is written under text_cropImage. A
        // 12×12 image put there plus RESULT_OK makes the sticker 12 wide.
        assertEquals(48, utils.loadBitmapFromInternalStorage(activity.getString(R.string.text_cropImage)).getWidth());
        saved(R.string.text_cropImage, 12, 12);
        shadowOf(activity).receiveResult(erase, Activity.RESULT_OK, null);
        assertEquals(12, ((NewStickerView) ((ViewGroup) view(R.id.fl_sticker)).getChildAt(0)).getBitmap().getWidth());
    }

    @Test
    public void stickerBarPaintSendsTheStickerAndTakesItBack() throws Exception {
        NewStickerView sticker = selectSticker();
        view(R.id.ll_sticker_paint).performClick();
        Intent paint = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StickerPaintActivity.class.getName(), paint.getComponent().getClassName());
        // Paint works the same way through text_paintImage: 48 wide out and 14 wide back.
        assertEquals(48, utils.loadBitmapFromInternalStorage(activity.getString(R.string.text_paintImage)).getWidth());
        saved(R.string.text_paintImage, 14, 14);
        shadowOf(activity).receiveResult(paint, Activity.RESULT_OK, null);
        assertEquals(14, sticker.getBitmap().getWidth());
    }

    @Test
    public void stickerBarFlipAndDelete() throws Exception {
        NewStickerView sticker = selectSticker();
        Bitmap before = sticker.getBitmap();
        view(R.id.ll_sticker_flip).performClick();
        // Flip is checked by identity because it yields a new bitmap object.
        assertNotSame(before, sticker.getBitmap());
        view(R.id.ll_sticker_delete).performClick();
        assertEquals(0, ((ViewGroup) view(R.id.fl_sticker)).getChildCount());
        assertEquals(View.GONE, view(R.id.ll_stickerbar).getVisibility());
    }

    @Test
    public void textStickerAndItsTools() throws Exception {
        TextSticker text = addText("Hello");
        assertEquals("Hello", text.getText());
        view(R.id.iv_bold_text).performClick();
        view(R.id.iv_italic_text).performClick();
        view(R.id.iv_underline_text).performClick();
        assertEquals(true, field(text, "bold"));
        assertEquals(true, field(text, "italic"));
        TextPaint paint = (TextPaint) field(text, "textPaint");
        assertTrue(paint.isUnderlineText());
        // Adapter position 9 is the tenth swatch, color_10_Red.
        click(R.id.rv_text_color, 9, R.id.item_iv_color);
        assertEquals(activity.getColor(R.color.color_10_Red), field(text, "textColor"));
        Typeface before = paint.getTypeface();
        click(R.id.rv_text_font, 1, R.id.item_tv_font);
        // The font pick replaces the paint's typeface object.
        assertNotSame(before, paint.getTypeface());
        ((SeekBar) view(R.id.sb_text_size)).setProgress(50);
        ((SeekBar) view(R.id.sb_text_shadow)).setProgress(40);
        ((SeekBar) view(R.id.sb_text_opacity)).setProgress(60);
        // Progress 50 gives text size 50, shadow progress 40 gives radius 5, and opacity 60 is
        // kept as 60.
        assertEquals(50f, text.getTextSize(), 0f);
        assertEquals(5, text.getShadowRadius());
        assertEquals(60, field(text, "opacity"));
    }

    @Test
    public void doubleTapEditsTheText() {
        TextSticker text = addText("Hello");
        TextStickerView view = view(R.id.tsv_edit);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Two zero-length drags at the view's centre act as two taps, which open the edit dialog
        // for the current text.
        FlowTestUtil.drag(view, x, y, x, y);
        FlowTestUtil.drag(view, x, y, x, y);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.dialogEditText);
        assertEquals("Hello", input.getText().toString());
        input.setText("Bye");
        // Unlike addText, no idle follows OK here, so the text is expected to change at once.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("Bye", text.getText());
    }

    @Test
    public void okWithNoTextAddsNoSticker() {
        assertNull(addText(""));
    }

    @Test
    public void saveSnapshotsTheCanvasForTheEffectsScreen() throws Exception {
        View canvas = view(R.id.rl_main_edit);
        view(R.id.ll_save).performClick();
        // The effects screen is started after a delay, so the test waits until a started intent is
        // recorded; peek leaves that intent for getNext to read.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        assertEquals(BorderEffectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap saved = utils.loadBitmapFromInternalStorage("myImage");
        // The snapshot stored under "myImage" matches the canvas size, and the activity finishes
        // after starting the next screen.
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(canvas.getHeight(), saved.getHeight());
        assertTrue(activity.isFinishing());
    }
}
