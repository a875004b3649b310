/*
 * Shows one rank's books through a RankBookListAdapter, taking the list from the fragment
 * arguments. Tapping a row logs an event and opens that book's detail screen.
 */
package com.quaberio.yujian.reader.app.home.page.mall.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaberio.yujian.reader.app.BaseFragment;
import com.quaberio.yujian.reader.bean.RankBook;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.data.EventTracker;

import java.util.ArrayList;

public class RankBookFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private RankBookListAdapter adapter;
    /**
     * onCreate replaces this field with the argument list. The adapter keeps the list reference it
     * is given in initView, so it shows whatever list this field holds at that moment.
     */
    private ArrayList<RankBook> books = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return getLayoutRes("fm_rank_sub");
    }

    @Override
    protected void initView(View contentView) {
        listView = (ListView) findViewByName("lv");
        adapter = new RankBookListAdapter(getContext(), books);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    /**
     * The list is stored as a Serializable under "list" so the fragment can be rebuilt from its
     * arguments; onCreate reads it back under the same key.
     */
    public static RankBookFragment newInstance(ArrayList<RankBook> books) {
        Bundle args = new Bundle();
        args.putSerializable("list", books);
        RankBookFragment fragment = new RankBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance made without newInstance, so newInstance is the
        // way to create this fragment.
        books = (ArrayList<RankBook>) getArguments().getSerializable("list");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes books directly, which lines up with the rows because the adapter was
        // given this same list. The event and the detail screen both get the book's id and title.
        EventTracker.trackEventWithBook(getContext(),"rank_open_bookinfo",books.get(i).id,books.get(i).title);
        BookInfoActivity.starActivity(getActivity(), books.get(i).id, books.get(i).title);
    }
}
