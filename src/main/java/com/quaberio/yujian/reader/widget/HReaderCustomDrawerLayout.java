/*
 * A DrawerLayout whose touch interception is gated by a flag that the caller sets; while the flag
 * is false, touches go straight to the children.
 */
package com.quaberio.yujian.reader.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * DrawerLayout that takes touches away from its content only while intercepting is on. The
 * reader turns it on when the drawer opens and off when it closes, so that with the drawer closed
 * every touch reaches the page view. Off at first.
 */
public class HReaderCustomDrawerLayout extends DrawerLayout {

    /**
     * Starts false, so until setIntercept(true) is called the drawer never steals a gesture from
     * the content.
     */
    private boolean intercept = false;

    public HReaderCustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When intercept is false, super is not called at all, so the drawer's own drag handling
        // never sees these events through interception.
        return intercept && super.onInterceptTouchEvent(ev);
    }
}
