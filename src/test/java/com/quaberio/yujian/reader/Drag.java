/*
 * Test helper that sends one full touch gesture (down, four moves, up) to a view, starting from
 * the view's centre and moving straight up or down.
 */
package com.quaberio.yujian.reader;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Test helper: a finger drag through a view from its middle, as the pull-to-refresh container
 * sees it (dy > 0 pulls down for a refresh, dy < 0 pulls up for more).
 */
public final class Drag {
    private Drag() {
    }

    public static void vertical(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // All events share the down time t, with metaState 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // The moves are spread evenly, 10 ms apart. Example: dy 200 gives points at y+50,
            // y+100, y+150 and y+200.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        // The up event comes at t+50, at the final point, which ends the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
