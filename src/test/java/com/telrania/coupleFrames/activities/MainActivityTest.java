/*
 * Runs MainActivity against a TestServer that each test starts itself and stopServer stops,
 * covering the two tiles, the promo icon that cycles through apps fetched from the server, the
 * more-apps grid, and the two kinds of exit dialog. open waits for the more-apps grid to get its
 * adapter, which only happens once the server's data has arrived, so later taps find content. The
 * mode flags on MainActivity are static, and the tiles are what set them here.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import parseserver.ParseServerStandIn;

/** The home screen: the two tiles, the promo icon, the more-apps grid and the exit dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of every store-page address that app taps open; the tapped app's package name is
     * appended.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Runs even when a test fails, so a server started inside a test never carries over to the
     * next one.
     */
    @After
    public void stopServer() {
        TestServer.stop();
    }

    private static MainActivity open() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvBanner);
        TestServer.waitFor(() -> grid.getAdapter() != null, 10000);
        return activity;
    }

    @Test
    public void tilesSetTheModeAndOpenThePreview() throws Exception {
        TestServer.start();
        MainActivity activity = open();
        // Face mode is set first so the collage tile is seen to clear both flags rather than
        // merely leave them unset.
        MainActivity.SUITFACEFRAMEMODE = true;
        activity.findViewById(R.id.image_collage).performClick();
        assertFalse(MainActivity.SUITFRAMEMODE || MainActivity.SUITFACEFRAMEMODE);
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.image_frame).performClick();
        assertTrue(MainActivity.SUITFRAMEMODE);
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promoIconCyclesEveryThreeSecondsAndOpensTheShownApp() throws Exception {
        TestServer.start();
        MainActivity activity = open();
        ImageView promo = activity.findViewById(R.id.image_ad);
        Drawable first = promo.getDrawable();
        // Waits for the icon's first swap, which shows the rotation has started; the app shown at
        // that point is the one the next click opens.
        TestServer.waitFor(() -> promo.getDrawable() != first, 10000);
        promo.performClick();
        assertEquals(STORE + "com.example.squarecollage", shadowOf(activity).getNextStartedActivity().getDataString());
        // Advancing the main looper three seconds moves the icon on by one, so the following click
        // opens the next app in the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        promo.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(STORE + "com.example.trianglestickers", next.getDataString());

        // With no active network, a tap shows the toast instead of starting anything.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        promo.performClick();
        assertEquals("please enable Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promoListArrivingAfterHomeIsClosedStartsNoRotation() throws Exception {
        TestServer.start();
        // The activity is destroyed straight away, before the server's promo list can reach it.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // The condition is never true, so this only spends two seconds while the reply arrives.
        TestServer.waitFor(() -> false, 2000); // the promo list arrives meanwhile
        // A zero next-task time means nothing is scheduled on the main looper, so the late reply
        // posted no rotation step.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void moreAppsGridOpensTheTappedAppAndBackAsksInItsDialog() throws Exception {
        TestServer.start();
        MainActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.rvBanner);
        assertEquals(3, grid.getAdapter().getItemCount());
        FlowTestUtil.row(grid, 1).findViewById(R.id.item_ll_moreapp).performClick();
        assertEquals(STORE + "com.example.squarecollage", shadowOf(activity).getNextStartedActivity().getDataString());

        // Back opens a custom dialog listing the same three apps; cancel dismisses it and keeps
        // the activity, and a second back followed by OK finishes it.
        activity.onBackPressed();
        android.app.Dialog exit = ShadowDialog.getLatestDialog();
        RecyclerView exitGrid = exit.findViewById(R.id.rvExit);
        assertEquals(3, exitGrid.getAdapter().getItemCount());
        exit.findViewById(R.id.bt_cancel).performClick();
        assertFalse(exit.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutThePromoRowHomeStaysUsableAndBackAsksPlainly() throws Exception {
        // Builds a data directory holding only that one AppXML record copied from the default
        // data, plus a link to the shared files, so the server serves the grid's three apps but
        // nothing for the promo row.
        Path data = Files.createTempDirectory("parse");
        Files.createDirectories(data.resolve("AppXML"));
        Path real = Paths.get(ParseServerStandIn.DEFAULT_DATA_DIR).toAbsolutePath();
        Files.copy(real.resolve("AppXML/1530.json"), data.resolve("AppXML/1530.json"));
        Files.createSymbolicLink(data.resolve("files"), real.resolve("files"));
        TestServer.start(new ParseServerStandIn(data));
        MainActivity activity = open();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvBanner)).getAdapter().getItemCount());
        // With no promo list, tapping the icon only shows the internet toast and starts no
        // activity.
        activity.findViewById(R.id.image_ad).performClick();
        assertEquals("please enable Internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the network reported off, back shows a plain AlertDialog instead of the more-apps
        // dialog; its positive button finishes the activity once posted work has run.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
