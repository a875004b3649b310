/*
 * Shows one category's books, with a grid of sub-category filters, status and sort toggles,
 * pull-to-refresh and load-more paging. Each filter tap writes into the shared queryParams map and
 * calls autoRefresh, so every change runs through onRefresh. onRefresh resets pageIndex to 1,
 * fetches sub-categories if the grid is still empty, and reloads page one with loadBooks(0);
 * onLoadmore raises pageIndex and appends through loadBooks(1). Both adapters hold the same lists
 * this activity changes, so each change is followed by notifyDataSetChanged. onCreate must find
 * views and bind listeners before initData starts the first refresh.
 */
package com.quaberio.yujian.reader.app.home.page.classify.category;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bean.ClassifyData;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.widget.FontView;
import com.quaberio.yujian.reader.widget.HReaderGridView;
import com.quaberio.yujian.reader.widget.HReaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryActivity extends QReaderBaseActivity implements View.OnClickListener, OnRefreshLoadmoreListener {
    private FontView backView;
    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noNetLayout;
    private TextView reloadView;
    private HReaderGridView classifyGrid;
    private CategoryFilterAdapter classifyAdapter;
    private TextView statusAllView;
    private TextView statusOverView;
    private TextView statusWritingView;
    private TextView hotView;
    private TextView updateView;
    private HReaderListView bookListView;
    private CategoryBookAdapter bookAdapter;

    /**
     * The same list instance classifyAdapter reads; filled by onRefresh only while empty, with a
     * leading entry for the whole category.
     */
    private ArrayList<ClassifyData> classifies = new ArrayList<>();
    /**
     * The same list instance bookAdapter reads; cleared by a page-one load and appended to by
     * load-more.
     */
    private ArrayList<MallSectionBook> books = new ArrayList<>();
    /**
     * 1-based page sent as the "page" query value; reset to 1 by onRefresh, raised by onLoadmore,
     * and lowered again when that page comes back null.
     */
    private int pageIndex = 1;
    /**
     * Holds -1 when the intent has no type extra, which makes CategoryRepository.loadClassifies
     * leave the type parameter out.
     */
    private int type = 0;
    /**
     * Current request filters: category id, status type ("0", "1" or "2"), sort ("0" or "1") and
     * page. onClick and the grid listener compare against these values to skip reloading a filter
     * that is already active.
     */
    private Map<String, String> queryParams = new HashMap<>();
    private String categoryId;
    private String from;



    /**
     * Passes the extras that initData reads back. The caller must be a QReaderBaseActivity,
     * because it is cast to one to resolve the push-left animation ids.
     */
    public static void start(Activity context, String title, int type, String categoryId, String fromPage) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("categoryID", categoryId);
        intent.putExtra("from", fromPage);
        context.startActivity(intent);
        AnimUtils.overrideTransition(context, ((QReaderBaseActivity) context).fAnimId("hreader_push_left_in"), ((QReaderBaseActivity) context).fAnimId("hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_cate_gory"));
        // Order matters: bindListeners and initData use the views that initViews looks up, and
        // initData ends by triggering the first refresh.
        initViews();
        bindListeners();
        initData();

    }

    private void initViews() {
        // Views are looked up by resource name, so each cast must match the widget type used in
        // the activity_cate_gory layout.
        backView = (FontView) fView("fvLeft");
        titleView = (TextView) fView("tvTitle");
        refreshLayout = (SmartRefreshLayout) fView("srl");
        noNetLayout = (LinearLayout) fView("llNoNet");
        reloadView = (TextView) fView("tvReload");

        classifyGrid = (HReaderGridView) fView("gv");

        statusAllView = (TextView) fView("tvStatusAll");
        statusOverView = (TextView) fView("tvStatusOver");
        statusWritingView = (TextView) fView("tvStatusWriting");
        hotView = (TextView) fView("tvHot");
        updateView = (TextView) fView("tvUpdata");
        bookListView = (HReaderListView) fView("lv");
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshLoadmoreListener(this);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The reload button and the five filter toggles share onClick, which tells them apart by
        // view id.
        reloadView.setOnClickListener(this);
        statusAllView.setOnClickListener(this);
        statusOverView.setOnClickListener(this);
        statusWritingView.setOnClickListener(this);
        hotView.setOnClickListener(this);
        updateView.setOnClickListener(this);

        classifyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the entry that is already selected does nothing, so the same filter is
                // not reloaded.
                if (classifies.get(i).isSelect) {
                    return;
                }
                // Leaves exactly one entry selected. For example, tapping index 2 of 4 sets the
                // flags to false, false, true, false.
                for (int index = 0; index < classifies.size(); index++) {
                    classifies.get(index).isSelect = index == i;
                }
                classifyAdapter.notifyDataSetChanged();
                // The chosen sub-category id replaces the category id in the query. autoRefresh
                // then runs onRefresh, which restarts at page 1.
                queryParams.put("catgory_id", classifies.get(i).id);
                refreshLayout.autoRefresh();
            }
        });

        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Logs the open event with the book's id and name, then opens its detail page with
                // the id passed as a string.
                EventTracker.trackEventWithBook(getApplicationContext(),"more_open_bookinfo",books.get(i).id,books.get(i).book_name);
                BookInfoActivity.starActivity(CategoryActivity.this, "" +
                        books.get(i).id, books.get(i).book_name);
            }
        });
    }

    private void initData() {
        StatusBarUtils.applyTopPadding(fView("ll"));
        // From API 24 up, the bar is painted white with light-bar icons; on API 23 and below it is
        // made translucent instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setLightStatusBar(this, true);
        }else {
            StatusBarUtils.setTranslucentStatusBar(this);
        }
        titleView.setText(getIntent().getStringExtra("title"));
        categoryId = getIntent().getStringExtra("categoryID");
        from = getIntent().getStringExtra("from");
        // Falls back to -1 when the extra is absent, which the repository treats as no type
        // filter.
        type = getIntent().getIntExtra("type", -1);

        // Starting filters match the toggles preselected below: all statuses and sort "0", shown
        // by the hot toggle.
        queryParams.put("catgory_id", categoryId);
        queryParams.put("type", "0");
        queryParams.put("sort", "0");
        statusAllView.setSelected(true);
        hotView.setSelected(true);

        // Each adapter wraps the activity's own list, so later clear and add calls followed by
        // notifyDataSetChanged update the views.
        classifyAdapter = new CategoryFilterAdapter(this, classifies);
        classifyGrid.setAdapter(classifyAdapter);
        classifyGrid.setFocusable(false);
        bookAdapter = new CategoryBookAdapter(this, books);
        bookListView.setAdapter(bookAdapter);
        bookListView.setFocusable(false);
        // Shows the refresh header and fires onRefresh, which performs the first load.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View view) {
        // This branch does not return, but the later checks compare other ids and so do not match
        // the reload view.
        if (view.getId() == reloadView.getId()) {
            refreshLayout.autoRefresh();
        }
        if (view.getId() == statusAllView.getId()) {
            // Each toggle returns early when its value is already active, so repeated taps trigger
            // no reload.
            if (queryParams.get("type").equals("0")) {
                return;
            }
            // The three status toggles act as a single-choice group: all three selected states are
            // set, so only the tapped one stays on.
            statusAllView.setSelected(true);
            statusOverView.setSelected(false);
            statusWritingView.setSelected(false);
            queryParams.put("type", "0");
            refreshLayout.autoRefresh();
        }
        if (view.getId() == statusOverView.getId()) {
            if (queryParams.get("type").equals("1")) {
                return;
            }
            statusAllView.setSelected(false);
            statusOverView.setSelected(true);
            statusWritingView.setSelected(false);
            queryParams.put("type", "1");
            refreshLayout.autoRefresh();
        }
        if (view.getId() == statusWritingView.getId()) {
            if (queryParams.get("type").equals("2")) {
                return;
            }
            statusAllView.setSelected(false);
            statusOverView.setSelected(false);
            statusWritingView.setSelected(true);
            queryParams.put("type", "2");
            refreshLayout.autoRefresh();
        }

        // The sort toggles work like the status group, with "0" for the hot toggle and "1" for the
        // update toggle.
        if (view.getId() == hotView.getId()) {
            if (queryParams.get("sort").equals("0")) {
                return;
            }
            hotView.setSelected(true);
            updateView.setSelected(false);
            queryParams.put("sort", "0");
            refreshLayout.autoRefresh();
        }
        if (view.getId() == updateView.getId()) {
            if (queryParams.get("sort").equals("1")) {
                return;
            }
            hotView.setSelected(false);
            updateView.setSelected(true);
            queryParams.put("sort", "1");
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // With no network, the no-net panel is shown and the load-more spinner is stopped without
        // changing pageIndex.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            noNetLayout.setVisibility(View.VISIBLE);
            this.refreshLayout.finishLoadmore();
        } else {
            noNetLayout.setVisibility(View.GONE);
            // The page is advanced before the request; loadBooks(1) appends the result and steps
            // the page back on a null result.
            pageIndex++;
            loadBooks(1);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // With no network, nothing is cleared, so the previous list stays visible under the no-net
        // panel.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            noNetLayout.setVisibility(View.VISIBLE);
            this.refreshLayout.finishRefresh();
            return;
        } else {
            noNetLayout.setVisibility(View.GONE);
        }

        pageIndex = 1;
        // Schedules the header to close after the app's fixed delay; the book callback also
        // finishes it when data arrives.
        this.refreshLayout.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);
        // Sub-categories are fetched only while the list is empty: on the first load, or again
        // after an earlier fetch returned null.
        if (classifies.size() == 0) {
            CategoryRepository.loadClassifies(CategoryActivity.this, type, categoryId, new CategoryRepository.ClassifyCallback() {
                @Override
                public void onLoaded(ArrayList<ClassifyData> classifyData) {
                    classifies.clear();
                    // A null result leaves the list empty so the next refresh retries. Otherwise a
                    // preselected first entry carrying the parent categoryId lets the user return
                    // to the whole category.
                    if (classifyData != null) {
                        ClassifyData all = new ClassifyData();
                        all.id = categoryId;
                        all.title = "全部";
                        all.isSelect = true;
                        classifies.add(all);
                        classifies.addAll(classifyData);
                    }
                    classifyAdapter.notifyDataSetChanged();
                }
            });
        }
        // Runs alongside the sub-category request; the two callbacks do not depend on each other.
        loadBooks(0);
    }

    /**
     * Mode 0 replaces the list with page one and turns load-more back on; mode 1 appends the next
     * page. The page value is written into queryParams just before each request, so the map always
     * carries the current pageIndex.
     */
    private void loadBooks(final int mode) {
        queryParams.put("page", pageIndex + "");
        CategoryRepository.loadBooks(this, queryParams, new CategoryRepository.BookListCallback() {
            @Override
            public void onLoaded(ArrayList<MallSectionBook> mallSectionBooks) {
                if (mode == 0) {
                    books.clear();
                    refreshLayout.finishRefresh();
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.finishLoadmore();
                    // A non-null but empty page marks the end: load-more is disabled and a short
                    // toast is shown, until the next page-one load turns it back on.
                    if (mallSectionBooks != null && mallSectionBooks.size() == 0) {
                        refreshLayout.setEnableLoadmore(false);
                        showShort("无更多数据");
                    }
                    // The failed page is asked again by the next load-more.
                    if (mallSectionBooks == null) {
                        pageIndex--;
                    }
                }
                // In mode 0 the list was already cleared above, so a null page-one result leaves
                // it empty.
                if (mallSectionBooks != null) {
                    books.addAll(mallSectionBooks);
                }
                bookAdapter.notifyDataSetChanged();
            }
        });
    }
}
