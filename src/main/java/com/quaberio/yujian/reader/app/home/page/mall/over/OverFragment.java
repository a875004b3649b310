/*
 * Shows one tab of the finished-books page: a scrollable column of modules, each a titled grid of
 * books, for the type passed to newInstance. Every refresh, whether started once when the view is
 * set up, by a pull or by the reload button, checks the network, asks OverListLoader for the
 * groups and rebuilds the container from them. The overs list is shared by loading, rendering and
 * the click handlers, which read it when tapped rather than when built. The first module shows a
 * scored grid of up to 8 books, and the others show up to 4 books with a link to their category.
 */
package com.quaberio.yujian.reader.app.home.page.mall.over;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaberio.yujian.reader.app.BaseFragment;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.home.page.classify.category.CategoryActivity;
import com.quaberio.yujian.reader.bean.Over;
import com.quaberio.yujian.reader.bean.OverBook;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.widget.HReaderGridView;

import java.util.ArrayList;

/**
 * 书城 - 完本页 - 列表
 */

public class OverFragment extends BaseFragment implements OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noNetLayout;
    private TextView reloadView;
    private ScrollView scrollView;
    private LinearLayout container;

    /**
     * Read from the arguments in onCreate and sent unchanged with every request and to
     * CategoryActivity.
     */
    private int type;

    /**
     * Holds the groups currently rendered. The click listeners index into it, so it has to match
     * the modules on screen.
     */
    private ArrayList<Over> overs = new ArrayList<>();

    /**
     * The type travels in the arguments Bundle so that onCreate can read it back.
     */
    public static OverFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        OverFragment fragment = new OverFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment was created through newInstance. Without arguments,
        // getArguments returns null and this line throws.
        type = getArguments().getInt("type");
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutRes("fm_over");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SmartRefreshLayout) findViewByName("srl");
        noNetLayout = (LinearLayout) findViewByName("llNoNet");
        reloadView = (TextView) findViewByName("tvReload");
        scrollView = (ScrollView) findViewByName("scrollView");
        container = (LinearLayout) findViewByName("llLayout");

        // Starts the first load by way of onRefresh.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        // Reload clicks go to this fragment's onClick, which calls the base class handler first.
        reloadView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == reloadView.getId()) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The indicator is finished with QReaderApplication.REFRESH_FINISH_DELAY before the network check, and
        // finished again when data or the no-network path ends it.
        refreshLayout.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);

        // When offline, the module column is hidden and the reload panel is shown. The groups
        // already in overs stay for later clicks and refreshes.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            noNetLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            refreshLayout.finishRefresh();
            return;
        }

        noNetLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        loadOvers();
    }

    private void loadOvers() {
        OverListLoader.requestOvers(getActivity(), type, new OverListLoader.Callback() {
            @Override
            public void onLoaded(ArrayList<Over> books) {
                refreshLayout.finishRefresh();

                // 更新列表视图
                ArrayList<Over> shown = new ArrayList<>(overs);
                overs.clear();

                // 过滤书籍
                if (books != null) {
                    for (int i = 0; i < books.size(); i++) {
                        // Groups without a book list are dropped, because createModuleView copies
                        // that list with addAll, which throws on null.
                        if (books.get(i).book != null) {
                            overs.add(books.get(i));
                        }
                    }
                }
                // Without groups the modules on screen stay, and so does the list their clicks read.
                if (overs.size() == 0) {
                    overs.addAll(shown);
                }

                // 渲染界面
                renderModules();
            }
        });
    }

    private void renderModules() {
        // Returning here when the list is empty leaves the current views in place, which matches
        // overs keeping the previous groups.
        if (overs.size() == 0) return;

        // 移除所有视图
        container.removeAllViews();

        // 新增模块
        for (int i = 0; i < overs.size(); i++) {
            // Each module is built from its index into overs, and its listeners keep that index.
            container.addView(createModuleView(i));
        }
    }

    private View createModuleView(final int position) {
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes("layout_over"), null);

        TextView tvTitle = (TextView) view.findViewById(getIdRes("tvModuleTitle"));
        LinearLayout llMore = (LinearLayout) view.findViewById(getIdRes("llMore"));
        HReaderGridView gv = (HReaderGridView) view.findViewById(getIdRes("gv"));

        ArrayList<OverBook> books = new ArrayList<>();
        // The adapter gets a copy, while the item click below reads the live list in overs.
        books.addAll(overs.get(position).book);

        tvTitle.setText(overs.get(position).title);

        OverBookAdapter adapter;

        // Example: with groups A, B and C, A is shown in mode 1 with up to 8 scored books and no
        // more link. B and C are shown in mode 2 with up to 4 books each, each with a more link to
        // its own category.
        if (position == 0) {
            llMore.setVisibility(View.GONE);
            adapter = new OverBookAdapter(getContext(), books, 1);
        } else {
            llMore.setVisibility(View.VISIBLE);
            llMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the group's title and id, this fragment's type and the source label
                    // mall_over.
                    CategoryActivity.start(getActivity(), overs.get(position).title, type, overs.get(position).id, "mall_over");
                }
            });
            adapter = new OverBookAdapter(getContext(), books, 2);
        }

        gv.setAdapter(adapter);
        // 解决列表焦点
        gv.setFocusable(false);

        // 书籍列表点击事件
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Grid positions match indexes in the group's book list because the adapter binds
                // the first books in order.
                OverBook book = overs.get(position).book.get(pos);
                EventTracker.trackEventWithBook(getContext(), "over_open_bookinfo", book.id, book.book_name);
                BookInfoActivity.starActivity(getActivity(), book.id, book.book_name);
            }
        });

        return view;
    }
}
