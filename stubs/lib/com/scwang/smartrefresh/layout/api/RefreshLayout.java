/*
 * Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout of SmartRefreshLayout 1.0.x
 * (com.scwang.smartrefresh:SmartRefreshLayout, not served by any registry). Written from this app's
 * calls; holds only the members the app uses. Implemented by the stand-in SmartRefreshLayout.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * A layout with a pull-to-refresh and a load-more state, handed to the refresh listeners.
 */
public interface RefreshLayout {

    /**
     * Starts a refresh as if pulled; false when a refresh or load-more is already running.
     */
    boolean autoRefresh();

    boolean isRefreshing();

    /**
     * Ends the running refresh now.
     */
    void finishRefresh();

    /**
     * Ends the running refresh after the given delay in milliseconds.
     */
    void finishRefresh(int delayed);

    /**
     * Ends the running refresh now; success tells whether the refresh got its data.
     */
    void finishRefresh(boolean success);

    /**
     * Ends the running load-more now.
     */
    void finishLoadmore();

    void setEnableLoadmore(boolean enable);
}
