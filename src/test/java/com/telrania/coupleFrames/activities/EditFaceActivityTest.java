/*
 * Drives the face-suit editor through its own views under Robolectric and checks the frame slots,
 * the faces in them, stickers, text and the saved picture. Each test starts from openEditor, which
 * sets the static mode flags, taps a frame in FrameActivity, stores a 40-pixel-wide face in
 * internal storage and only then builds the editor, whose setup reads that state. Tests click
 * views by id and idle the main looper so queued work runs before they assert. The face slots are
 * read back from rl_frame, and stickers from fl_sticker. TestServer runs once for the class and
 * serves the sticker and overlay lists. The last test walks from the home screen through picker,
 * crop, erase and beauty in faceChain, which relies on next() taking intents from the one
 * started-activity list Robolectric shares.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.TextSticker.TextSticker;
import com.TextSticker.TextStickerView;
import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.TestServer;
import com.telrania.coupleFrames.utils.MyUtils;
import com.telrania.coupleFrames.view.NewStickerView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The face-suit editor, reached as FrameActivity and the crop chain leave it, driven by its views. */
@RunWith(RobolectricTestRunner.class)
public class EditFaceActivityTest {
    /**
     * The editor under test; the end-to-end test replaces it with the one faceChain builds, so
     * face() and click() then act on that screen.
     */
    private EditFaceActivity activity;
    /**
     * Built on FrameActivity in openEditor and used both to seed internal storage and to read the
     * saved picture back.
     */
    private MyUtils utils;
    /**
     * Its width of 40 is what the assertions use to tell this face from the 64-wide placeholder
     * and from the photos used later.
     */
    private final Bitmap face1 = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);

    /**
     * Started once before any test, since the sticker and overlay categories are loaded from it
     * over the network.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    @Before
    public void openEditor() {
        // face-suit frames, the first frame tapped; the picker it opens is left alone
        MainActivity.SUITFRAMEMODE = false;
        MainActivity.SUITFACEFRAMEMODE = true;
        FrameActivity frames = Robolectric.buildActivity(FrameActivity.class).setup().get();
        idle();
        // The tap chooses the frame the editor shows and also starts a picker, which is not
        // answered here.
        frameCell(frames.findViewById(R.id.rv_frame), 0).performClick();
        // Drops the picker's intent so later next() lookups do not return it.
        shadowOf(frames).clearNextStartedActivities();
        // what erase and beauty leave for the editor
        utils = new MyUtils(frames);
        // Stored under the text_myImage name, which is where the editor takes the face for slot
        // one.
        utils.saveImageToInternalStorage(face1, frames.getString(R.string.text_myImage));
        // Built only after the frame is chosen and the image is stored, because setup() runs
        // onCreate, which reads both.
        activity = Robolectric.buildActivity(EditFaceActivity.class).setup().get();
        idle();
    }

    @Test
    public void showsTheChosenFrameWithTheCutOutInSlotOne() {
        RelativeLayout frame = activity.findViewById(R.id.rl_frame);
        // Slot geometry is given on a 612-wide design and scaled to the measured frame; with a
        // measured width of 1224 the scale is 2, so slot one sits at 540 and is 246 wide.
        float scaleX = frame.getMeasuredWidth() / 612f;
        assertTrue(scaleX > 0);
        RelativeLayout.LayoutParams slot1 = (RelativeLayout.LayoutParams) frame.getChildAt(0).getLayoutParams();
        assertEquals(Math.round(270 * scaleX), slot1.leftMargin);
        assertEquals(Math.round(123 * scaleX), slot1.width);
        assertEquals(40, bitmapOf(face(1)).getWidth());
        assertEquals(64, bitmapOf(face(2)).getWidth()); // the image_add placeholder
    }

    @Test
    public void dragsPinchesAndRotatesAFace() {
        ImageView face = face(1);
        long t = SystemClock.uptimeMillis();
        // A one-finger drag of 20 by 10 pixels must move the face by translation, not by layout.
        face.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        face.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 25, 15, 0));
        face.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 25, 15, 0));
        assertTrue(face.getTranslationX() > 0);
        float scale = face.getScaleX();
        // First pointer down at (10,10), then a second at (20,10): a span of 10 lying along the x
        // axis.
        touch2(face, MotionEvent.ACTION_DOWN, 1, 10, 10, 0, 0);
        // The pointer index 1 is shifted into the action's index bits, which is how Android says
        // which pointer went down.
        touch2(face, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 10, 10, 20, 10);
        // Moving the second pointer to (10,30) gives a span of 20 lying along the y axis, so the
        // scale doubles and the angle goes from 0 to 90 degrees.
        touch2(face, MotionEvent.ACTION_MOVE, 2, 10, 10, 10, 30); // twice as far, turned 90 degrees
        assertEquals(scale * 2, face.getScaleX(), 0.05f);
        assertEquals(90f, face.getRotation(), 1f);
    }

    @Test
    public void adjustRotatesZoomsFlipsResetsAndSwapsTheSelectedFace() {
        View face2 = face(2);
        // The rotate, flip, reset, zoom and swap tools act on the face selected by this tap.
        face2.performClick(); // a tap selects the face the tools act on
        click(R.id.ll_rotate);
        ((SeekBar) activity.findViewById(R.id.sb_rotate)).setProgress(90);
        // A rotate progress of 90 gives a rotation of exactly 90 degrees.
        assertEquals(90f, face2.getRotation(), 0f);
        Bitmap before = bitmapOf(face2);
        click(R.id.ll_flip);
        // Flip replaces the drawable's bitmap with a new one rather than mirroring the view.
        assertNotSame(before, bitmapOf(face2));
        click(R.id.ll_reset);
        // Reset brings the face back to scale 0.5 and no rotation.
        assertEquals(0.5f, face2.getScaleX(), 0f);
        assertEquals(0f, face2.getRotation(), 0f);
        click(R.id.ll_zoom);
        SeekBar zoom = activity.findViewById(R.id.sb_zoom);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        // Progress 0 stands for scale 0.5 and, as checked below, progress 100 stands for scale
        // 1.5.
        assertEquals(0, zoom.getProgress()); // scale 0.5 on the bar's own scale
        assertEquals(0.5f, face2.getScaleX(), 0f); // showing the zoom does not rescale the face
        zoom.setProgress(100);
        assertEquals(1.5f, face2.getScaleX(), 0f);
        Bitmap one = bitmapOf(face(1));
        click(R.id.ll_swap);
        // Swap moves the very bitmap object from slot one into slot two.
        assertSame(one, bitmapOf(face(2)));
    }

    @Test
    public void anotherFrameTakesItsOwnSlotsWithoutTheExitDialog() {
        click(R.id.ll_frame);
        RecyclerView list = activity.findViewById(R.id.rv_frame);
        assertEquals(View.VISIBLE, list.getVisibility());
        idle();
        // Picks the fourth frame from the editor's own list; frameCell scrolls it into view first.
        frameCell(list, 3).performClick();
        idle();
        // The frame choice is written to FrameActivity's static fields, which is where the test
        // reads it.
        assertEquals(140, FrameActivity.x);
        assertEquals(276, FrameActivity.x1);
        RelativeLayout frame = activity.findViewById(R.id.rl_frame);
        RelativeLayout.LayoutParams slot1 = (RelativeLayout.LayoutParams) frame.getChildAt(0).getLayoutParams();
        // Slot one's left margin follows the new frame's 140 on the same 612 design scale as in
        // the first test.
        assertEquals(Math.round(140 * frame.getMeasuredWidth() / 612f), slot1.leftMargin);
        // Changing frames here must not raise the exit dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The face in slot one is kept across the frame change.
        assertEquals(40, bitmapOf(face(1)).getWidth());
    }

    @Test
    public void stickersComeFromTheServerCategoryByCategory() {
        click(R.id.ll_sticker);
        // The first category must be "Hearts" with two sub-items; the first sub-item becomes the
        // sticker.
        NewStickerView sticker = addFromSubList(R.id.iv_sticker_item, "Hearts", 2);
        // 48 is the width of the image the server returns for that sticker.
        assertEquals(48, sticker.getBitmap().getWidth());
    }

    @Test
    public void overlaysComeFromTheirOwnList() {
        click(R.id.ll_overlay);
        assertNotNull(addFromSubList(R.id.iv_sticker_item, "Shapes", 1));
    }

    @Test
    public void theStickerBarErasesFlipsPaintsAndDeletes() {
        click(R.id.ll_overlay);
        NewStickerView sticker = addFromSubList(R.id.iv_sticker_item, "Shapes", 1);
        // Tapping the centre of the sticker selects it, and selecting it shows the sticker bar.
        tap(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_stickerbar).getVisibility());
        ShadowActivity shadow = shadowOf(activity);
        click(R.id.ll_sticker_erase);
        // Erase is started for a result, with STKMODE set so the erase screen sends its output
        // back here.
        ShadowActivity.IntentForResult erase = shadow.getNextStartedActivityForResult();
        assertEquals(EraseCropActivity.class.getName(), erase.intent.getComponent().getClassName());
        assertTrue(EraseCropActivity.STKMODE);
        // The result handler loads the bitmap stored under text_cropImage, so it must be written
        // before the result is delivered; its width of 20 shows the sticker took it.
        utils.saveImageToInternalStorage(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), activity.getString(R.string.text_cropImage));
        shadow.receiveResult(erase.intent, Activity.RESULT_OK, null);
        assertEquals(20, sticker.getBitmap().getWidth());
        Bitmap before = sticker.getBitmap();
        click(R.id.ll_sticker_flip);
        // Flip gives the sticker a new bitmap object.
        assertNotSame(before, sticker.getBitmap());
        click(R.id.ll_sticker_paint);
        assertNotNull(next(StickerPaintActivity.class));
        // Before StickerPaintActivity opens, the sticker is written under the text_paintImage name
        // in the files dir.
        assertTrue(new File(activity.getFilesDir(), activity.getString(R.string.text_paintImage)).exists());
        click(R.id.ll_sticker_delete);
        // Deleting the only sticker leaves the container empty.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fl_sticker)).getChildCount());
    }

    @Test
    public void textStickersAreTypedThenStyledWithTheTools() {
        click(R.id.ll_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText("Us two");
        dialog.findViewById(R.id.dialog_ok).performClick();
        idle();
        TextStickerView texts = activity.findViewById(R.id.tsv_edit);
        TextSticker text = (TextSticker) texts.getCurrentSticker();
        assertEquals("Us two", text.getText());
        // The sticker's own centre is mapped through its matrix into view coordinates, so the tap
        // lands on the text wherever it was placed.
        float[] centre = {text.getWidth() / 2f, text.getHeight() / 2f};
        text.getMatrix().mapPoints(centre);
        tap(texts, centre[0], centre[1]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_text_layout).getVisibility());
        ((SeekBar) activity.findViewById(R.id.sb_text_size)).setProgress(40);
        // A size progress of 40 gives a text size of 40.
        assertEquals(40f, text.getTextSize(), 0f);
        ((SeekBar) activity.findViewById(R.id.sb_text_shadow)).setProgress(24);
        // A shadow progress of 24 gives a shadow radius of 3.
        assertEquals(3, text.getShadowRadius());
        click(R.id.iv_close_textlayout);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_text_layout).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void savedPictureIsTheFrameWithTheFacesInItsSlots() {
        click(R.id.ll_save);
        // Saving finishes on its own schedule, so the test polls until the editor is finishing.
        waitFor(() -> activity.isFinishing());
        Bitmap saved = utils.loadBitmapFromInternalStorage("myImage");
        ViewGroup frame = activity.findViewById(R.id.rl_frame);
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        // Both face slots must lie inside the saved bitmap's bounds.
        for (int slot = 0; slot < 2; slot++) {
            View face = frame.getChildAt(slot);
            assertTrue(face.getRight() <= saved.getWidth() && face.getBottom() <= saved.getHeight());
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button only dismisses the dialog; the editor stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!dialog.isShowing() && !activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromHomeAFaceSuitFrameGetsTwoFacesAndIsSaved() throws Exception {
        // Granting the media permission lets the home screen go on to the preview without a
        // permission prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.image_frame).performClick();
        Activity preview = build(next(PreviewActivity.class));
        preview.findViewById(R.id.iv_face_suit_frame).performClick();
        Activity frames = build(next(FrameActivity.class));
        FlowTestUtil.row(frames.findViewById(R.id.rv_frame), 0).findViewById(R.id.image_rv_frame).performClick();
        // The first face goes through crop, erase and beauty; erase then opens the editor, which
        // faceChain returns.
        activity = (EditFaceActivity) faceChain(frames, FlowTestUtil.photo("me.png", 200, 300));
        idle();
        assertEquals(200, bitmapOf(face(1)).getWidth());
        // Tapping the second slot asks for another face from inside the editor.
        click(R.id.iv_2);
        // Now the editor already exists, so the chain ends by handing results back to it, and
        // faceChain returns null.
        assertNull(faceChain(activity, FlowTestUtil.photo("you.png", 120, 160)));
        assertEquals(120, bitmapOf(face(2)).getWidth());
        click(R.id.ll_rotate);
        ((SeekBar) activity.findViewById(R.id.sb_rotate)).setProgress(30);
        assertEquals(30f, face(1).getRotation(), 0f);
        click(R.id.ll_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText("Us");
        dialog.findViewById(R.id.dialog_ok).performClick();
        click(R.id.ll_save);
        waitFor(() -> activity.isFinishing());
        // After saving, the editor goes on to BorderEffectActivity.
        assertTrue(build(next(BorderEffectActivity.class)) instanceof BorderEffectActivity);
        assertTrue(new File(activity.getFilesDir(), "myImage").exists());
    }

    /**
     * The picker, a traced crop, erase's done and beauty's done, as a user goes. Returns the screen
     * erase opens next, or null when the face went back through the crop to the asking screen.
     */
    private static Activity faceChain(Activity from, File photo) throws Exception {
        // Delivers the photo to the screen that opened the picker, which then starts the crop.
        FlowTestUtil.pick(from, photo);
        Intent toCrop = next(FreeCropActivity.class);
        Activity crop = build(toCrop);
        // Traces a closed rectangle from (40,40) to (160,260) on the free-form crop view.
        FlowTestUtil.drag(crop.findViewById(R.id.fcv), 40, 40, 160, 40, 160, 260, 40, 260);
        crop.findViewById(R.id.ll_crop).performClick();
        Intent[] toErase = new Intent[1];
        // The crop hands on to erase after some delay, so this waits up to 5000 ms for the erase
        // intent.
        TestServer.waitFor(() -> (toErase[0] = next(EraseCropActivity.class)) != null, 5000);
        Activity erase = build(toErase[0]);
        erase.findViewById(R.id.bt_done).performClick();
        Intent toBeauty = next(BeautyActivity.class);
        Activity beauty = build(toBeauty);
        shadowOf(beauty).clickMenuItem(R.id.action_done);
        // Robolectric does not route results between built activities, so beauty's result code is
        // delivered to erase by hand.
        shadowOf(erase).receiveResult(toBeauty, shadowOf(beauty).getResultCode(), null);
        Intent editor = next(EditFaceActivity.class);
        // Erase opened the editor, which happens for the first face.
        if (editor != null) return build(editor);
        // Otherwise the result is passed back up, first from erase to crop and then from crop to
        // the asking screen.
        shadowOf(crop).receiveResult(toErase[0], shadowOf(erase).getResultCode(), null);
        shadowOf(from).receiveResult(toCrop, shadowOf(crop).getResultCode(), null);
        idle();
        return null;
    }

    /** The next screen of that class any activity started (Robolectric keeps one list for all). */
    private static Intent next(Class<? extends Activity> screen) {
        // A throwaway activity whose shadow reaches the shared started-activity list; intents of
        // other classes met on the way are consumed and lost.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        for (Intent i; (i = shadowOf(any).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        return null;
    }

    private static Activity build(Intent intent) throws ClassNotFoundException {
        // The screen class is found from the intent's component name.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return started;
    }

    /** Opens the category with that name, then adds the first of its n sub-items as a sticker. */
    private NewStickerView addFromSubList(int itemImage, String name, int n) {
        RecyclerView categories = activity.findViewById(R.id.rv_sticker);
        // Waits until the categories have loaded and at least one cell has been laid out.
        waitFor(() -> categories.getAdapter().getItemCount() > 0 && categories.getChildCount() > 0);
        View cell = categories.getChildAt(0);
        // The first category cell must carry the expected name.
        assertEquals(name, ((android.widget.TextView) cell.findViewById(R.id.tv_sticker_item)).getText().toString());
        cell.findViewById(itemImage).performClick();
        RecyclerView subList = activity.findViewById(R.id.rv_sub_sticker);
        // The sub-list must be shown with exactly n cells before the first one is tapped.
        waitFor(() -> subList.getVisibility() == View.VISIBLE && subList.getChildCount() == n);
        subList.getChildAt(0).findViewById(R.id.item_simg).performClick();
        ViewGroup stickers = activity.findViewById(R.id.fl_sticker);
        waitFor(() -> stickers.getChildCount() == 1);
        // Choosing an item hides the sub-list again.
        assertEquals(View.GONE, subList.getVisibility());
        idle();
        return (NewStickerView) stickers.getChildAt(0);
    }

    private ImageView face(int slot) {
        RelativeLayout frame = activity.findViewById(R.id.rl_frame);
        // Slots are numbered from 1; each child of rl_frame is a group whose first child is the
        // face ImageView.
        return (ImageView) ((ViewGroup) frame.getChildAt(slot - 1)).getChildAt(0);
    }

    private static Bitmap bitmapOf(View face) {
        return ((BitmapDrawable) ((ImageView) face).getDrawable()).getBitmap();
    }

    private static View frameCell(RecyclerView list, int position) {
        // Scrolling first makes sure a holder is bound at that position; without it the lookup can
        // return null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_rv_frame);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void touch2(View view, int action, int count, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        float[][] xy = {{x0, y0}, {x1, y1}};
        // Only the first count pairs of coordinates are used, so count must be 1 or 2; pointer ids
        // are 0 and 1.
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Real time for the server and Picasso, the looper's clock for the lists' layout passes. */
    private static void waitFor(BooleanSupplier done) {
        // At most 300 rounds, each sleeping 50 ms and then waiting 50 ms through TestServer; if
        // the condition still fails, the assert below fails the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(50);
            try {
                TestServer.waitFor(() -> false, 50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work finishes before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
