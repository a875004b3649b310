/*
 * Test support for the shared stub server: it starts the server, reads its data over HTTP, and
 * polls a condition while running the Robolectric main looper. until() keeps running the main
 * looper so that callbacks posted back from worker threads get delivered.
 */
package com.quaberio.yujian.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quaberio.yujian.stubserver.StubServer;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the in-process stub server and runs the main looper until a condition holds,
 * so that answers that worker threads post back to the UI thread arrive.
 */
public final class Await {
    private Await() {
    }

    /**
     * Checked failures from the server start become an unchecked exception, so tests need no
     * throws clause.
     */
    public static void server() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the serving stub server holds under a data key (user, reports, purchases...). Tests
     * share one server, so they read its state rather than assume the data set's first values.
     */
    public static JsonElement held(String key) {
        // Reads /stub/<key> from the loopback server on StubServer.PORT and parses the body as
        // JSON; any network or parse failure becomes an IllegalStateException.
        try (InputStreamReader in = new InputStreamReader(new URL("http://127.0.0.1:" + StubServer.PORT + "/stub/" + key).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's gold as the server holds it now, as the screens show it. */
    public static String gold() {
        // Returned as a string because screens show it as text, so tests can compare it with a
        // TextView's text directly.
        return held("user").getAsJsonObject().get("gold_num").getAsString();
    }

    public static void until(BooleanSupplier condition) {
        // A 10 s deadline, counted from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task already posted to the main looper, which delivers callbacks that
            // worker threads posted there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked again after each idle, so a result that arrives just before
            // the deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                // The short sleep gives worker threads time to post their results before the
                // looper runs again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
