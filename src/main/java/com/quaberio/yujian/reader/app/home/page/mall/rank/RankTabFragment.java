/*
 * A single rank tab: on refresh it loads the ranks for its type, lists them through
 * RankListAdapter, and shows the selected rank's books in a RankBookFragment inside the rlReplace
 * container. ranks and fragments are parallel lists filled in the same loop, so index i in one
 * matches index i in the other. Both row clicks and load results go through switchFragment, which
 * hides the old page, adds or shows the new one, and reports page end and start to TCAgent.
 * fragmentManager is assigned only after a successful load. Without a network the no-net panel
 * appears, and its reload text starts another refresh.
 */
package com.quaberio.yujian.reader.app.home.page.mall.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.tenddata.TCAgent;
import com.quaberio.yujian.reader.app.BaseFragment;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.bean.Rank;
import com.quaberio.yujian.reader.utils.NetworkUtils;

import java.util.ArrayList;

public class RankTabFragment extends BaseFragment implements OnRefreshListener {

    private int type;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noNetLayout;
    private TextView reloadText;
    private ListView listView;
    private RankListAdapter adapter;
    private ArrayList<Rank> ranks = new ArrayList<>();

    /**
     * Index of the shown rank in ranks and fragments; it stays -1 until the first load succeeds.
     */
    private int selectedIndex = -1;
    private FragmentManager fragmentManager;
    /**
     * The page currently shown in rlReplace; it is null until switchFragment first runs.
     */
    private RankBookFragment currentFragment;
    private ArrayList<RankBookFragment> fragments = new ArrayList<>();


    @Override
    protected int getLayoutResId() {
        return getLayoutRes("fm_rank");
    }

    @Override
    protected void initView(View contentView) {
        refreshLayout = (SmartRefreshLayout) findViewByName("srl");
        noNetLayout = (LinearLayout) findViewByName("llNoNet");
        reloadText = (TextView) findViewByName("tvReload");
        listView = (ListView) findViewByName("lv");
        adapter = new RankListAdapter(getContext(), ranks);
        listView.setAdapter(adapter);
        // Starts a refresh as soon as the views exist, so the tab loads without the user pulling
        // down.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        // Clicks on the reload text go to onClick below, which restarts the refresh.
        reloadText.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the rank that is already selected does nothing. Otherwise exactly one
                // flag ends up true, the list redraws, and the matching page is shown. For
                // example, tapping row 2 clears row 0's flag and shows fragments.get(2).
                if (ranks.get(i).isSelect) {
                    return;
                }
                for (int j = 0; j < ranks.size(); j++) {
                    if (j == i) {
                        ranks.get(j).isSelect = true;
                    } else {
                        ranks.get(j).isSelect = false;
                    }
                }
                adapter.notifyDataSetChanged();
                selectedIndex = i;
                switchFragment(currentFragment, fragments.get(selectedIndex));

            }
        });


    }

    @Override
    protected void loadData() {

    }

    public static RankTabFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        RankTabFragment fragment = new RankTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == reloadText.getId()) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * The first call, with currentFragment null, just adds the page. Later calls hide the current
     * page and either add the target if it is not yet added or show it. Asking for the page
     * already shown returns early without committing. Page tracking uses each fragment's
     * toString() as the page name.
     */
    private void switchFragment(RankBookFragment from, RankBookFragment to) {

        int resId = getIdRes("rlReplace");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment == null) {
            currentFragment = to;
            transaction.add(resId, to).commit();
            TCAgent.onPageStart(getContext(),to.toString());
        } else {
            if (currentFragment == to) {
                return;
            } else {
                currentFragment = to;
                if (!to.isAdded()) {
                    transaction.hide(from).add(resId, to).commit();
                } else {
                    transaction.hide(from).show(to).commit();
                }
                TCAgent.onPageEnd(getContext(),from.toString());
                TCAgent.onPageStart(getContext(),to.toString());
            }
        }

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The delayed finish closes the spinner even if the request never answers. The offline
        // branch and the result callback each close it again sooner.
        refreshLayout.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            noNetLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
            return;
        }
        noNetLayout.setVisibility(View.GONE);
        RankRequest.loadRankList(getActivity(), type, new RankRequest.RankCallback() {
            @Override
            public void onResult(ArrayList<Rank> data) {
                refreshLayout.finishRefresh();
                // Null data, from a failed request or parse, leaves the current list and pages
                // untouched.
                if (data != null) {
                    ranks.clear();
                    // keep the pages in step with the freshly loaded ranks
                    fragments.clear();
                    for (int i = 0; i < data.size(); i++) {
                        // Ranks without books are left out of both lists, so the indexes stay
                        // paired, and the first rank kept is marked selected. For example, data [A
                        // without books, B, C] gives ranks [B, C] with B selected, and pages for B
                        // and C.
                        if (data.get(i).book != null) {
                            if (ranks.size() == 0) {
                                data.get(i).isSelect = true;
                            }
                            ranks.add(data.get(i));
                            fragments.add(RankBookFragment.newInstance(data.get(i).book));
                        }
                    }
                    adapter.notifyDataSetChanged();

                    selectedIndex = 0;
                    // The child fragment manager places the pages inside this fragment, and it has
                    // to be assigned before switchFragment uses it.
                    fragmentManager = getChildFragmentManager();
                    // If no rank has books, nothing is switched and the page already shown stays.
                    if (fragments.size() > 0) {
                        switchFragment(currentFragment, fragments.get(selectedIndex));
                    }

                }
            }
        });
    }
}
