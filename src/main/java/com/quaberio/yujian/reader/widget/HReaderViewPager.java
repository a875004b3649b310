/*
 * A ViewPager whose touch handling is switched on and off by a flag; when it is off, drags neither
 * start nor move a page change.
 */
package com.quaberio.yujian.reader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (for example while a page's own content handles
 * horizontal drags). Paging in code with setCurrentItem works either way.
 */
public class HReaderViewPager extends ViewPager {

    /**
     * On by default, so the pager swipes as usual until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public HReaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, the pager never takes a drag away from its page's children.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With paging off, the pager also refuses touches that reach it directly, so they go on to
        // its parent.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
