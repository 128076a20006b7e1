/*
 * Drives FrameActivity under Robolectric against a TestServer started once for the whole class,
 * checking how many frames the list shows, what a tap on a frame row stores in the static fields
 * of FrameActivity and RvFrameAdapter, and which screen comes next. Each test sets MainActivity's
 * two mode flags first, because the list's contents follow them. Since all the asserted state is
 * static and outlives a single activity, tests clear what they are about to wait on rather than
 * relying on a fresh start.
 */
package com.telrania.coupleFrames.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.TestServer;
import com.telrania.coupleFrames.adapters.RvFrameAdapter;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;


/** The frame list: built-in and remote frames, a tap picks one photo for the free crop. */
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    /**
     * Builds and fully starts a FrameActivity, polls up to ten seconds for the adapter to hold
     * exactly count items, then asserts that count, so each test starts from a fully loaded list.
     */
    private static RecyclerView open(int count) throws Exception {
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_frame);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == count, 10000);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void suitFrameOnASecondVisitThenPhotoOpensFreeCrop() throws Exception {
        MainActivity.SUITFRAMEMODE = true;
        MainActivity.SUITFACEFRAMEMODE = false;
        File photo = FlowTestUtil.photo("frame_suit.png", 60, 80);
        open(20); // 18 built-in + 2 from refCode 1839
        RecyclerView list = open(20); // not 40 on the second visit
        // The list's context is the activity that owns it, which gives back the second-visit
        // FrameActivity without keeping its controller.
        FrameActivity activity = (FrameActivity) list.getContext();

        // Row 3 falls among the built-in frames at rows 0 to 17, so the suit bitmap is asserted at
        // once; the remote row below needs a wait instead.
        FlowTestUtil.row(list, 3).findViewById(R.id.image_rv_frame).performClick();
        assertEquals(3, FrameActivity.FRAMEID);
        assertNotNull(RvFrameAdapter.suitBitmap);

        FlowTestUtil.pick(activity, photo);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra(activity.getString(R.string.text_image_path)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remoteFaceSuitFrameStoresItsSlotsAndOpensThePicker() throws Exception {
        MainActivity.SUITFRAMEMODE = false;
        MainActivity.SUITFACEFRAMEMODE = true;
        RecyclerView list = open(16); // 14 built-in + 2 from refCode 1838
        FrameActivity activity = (FrameActivity) list.getContext();
        // Cleared so the wait below passes only once this remote frame's bitmap has loaded, not
        // because of one left over from another test.
        RvFrameAdapter.suitBitmap = null;

        // With 14 built-in rows at 0 to 13, row 15 is the second of the two remote frames.
        FlowTestUtil.row(list, 15).findViewById(R.id.image_rv_frame).performClick();
        TestServer.waitFor(() -> RvFrameAdapter.suitBitmap != null, 10000);
        assertNotNull(RvFrameAdapter.suitBitmap);
        assertEquals(15, FrameActivity.FRAMEID);
        assertEquals(1, FrameActivity.status);
        assertEquals(140, FrameActivity.x);
        assertEquals(190, FrameActivity.height);
        assertEquals(280, FrameActivity.x1);
        assertEquals(170, FrameActivity.height1);
        // peek leaves the picker request queued instead of consuming it.
        assertNotNull(shadowOf(activity).peekNextStartedActivityForResult());
    }
}
