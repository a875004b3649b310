/*
 * Resizes the activity's first content child to the window's visible frame so that its input
 * fields stay above the soft keyboard. install creates an instance and keeps no reference to it;
 * the layout listener registered in the constructor keeps it alive. On every global layout pass
 * the listener calls adjust. adjust sets a new layout height and requests a layout only when the
 * visible height has changed, and that layout pass calls the listener again.
 */
package com.quaberio.yujian.reader.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the input fields of a screen that draws under a translucent status bar above the soft
 * keyboard, where the window's adjustResize has no effect: whenever the visible part of the window
 * changes, the activity's content view is resized to the part the keyboard leaves free.
 */
public class SoftInputAdjuster {

    private final View content;
    /**
     * The content height applied last, starting at 0. It also ends the loop: requestLayout causes
     * another global layout, which finds the same height and returns at once.
     */
    private int lastVisibleHeight;

    private SoftInputAdjuster(Activity activity) {
        // Before setContentView the content frame has no child, so getChildAt(0) would give null
        // and the listener registration below would throw.
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjust();
            }
        });
    }

    /** Call after setContentView. */
    public static void install(Activity activity) {
        new SoftInputAdjuster(activity);
    }

    /**
     * Runs on every global layout pass, so the early return keeps passes cheap when nothing
     * changed.
     */
    private void adjust() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        // The content may reach from its top down to the bottom of the visible frame.
        int visibleHeight = visible.bottom - location[1];
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        lastVisibleHeight = visibleHeight;
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // A keyboard hides more than a quarter of the screen; anything less is bars, not a keyboard.
        if (fullHeight - visible.bottom > fullHeight / 4) {
            // Example: root height 1920, visible bottom 1100, content top 0. The hidden part is
            // 820, more than 1920 / 4 = 480, so the content is set to 1100 px. With only a 144 px
            // navigation bar hidden, it goes back to MATCH_PARENT.
            lp.height = visibleHeight;
        } else {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        content.requestLayout();
    }
}
