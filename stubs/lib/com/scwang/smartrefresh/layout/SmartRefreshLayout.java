/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout of SmartRefreshLayout 1.0.x
 * (com.scwang.smartrefresh:SmartRefreshLayout, not served by any registry). Written from this app's
 * calls; holds only the members the app uses. It has no header or footer views: it hosts its
 * content, moves it with the finger while pulled, and runs the refresh and load-more states.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Pull-to-refresh container for one content view (usable from XML). Pulling down while the
 * content under the finger is at its top starts a refresh; pulling up while it is at its end
 * starts a load-more (when enabled and a load-more listener is set). autoRefresh starts a refresh
 * from code. Only one refresh or load-more runs at a time; the listener ends it with
 * finishRefresh or finishLoadmore.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    /**
     * How far (after the halving that makes the pull feel heavy) a pull must go to start its job.
     */
    private final int triggerDistance;

    private OnRefreshListener refreshListener;
    private OnRefreshLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private int state = STATE_NONE;

    private float downX;
    private float downY;
    /**
     * 1 while pulling down for a refresh, -1 while pulling up for a load-more, 0 otherwise.
     */
    private int pullDirection;

    private final Runnable endRefresh = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_REFRESHING) {
                state = STATE_NONE;
            }
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (48 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        refreshListener = listener;
        loadmoreListener = listener;
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /**
     * The listener is told in a posted message, so one set right after this call (in the same
     * setup code) is the one told. isRefreshing is true from this call on.
     */
    @Override
    public boolean autoRefresh() {
        if (state != STATE_NONE) {
            return false;
        }
        beginRefresh();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyRefresh();
            }
        });
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0);
    }

    @Override
    public void finishRefresh(int delayed) {
        if (delayed <= 0) {
            endRefresh.run();
        } else {
            handler.postDelayed(endRefresh, delayed);
        }
    }

    /**
     * This stand-in shows no result text, so success changes nothing.
     */
    @Override
    public void finishRefresh(boolean success) {
        finishRefresh(0);
    }

    @Override
    public void finishLoadmore() {
        if (state == STATE_LOADING) {
            state = STATE_NONE;
        }
    }

    private void beginRefresh() {
        // An end scheduled for an earlier refresh must not cut this one short.
        handler.removeCallbacks(endRefresh);
        state = STATE_REFRESHING;
    }

    private void notifyRefresh() {
        // A refresh ended before its posted start ran is not reported.
        if (state != STATE_REFRESHING) {
            return;
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            state = STATE_NONE;
        }
    }

    private void startLoadmore() {
        state = STATE_LOADING;
        loadmoreListener.onLoadmore(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                pullDirection = pullDirectionFor(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullDirection = 0;
                break;
        }
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0) {
                    pullDirection = pullDirectionFor(ev);
                }
                if (pullDirection != 0) {
                    setContentOffset(pulled(ev));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pullDirection != 0 && Math.abs(pulled(ev)) >= triggerDistance) {
                    if (pullDirection > 0) {
                        beginRefresh();
                        notifyRefresh();
                    } else {
                        startLoadmore();
                    }
                }
                pullDirection = 0;
                setContentOffset(0);
                break;
            case MotionEvent.ACTION_CANCEL:
                pullDirection = 0;
                setContentOffset(0);
                break;
        }
        return true;
    }

    /**
     * Which pull this move starts: a mostly vertical move past the touch slop, toward an edge the
     * content under the finger has reached, with a listener for that pull. None while a refresh or
     * load-more runs.
     */
    private int pullDirectionFor(MotionEvent ev) {
        if (state != STATE_NONE) {
            return 0;
        }
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
            return 0;
        }
        if (dy > 0 && refreshListener != null && !canScroll(this, downX, downY, -1)) {
            return 1;
        }
        if (dy < 0 && enableLoadmore && loadmoreListener != null && !canScroll(this, downX, downY, 1)) {
            return -1;
        }
        return 0;
    }

    /**
     * Whether the view at (x, y) of v, or a view inside it there, can still scroll that way
     * (-1 toward its top, 1 toward its end).
     */
    private static boolean canScroll(View v, float x, float y, int direction) {
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            float gx = x + group.getScrollX();
            float gy = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && gx >= child.getLeft() && gx < child.getRight()
                        && gy >= child.getTop() && gy < child.getBottom()
                        && canScroll(child, gx - child.getLeft(), gy - child.getTop(), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The pull so far in the current direction, halved; 0 once the finger went back past its start.
     */
    private float pulled(MotionEvent ev) {
        float d = (ev.getY() - downY) / 2;
        return pullDirection > 0 ? Math.max(d, 0) : Math.min(d, 0);
    }

    private void setContentOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        setMeasuredDimension(resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
