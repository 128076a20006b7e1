package com.telrania.coupleFrames;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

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

    /** Restarts the stand-in on a copy of its data with files (path in the data dir, then text) written over it. */
    public static void restartWith(String... pathsAndTexts) throws IOException, InterruptedException {
        stop();
        Path real = Paths.get(ParseServerStandIn.DEFAULT_DATA_DIR);
        Path data = Files.createTempDirectory("parse");
        try (Stream<Path> all = Files.walk(real)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                if (!p.equals(real)) Files.copy(p, data.resolve(real.relativize(p).toString()));
            }
        }
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            Files.writeString(data.resolve(pathsAndTexts[i]), pathsAndTexts[i + 1]);
        }
        start(new ParseServerStandIn(data));
    }

    /**
     * Restarts the stand-in with two background categories under refCode: "Gone" (refCode * 10 + 9)
     * has no AppXML row, and the JSON file of "Lost" (refCode * 10 + 8) is missing.
     */
    public static void restartWithBrokenCategories(int refCode) throws IOException, InterruptedException {
        int gone = refCode * 10 + 9, lost = refCode * 10 + 8;
        restartWith("AppXML/" + refCode + ".json", row(refCode, "cats.json"),
                "files/cats.json", "{\"categories\": [{\"name\": \"Gone\", \"id\": \"" + gone + "\"},"
                        + " {\"name\": \"Lost\", \"id\": \"" + lost + "\"}]}",
                "AppXML/" + lost + ".json", row(lost, "missing.json"));
    }

    /** An AppXML row: the refCode and the name of its JSON file. */
    private static String row(int refCode, String file) {
        return "{\"refCode\":" + refCode + ",\"jsonFile\":{\"__type\":\"File\",\"name\":\"" + file + "\"}}";
    }

    public static void stop() {
        server.stop();
    }

    /** Idles the main looper until the condition holds or the time is up. */
    public static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        waitFor(done, millis, Duration.ZERO);
    }

    /** The same, moving the looper's clock by step each time it idles. */
    public static void waitFor(BooleanSupplier done, long millis, Duration step) throws InterruptedException {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }
}
