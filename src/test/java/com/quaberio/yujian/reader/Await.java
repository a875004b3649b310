package com.quaberio.yujian.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaberio.yujian.stubserver.StubServer;

import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the in-process stub server and runs the main looper until a condition holds,
 * so that answers that worker threads post back to the UI thread arrive.
 */
public final class Await {
    private Await() {
    }

    public static void server() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
