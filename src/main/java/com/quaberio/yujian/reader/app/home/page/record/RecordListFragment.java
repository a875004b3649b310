/*
 * Shows one paged list of records: recharge records when the "type" argument is 0, consume records
 * otherwise, with pull-to-refresh and load-more. initView builds the matching adapter over a list
 * the fragment owns, then calls autoRefresh. onRefresh and onLoadmore check the network, set page
 * and call loadData with mode 0 to replace the list or mode 1 to append to it. loadData requests
 * that page through RecordApi, parses the "list" array with Gson into the matching list, notifies
 * the adapter and closes the header or footer. The page counter is state shared across all of
 * these calls.
 */
package com.quaberio.yujian.reader.app.home.page.record;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.quaberio.yujian.reader.app.BaseFragment;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.SimpleListAdapter;
import com.quaberio.yujian.reader.bean.ConsumeRecord;
import com.quaberio.yujian.reader.bean.RechargeRecord;
import com.quaberio.yujian.reader.utils.DateUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecordListFragment extends BaseFragment implements OnRefreshLoadmoreListener {
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noNetLayout;
    private TextView reloadButton;
    private ListView listView;
    /**
     * recordType comes from the arguments. page is the page most recently requested and starts at
     * 1.
     */
    private int recordType, page = 1;
    private SimpleListAdapter<RechargeRecord> rechargeAdapter;
    private SimpleListAdapter<ConsumeRecord> consumeAdapter;
    private ArrayList<RechargeRecord> rechargeList = new ArrayList<>();
    private ArrayList<ConsumeRecord> consumeList = new ArrayList<>();

    /**
     * The type travels in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment.
     */
    public static RecordListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        RecordListFragment fragment = new RecordListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance, because getArguments() would otherwise
        // be null here.
        recordType = getArguments().getInt("type");
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutRes("fm_record");
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = (SmartRefreshLayout) findViewByName("srl");
        noNetLayout = (LinearLayout) findViewByName("llNoNet");
        reloadButton = (TextView) findViewByName("tvReload");
        listView = (ListView) findViewByName("lv");

        // Only one of the two adapters is ever created and the other stays null, so loadData has
        // to branch on the same recordType test.
        if (recordType == 0) {
            rechargeAdapter = new SimpleListAdapter<RechargeRecord>(getContext(), rechargeList, getLayoutRes("item_record_recharge")) {
                @Override
                public void convert(ViewHolder holder, int position, RechargeRecord bean) {
                    TextView tvType = (TextView) holder.findView(ResourceUtils.getResourceId(RecordListFragment.this.getContext(), "id", "tvGoodName"));
                    TextView tvMoney = (TextView) holder.findView(ResourceUtils.getResourceId(RecordListFragment.this.getContext(), "id", "tvMoney"));
                    TextView tvInfo = (TextView) holder.findView(ResourceUtils.getResourceId(RecordListFragment.this.getContext(), "id", "tvInfo"));
                    TextView tvDate = (TextView) holder.findView(ResourceUtils.getResourceId(RecordListFragment.this.getContext(), "id", "tvDate"));

                    // A type of 1 composes good_name with "充值" and shows the info line. Any other
                    // value uses "开通" and hides the info line.
                    if (bean.type == 1) {
                        /* 充值 */
                        ResourceUtils.setComposedText(tvType, bean.good_name, "充值", "", "");
                        // Visibility is set in both branches, so a row view that gets reused never
                        // keeps the setting from an earlier bean.
                        tvInfo.setVisibility(View.VISIBLE);
                        ResourceUtils.setTextOrEmpty(tvInfo, bean.info);
                    } else {
                        /* 开通 */
                        ResourceUtils.setComposedText(tvType, bean.good_name, "开通", "", "");
                        tvInfo.setVisibility(View.GONE);
                    }
                    ResourceUtils.setTextOrEmpty(tvDate, DateUtils.formatTime(bean.time));
                    ResourceUtils.setComposedText(tvMoney, bean.money, "", "元", "");
                }
            };
            listView.setAdapter(rechargeAdapter);
        } else {
            consumeAdapter = new SimpleListAdapter<ConsumeRecord>(getContext(), consumeList, getLayoutRes("item_record_consume")) {
                @Override
                public void convert(ViewHolder holder, int position, ConsumeRecord bean) {
                    TextView tvType = (TextView) holder.findView(ResourceUtils.getResourceId(RecordListFragment.this.getContext(), "id", "tvType"));
                    TextView tvName = (TextView) holder.findView(ResourceUtils.getResourceId(RecordListFragment.this.getContext(), "id", "tvGoodName"));
                    TextView tvDate = (TextView) holder.findView(ResourceUtils.getResourceId(RecordListFragment.this.getContext(), "id", "tvDate"));
                    TextView tvMoney = (TextView) holder.findView(ResourceUtils.getResourceId(RecordListFragment.this.getContext(), "id", "tvMoney"));

                    // Type "2" shows the book name and type "3" shows the chapter. A null or other
                    // type leaves tvType and tvName untouched, so they keep whatever text the view
                    // already held.
                    if (bean.type != null && bean.type.equals("2")) {
                        ResourceUtils.setTextOrEmpty(tvType, "购买图书");
                        ResourceUtils.setTextOrEmpty(tvName, bean.book_name);
                    } else if (bean.type != null && bean.type.equals("3")) {
                        ResourceUtils.setTextOrEmpty(tvType, "购买章节");
                        ResourceUtils.setTextOrEmpty(tvName, bean.chapter);
                    }
                    ResourceUtils.setTextOrEmpty(tvDate, DateUtils.formatTime(bean.time));
                    ResourceUtils.setComposedText(tvMoney, bean.book_gold, "-", "", "0");
                }
            };
            listView.setAdapter(consumeAdapter);
        }
        // Pulls the header down programmatically, which leads to onRefresh and loads the first
        // page.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void initData(Bundle bundle) {
    }

    /**
     * Left empty because loading here is driven by the refresh listener through the private
     * loadData(int).
     */
    @Override
    protected void loadData() {
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshLoadmoreListener(this);
        // The fragment itself handles the reload click through onClick below.
        reloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Retrying goes through autoRefresh, so it gets the same network check and reset to page 1
        // as a manual pull.
        if (v.getId() == reloadButton.getId()) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Schedules the header to close after REFRESH_FINISH_DELAY even if no response ever
        // arrives. When there is no network it is closed at once below.
        refreshLayout.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            noNetLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
            return;
        }
        noNetLayout.setVisibility(View.GONE);

        // A refresh always restarts at page 1, with load-more on again after an empty page switched
        // it off, and mode 0 tells loadData to replace the list.
        page = 1;
        refreshLayout.setEnableLoadmore(true);
        loadData(0);
    }

    @Override
    public void onLoadmore(RefreshLayout layout) {
        // The network check comes before the increment, so an offline load-more leaves page
        // unchanged.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            noNetLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishLoadmore();
            return;
        }
        noNetLayout.setVisibility(View.GONE);

        // For example, after a refresh page is 1, so the first load-more asks for page 2. If that
        // request fails, loadData steps page back to 1.
        page++;
        loadData(1);
    }

    /**
     * mode 0 clears the list before adding the result, and mode 1 appends to it.
     */
    private void loadData(final int mode) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        RecordApi.requestRecords(getActivity(), params, recordType, new RecordApi.Callback() {
            @Override
            public void onResult(String data) {
                if (data != null) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // A reply without a "list" key falls back to "[]", which parses to an
                        // empty list and is handled like an empty page.
                        String resultStr = json.optString("list", "[]");
                        if (recordType == 0) {
                            Type token = new TypeToken<ArrayList<RechargeRecord>>() {
                            }.getType();
                            ArrayList<RechargeRecord> result = new Gson().fromJson(resultStr, token);
                            if (result != null) {
                                if (mode == 0) {
                                    refreshLayout.finishRefresh();
                                    rechargeList.clear();
                                    // On a refresh with an empty first page, the list is still
                                    // cleared, so the screen empties and a toast is shown.
                                    if (result.size() == 0) {
                                        showToast("无充值记录");
                                    }
                                } else {
                                    refreshLayout.finishLoadmore();
                                    if (result.size() == 0) {
                                        // An empty page is taken as the end of the data, and
                                        // load-more is switched off until the next refresh.
                                        refreshLayout.setEnableLoadmore(false);
                                        showToast("无更多数据");
                                    }
                                }
                                // For example, a refresh returning 10 rows and then a load-more
                                // returning 10 rows leaves 20 rows. A later empty page adds
                                // nothing and switches load-more off.
                                rechargeList.addAll(result);
                                rechargeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Same flow as the recharge branch, applied to consumeList and
                            // consumeAdapter.
                            Type token = new TypeToken<ArrayList<ConsumeRecord>>() {
                            }.getType();
                            ArrayList<ConsumeRecord> result = new Gson().fromJson(resultStr, token);
                            if (result != null) {
                                if (mode == 0) {
                                    refreshLayout.finishRefresh();
                                    consumeList.clear();
                                    if (result.size() == 0) {
                                        showToast("无消费记录");
                                    }
                                } else {
                                    refreshLayout.finishLoadmore();
                                    if (result.size() == 0) {
                                        refreshLayout.setEnableLoadmore(false);
                                        showToast("无更多数据");
                                    }
                                }
                                consumeList.addAll(result);
                                consumeAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mode == 0) {
                    // A failed request or empty data still closes the header.
                    refreshLayout.finishRefresh();
                } else {
                    // ... or the footer, and the next load-more asks for the page that failed.
                    page--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }
}
