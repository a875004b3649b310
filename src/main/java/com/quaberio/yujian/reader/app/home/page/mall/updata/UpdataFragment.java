/*
 * Shows the update page for one type inside a pull-to-refresh layout. Every refresh checks the
 * network and then asks UpdataLoader for that type's sections, whether it comes from the first
 * auto refresh, a pull, or the reload button. The loader callback filters the result into the
 * shared sections list, and renderSections rebuilds the content from it. The first section becomes
 * a grid capped at four books, and the second becomes a full list. Tapping a book in either one
 * logs that section's own event and opens the book info screen. The no-network panel and the
 * scroll view are toggled so only one of them shows.
 */
package com.quaberio.yujian.reader.app.home.page.mall.updata;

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
import com.quaberio.yujian.reader.app.home.page.mall.over.OverBookAdapter;
import com.quaberio.yujian.reader.bean.Over;
import com.quaberio.yujian.reader.bean.OverBook;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.widget.HReaderGridView;
import com.quaberio.yujian.reader.widget.HReaderListView;

import java.util.ArrayList;

/**
 * One update page for a single type. The first section is a grid of at most 4 books, and the
 * second is a full list. Any further sections are not shown.
 */
public class UpdataFragment extends BaseFragment implements OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private LinearLayout noNetLayout;
    private TextView reloadView;
    private ScrollView scrollView;
    private LinearLayout contentLayout;

    /**
     * Read once in onCreate from the arguments and passed unchanged to every load.
     */
    private int type;
    /**
     * Replaced on each load. The build methods read entries 0 and 1 from it, so it must be filled
     * before renderSections runs.
     */
    private ArrayList<Over> sections = new ArrayList<>();

    /**
     * The type goes into the arguments so it survives when the fragment manager re-creates the
     * fragment.
     */
    public static UpdataFragment newInstance(int type){
        Bundle args = new Bundle();
        args.putInt("type",type);
        UpdataFragment fragment = new UpdataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The type is read here, before any view work, so the refresh started in initView already has
     * it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment was built with newInstance, because getArguments is read
        // without a null check.
        type =getArguments().getInt("type");
    }

    @Override
    protected int getLayoutResId() {
        // The layout is resolved by its name string, as are the views found in initView and in the
        // section builders.
        return getLayoutRes("fm_over");
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = (SmartRefreshLayout) findViewByName("srl");
        noNetLayout = (LinearLayout) findViewByName("llNoNet");
        reloadView = (TextView) findViewByName("tvReload");
        scrollView = (ScrollView) findViewByName("scrollView");
        contentLayout = (LinearLayout) findViewByName("llLayout");
        // Starting a refresh here runs onRefresh, which is the only path that loads data.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {
        // Registering this fragment as the listener is what routes the autoRefresh calls to
        // onRefresh.
        refreshLayout.setOnRefreshListener(this);
        // Reload goes through the same refresh path as pull-to-refresh.
        reloadView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, and only the reload view is handled here.
        super.onClick(v);
        if(v.getId() == reloadView.getId()){
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // This schedules the spinner to stop after a fixed delay, so the refresh ends even if the
        // load callback never arrives.
        refreshLayout.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);
        if(!NetworkUtils.isNetworkAvailable(getContext())){
            noNetLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            // With no network the spinner is ended and nothing is loaded, so sections and the
            // rendered content keep their old values.
            refreshLayout.finishRefresh();
            return;
        }else{
            // Once the network is back, the panels are swapped again before loading, so the old
            // content shows while the new data loads.
            noNetLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
        loadOverData();
    }
    private void loadOverData(){
        // Each load asks for the sections of the type read in onCreate.
        UpdataLoader.loadOverList(getActivity(), type, new UpdataLoader.OverCallback(){
            @Override
            public void onLoaded(ArrayList<Over> overs) {
                // The refresh is ended first, so the spinner stops even when the load returned
                // null.
                refreshLayout.finishRefresh();
                // Clearing before the filter makes a refresh replace the sections instead of
                // appending to them.
                sections.clear();
                // A null result leaves sections empty. Entries with a null book are dropped, so
                // index 1 below means the second non-empty section, not the second one returned by
                // the server.
                if(overs!=null){
                    for (int i = 0; i < overs.size(); i++) {
                        if(overs.get(i).book!=null){
                            sections.add(overs.get(i));
                        }
                    }
                }
                renderSections();
            }
        });

    }
    private void renderSections(){
        // Returning before removeAllViews keeps the previously rendered content when a load yields
        // nothing.
        if(sections.size()==0){
            return;
        }
        // All old views are removed before rebuilding, so repeated refreshes never stack duplicate
        // sections.
        contentLayout.removeAllViews();
        // The first section always has a non-null book list here, because the filter in
        // loadOverData dropped the others.
        contentLayout.addView(buildSectionView());
        // The list section is added only when at least two usable sections exist.
        if(sections.size()>1&&sections.get(1)!=null&&sections.get(1).book!=null){
            contentLayout.addView(buildBookListView());
        }
    }
    /**
     * 构建第一个section的View
     */
    private View buildSectionView(){
        // Inflating with a null parent means the root's layout params from the XML are ignored
        // when the view is added to contentLayout.
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes
                ("layout_over"), null);
        TextView tvModuleTitle = (TextView) view.findViewById(getIdRes
                ("tvModuleTitle"));
        LinearLayout llMore = (LinearLayout) view.findViewById(getIdRes
                ("llMore"));
        HReaderGridView gridView = (HReaderGridView) view
                .findViewById(getIdRes("gv"));
        // This is a copy, so trimming it leaves sections untouched. The click listener indexes
        // this trimmed copy, so positions match the grid.
        final ArrayList<OverBook> books = new ArrayList<>();
        books.addAll(sections.get(0).book);
        tvModuleTitle.setText(sections.get(0).title);
        llMore.setVisibility(View.GONE);
        // For example, 7 books keep the first 4, and 3 books are left as they are.
        while (books.size() > 4) {
            books.remove(books.size() - 1);//只显示4个
        }
        OverBookAdapter adapter = new OverBookAdapter(getContext(),books,1);
        gridView.setAdapter(adapter);
        // This keeps the nested grid from taking focus, which would make the enclosing ScrollView
        // jump to it.
        gridView.setFocusable(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OverBook overBook = books.get(position);
                // Each section uses its own event name, so the two kinds of opens can be told
                // apart.
                EventTracker.trackEventWithBook(getContext(), "over_open_bookinfo",
                        overBook.id, overBook.book_name);
                BookInfoActivity.starActivity(getActivity(),overBook.id,overBook.book_name);
            }
        });
        return view;
    }
    /**
     * 构建书籍列表的View
     */
    private View buildBookListView(){
        // Like the grid, this view is inflated without a parent and is appended below the grid in
        // contentLayout.
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes
                ("layout_updata_lv"),null);
        HReaderListView hreaderListView = (HReaderListView) view
                .findViewById(getIdRes("lv"));
        // This list is not trimmed, so every book of the second section is shown.
        final ArrayList<OverBook> books = new ArrayList<>();
        books.addAll(sections.get(1).book);
        final UpdataListAdapter listAdapter = new UpdataListAdapter(getContext(),books);
        hreaderListView.setAdapter(listAdapter);
        // Focus is turned off for the same reason as the grid, so the ScrollView does not jump to
        // the list.
        hreaderListView.setFocusable(false);
        hreaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index i maps straight into books, which relies on the adapter showing this
                // same list in the same order.
                OverBook overBook = books.get(i);
                EventTracker.trackEventWithBook(getContext(), "updata_open_bookinfo",
                        overBook.id, overBook.book_name);
                // Both sections open the same book info screen with the book's id and name. Only
                // the tracked event differs.
                BookInfoActivity.starActivity(getActivity(),overBook.id,overBook.book_name);
            }
        });
        return view;
    }
}
