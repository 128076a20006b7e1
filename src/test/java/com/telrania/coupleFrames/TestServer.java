package com.telrania.coupleFrames;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import parseserver.ParseServerStandIn;

/**
 * The Parse server stand-in on the address the app's setting names (127.0.0.1:1337). Another
 * build on this machine may hold the port for a while: wait for it rather than fail.
 */
public final class TestServer {
    private static ParseServerStandIn server;

    private TestServer() {
    }

    public static void start() throws IOException, InterruptedException {
        start(new ParseServerStandIn());
    }

    public static void start(ParseServerStandIn standIn) throws IOException, InterruptedException {
        server = standIn;
        for (int tries = 0; ; tries++) {
            try {
                server.start(ParseServerStandIn.DEFAULT_PORT);
                return;
            } catch (BindException e) {
                if (tries == 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    public static void stop() {
        server.stop();
    }

    /** Idles the main looper until the condition holds or the time is up. */
    public static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
