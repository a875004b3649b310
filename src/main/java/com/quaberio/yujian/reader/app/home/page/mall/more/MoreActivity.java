/*
 * Shows a paged list of books for one bookstore module, whose id and title arrive as intent extras
 * set by start. onCreate binds the views, wires the listeners and then starts an automatic
 * refresh, so the first data always comes in through onRefresh. Both onRefresh and onLoadmore lead
 * into loadPage, which tracks the page number, asks MoreBookLoader for that page and merges the
 * result into the books list that MoreBookAdapter shares. Tapping a row whose book has a non-empty
 * id logs an event and opens that book's detail page.
 */
package com.quaberio.yujian.reader.app.home.page.mall.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;

import java.util.ArrayList;

/**
 * 书城 - 更多页
 */

public class MoreActivity extends QReaderBaseActivity implements View.OnClickListener, OnRefreshLoadmoreListener {
    private LinearLayout backLayout;
    private TextView titleView;

    private SmartRefreshLayout refreshLayout;
    private LinearLayout noNetLayout;
    private TextView reloadView;
    private LinearLayout emptyLayout;
    private TextView openQqView;
    private ListView listView;

    private String moduleId;
    /**
     * The same list instance is handed to the adapter in initViews, so it is only ever cleared and
     * appended in place. Assigning a new list to this field would leave the adapter showing the
     * old one.
     */
    private ArrayList<MallSectionBook> books = new ArrayList<>();
    private MoreBookAdapter adapter;
    /**
     * -1 means no page has been requested yet. loadPage turns it into 1 on the first call in
     * either mode, then counts up on each load-more.
     */
    private int page = -1;

    /**
     * @param moduleId 请求数据的id
     * @param title    标题
     */
    public static void start(Activity activity, String moduleId, String title) {
        Intent intent = new Intent(activity, MoreActivity.class);
        intent.putExtra("moduleID", moduleId);
        intent.putExtra("title", title);
        activity.startActivity(intent);
        // The caller must be a QReaderBaseActivity, because it is cast to one to look up the slide
        // animation ids. Any other Activity throws ClassCastException after the new screen has
        // already been started.
        AnimUtils.overridePendingTransition(activity,
                ((QReaderBaseActivity) activity).fAnimId("hreader_push_left_in"), ((QReaderBaseActivity) activity).fAnimId("hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_more"));
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        StatusBarUtils.setStatusBarPadding(fView("ll"));
        // Versions newer than M get a white status bar with dark icons. Older versions fall back
        // to a translucent bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setLightStatusBar(this, true);
        } else {
            StatusBarUtils.setTranslucentStatusBar(this);
        }

        backLayout = (LinearLayout) fView("hreader_ll_back");
        titleView = (TextView) fView("hreader_tv_title");

        refreshLayout = (SmartRefreshLayout) fView("srl");
        noNetLayout = (LinearLayout) fView("llNoNet");
        reloadView = (TextView) fView("tvReload");
        emptyLayout = (LinearLayout) fView("llNone");
        openQqView = (TextView) fView("tvOpenQQ");
        listView = (ListView) fView("lv");
        // The adapter reads the books field directly, which is why loadPage mutates that list
        // rather than replacing it.
        adapter = new MoreBookAdapter(this, books);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        // 标题返回
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout.setOnRefreshLoadmoreListener(this);
        reloadView.setOnClickListener(this);
        openQqView.setOnClickListener(this);

        // 点击小说
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto books because the list has no header views. Rows
                // whose book has an empty id ignore the tap.
                MallSectionBook book = books.get(position);
                if(!TextUtils.isEmpty(book.id)) {
                    EventTracker.trackEventWithBook(getApplicationContext(), "classify_open_bookinfo", book.id, book.book_name);
                    BookInfoActivity.starActivity(MoreActivity.this, book.id, book.book_name);
                }
            }
        });
    }

    private void initData() {
        moduleId = getIntent().getStringExtra("moduleID");
        titleView.setText(getIntent().getStringExtra("title"));

        // This goes through onRefresh, which loads page 1, so no request is made directly here.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        // Reload also goes through autoRefresh, so loadPage checks the network again and hides the
        // no-network panel when the connection is back.
        if (v.getId() == reloadView.getId()) {
            refreshLayout.autoRefresh();
        }

        if (v.getId() == openQqView.getId()) {
                showQsDialog("榜单");
        }
    }

    private void loadPage(final int mode) {
        // When offline, this shows the panel and ends whichever indicator is running. page keeps
        // its value because no request is made.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            noNetLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadmore();
            return;
        }

        noNetLayout.setVisibility(View.GONE);

        // mode 0 is refresh and 1 is load-more. Example: the first refresh sets 1, two load-mores
        // give 2 and then 3, and a later refresh goes back to 1.
        if (page == -1 || mode == 0) {
            page = 1;
        } else {
            page += 1;
        }

        MoreBookLoader.requestBooks(this, moduleId, page, new MoreBookLoader.Callback() {
            @Override
            public void onLoaded(ArrayList<MallSectionBook> books) {
                // The loader passes null when the response is missing, empty or unparsable.
                // Treating null as an empty page keeps the branches below uniform.
                if (books == null) {
                    books = new ArrayList<>();
                }

                // 刷新
                if (mode == 0) {
                    refreshLayout.finishRefresh(true);
                    // Load-more is switched back on here because an earlier empty load-more page
                    // switched it off.
                    refreshLayout.setEnableLoadmore(true);

                    // The parameter books shadows the field, hence the qualified name. The field
                    // is the list the adapter reads.
                    MoreActivity.this.books.clear();

                    if (books.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty follow-up page marks the end of the data, so load-more stays
                    // disabled until the next refresh.
                    if (books.size() == 0) {
                        refreshLayout.setEnableLoadmore(false);
                        showShort("无更多数据");
                    }
                    refreshLayout.finishLoadmore();
                }

                // 刷新视图
                MoreActivity.this.books.addAll(books);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Each pull-up asks for the page after the current one.
        loadPage(1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The refresh indicator is finished with QReaderApplication.REFRESH_FINISH_DELAY before the page
        // request, and loadPage finishes it again when data arrives.
        refreshLayout.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);
        loadPage(0);
    }
}
