/*
 * Robolectric tests of LoadMoreApps against the local TestServer, which is started once for the
 * class and stopped after it. The load helper builds LoadMoreApps with a reference code and a
 * callback that checks the code it receives and stores each list. It then waits until a list
 * arrives or the time runs out. The tests check that a known code yields the other apps with icon
 * and store links, and that an unknown code yields no callback at all.
 */
package com.telrania.coupleFrames.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telrania.coupleFrames.pojos.MoreAppPOJO;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.telrania.coupleFrames.TestServer;

/** More apps through JsonFetching, the Parse stand-ins and Volley, as the home screen asks. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreAppsTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in each one.
     */
    private final List<ArrayList<MoreAppPOJO>> lists = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    private void load(int refCode, int millis) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        new LoadMoreApps(context, refCode, (list, code) -> {
            assertEquals(refCode, code);
            lists.add(list);
        });
        // The no-row test relies on this wait ending after its 1500 ms with the list still empty,
        // and then asserts that emptiness.
        TestServer.waitFor(() -> !lists.isEmpty(), millis);
    }

    @Test
    public void listsTheOtherAppsWithIconAndStoreLink() throws Exception {
        load(1530, 10000);
        assertEquals(1, lists.size());
        List<MoreAppPOJO> apps = lists.get(0);
        assertEquals(3, apps.size()); // the row's 4 entries less this app's own
        String[] names = {"Circle Camera", "Square Collage", "Triangle Stickers"};
        String[] ids = {"circlecamera", "squarecollage", "trianglestickers"};
        String[] icons = {"circle", "square", "triangle"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], apps.get(i).getAppName());
            // Icon addresses point at the local test server, while store links are built from each
            // app's package id.
            assertEquals("http://127.0.0.1:1337/files/icons/" + icons[i] + ".png", apps.get(i).getAppiconImage());
            assertEquals("https://play.google.com/store/apps/details?id=com.example." + ids[i],
                    apps.get(i).getAppId());
        }
    }

    @Test
    public void refCodeWithoutRowGivesNoList() throws Exception {
        load(4242, 1500);
        assertTrue(lists.isEmpty());
    }
}
