/*
 * A ScrollView that forwards every scroll change to one optional listener, first as a direction
 * and then as the new vertical offset.
 */
package com.quaberio.yujian.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling to one listener: the direction of each move and the
 * current scroll offset in pixels from the top.
 */
public class CustomScrollView extends ScrollView {

    public interface OnScrollListener {
        /**
         * The content moved back toward its top.
         */
        void onScrollUp();

        /**
         * The content moved on toward its end.
         */
        void onScrollDown();

        /**
         * Called after every move with the new offset from the top (0 at the top).
         */
        void scrollHeight(int scrolledY);
    }

    /**
     * May stay null, in which case scrolling is reported to no one.
     */
    private OnScrollListener listener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        // t and oldt are vertical offsets; a change that keeps t the same, such as a horizontal
        // one, reports no direction but still reports the height.
        if (t > oldt) {
            listener.onScrollDown();
        } else if (t < oldt) {
            listener.onScrollUp();
        }
        listener.scrollHeight(t);
    }
}
