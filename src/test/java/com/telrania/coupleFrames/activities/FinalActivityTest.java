/*
 * Tests the final screen, which loads the "myImage" PNG, stamps a watermark on it, saves it to the
 * gallery in the background and then offers share, store-link, rating and exit actions.
 * writeMyImage puts a 400 by 300 PNG in the files dir and gives the content resolver output
 * streams for the gallery rows, so the save has somewhere to write. open() builds the screen and
 * waits until the background save has run and called back on the main thread; the share checks
 * depend on that order. Clicks return the next started intent, so a null result means nothing was
 * launched. TestServer supplies the more-apps list.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.RatingDialog;
import com.telrania.coupleFrames.TestServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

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

/** The final screen as the effects screen's save leaves it: a "myImage" PNG in the files dir. */
@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {
    /**
     * The content URIs of the first and second gallery rows; both get streams so that a test which
     * opens the screen twice can save twice.
     */
    private static final Uri SAVED = Uri.parse("content://media/external/images/media/1");
    private static final Uri SAVED_AGAIN = Uri.parse("content://media/external/images/media/2");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects the bytes of the first save, so the test can check that something was written.
     */
    private final ByteArrayOutputStream gallery = new ByteArrayOutputStream();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    @Before
    public void writeMyImage() throws Exception {
        // A fully transparent 400 by 300 PNG, written straight to the files dir by ImageIO.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB), "png",
                new File(app.getFilesDir(), "myImage"));
        shadowOf(app.getContentResolver()).registerOutputStream(SAVED, gallery);
        shadowOf(app.getContentResolver()).registerOutputStream(SAVED_AGAIN, new ByteArrayOutputStream());
    }

    /** Opens the screen and waits for the save to reach the gallery and call back. */
    private FinalActivity open() throws Exception {
        FinalActivity activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
        CountDownLatch saved = new CountDownLatch(1);
        // The save runs on the serial executor, so a task queued after it runs only once the save
        // is done; the latch then shows the save has finished, within 10 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        // The save's completion callback is posted to the main thread, so the looper is run before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent click(FinalActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void closeRatingDialog() {
        // The rating dialog appears on the first open and would otherwise stay on top of the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close_rating).performClick();
    }

    @Test
    public void showsWatermarkedPictureAndSavesItToGallery() throws Exception {
        FinalActivity activity = open();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_final)).getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());
        // The 130 by 45 watermark sits in the bottom-right corner: 400 − 130 = 270 and 300 − 45 =
        // 255.
        assertTrue(shadowOf(shown).getDescription().contains("image_water_mark scaled to 130 x 45 at (270,255)"));
        // The first insert carries the image's type and its relative path in the gallery.
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures/Couple Frames", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(gallery.size() > 0);
    }

    @Test
    public void sharesSavedPictureThroughChooser() throws Exception {
        Intent chooser = click(open(), R.id.ll_Share_final);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, which carries the saved gallery URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(SAVED, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sendsToFacebookWhenInstalledAndNotToMissingInstagram() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.Share");
        // The package is installed, and an activity is registered with a filter for image/png
        // sends, so the share intent can resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(facebook);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/png");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(facebook, filter);
        FinalActivity activity = open();
        Intent send = click(activity, R.id.ll_fb_final);
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(SAVED, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Instagram is not installed, so nothing starts and a toast says so.
        assertNull(click(activity, R.id.ll_insta_final));
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTappedBeforeTheSaveHasFinishedSharesNothingAndSaysSo() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(installed);
        CountDownLatch saving = new CountDownLatch(1);
        // This blocks the serial executor, so the save the screen queues next cannot run until the
        // latch is released.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                saving.await();
            } catch (InterruptedException ignored) {
                // the save goes on
            }
        });
        try {
            FinalActivity activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
            // Facebook is installed, but with no saved URI yet the share stops with a toast.
            assertNull(click(activity, R.id.ll_fb_final));
            assertEquals("Unable to share", ShadowToast.getTextOfLatestToast());
            assertNull(click(activity, R.id.ll_Share_final));
            assertEquals("Unable to Share!", ShadowToast.getTextOfLatestToast());
        } finally {
            // Released in finally, so a failing assertion cannot leave the executor blocked for
            // later tests.
            saving.countDown();
        }
    }

    @Test
    public void offlineShareToAppAsksForInternet() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // No active network, so sharing to an app is refused before anything starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(click(open(), R.id.ll_insta_final));
        assertEquals("Please enable Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensDeveloperPageAndMoreAppsLinks() throws Exception {
        FinalActivity activity = open();
        closeRatingDialog();
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio",
                click(activity, R.id.ll_playStore).getDataString());
        RecyclerView grid = activity.findViewById(R.id.rv_banner_final);
        // The adapter is set only after the list arrives from the server, so the test waits up to
        // 10 seconds for it.
        TestServer.waitFor(() -> grid.getAdapter() != null, 10000);
        assertEquals(2, grid.getAdapter().getItemCount()); // this app's own entry is left out
        // The grid is measured and laid out by hand at 1080 wide, so its children exist to be
        // clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        // The second cell opens that app's store page.
        grid.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.circlecamera",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void newUserIsAskedOnceToRateAndRateOpensStorePage() throws Exception {
        FinalActivity activity = open();
        // A new user sees the rating dialog on the first open.
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_rate).performClick();
        // Rate dismisses the dialog before it opens this app's store page.
        assertFalse(dialog.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=com.telrania.coupleFrames",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noRatingDialogOnceRatingWasOffered() throws Exception {
        open();
        closeRatingDialog();
        open();
        // Two opens in one test show only one dialog, so the offer was remembered after the first.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void nativeAdSlotStaysHiddenWithoutAd() throws Exception {
        View slot = open().findViewById(R.id.native_ad_container_final);
        // With no ad loaded, the ad container stays GONE.
        assertEquals(View.GONE, slot.getVisibility());
    }

    @Test
    public void galleryAndBackFinish() throws Exception {
        FinalActivity home = open();
        click(home, R.id.ll_gallery);
        // The gallery button closes the screen.
        assertTrue(home.isFinishing());
        FinalActivity back = open();
        back.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isFinishing());
    }
}
