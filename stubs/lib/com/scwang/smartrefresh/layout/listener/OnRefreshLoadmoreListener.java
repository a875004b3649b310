/*
 * Stand-in for com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener of
 * SmartRefreshLayout 1.0.x (not served by any registry). Written from this app's calls.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Told of refreshes and of load-mores (pulled up at the end of the content while load-more is
 * enabled). The listener ends a load-more with finishLoadmore.
 */
public interface OnRefreshLoadmoreListener extends OnRefreshListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
