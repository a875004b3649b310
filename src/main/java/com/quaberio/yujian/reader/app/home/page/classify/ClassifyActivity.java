/*
 * Hosts two category tabs, each a SubclassFragment of type 0 or 1, under one pull-to-refresh
 * layout with a no-network panel. initWindow selects tab 0. selectTab updates the tab visuals,
 * creates the tab's fragment on first use and passes it to switchFragment. switchFragment adds or
 * shows that fragment, hides the previous one and reports page start and end to TCAgent. A refresh
 * calls loadData on the selected fragment, and the fragment calls back into showNoNet and reload;
 * shouldRefresh keeps that round trip from repeating.
 */
package com.quaberio.yujian.reader.app.home.page.classify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.tenddata.TCAgent;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.search.SearchActivity;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.widget.FontView;

public class ClassifyActivity extends QReaderBaseActivity implements View.OnClickListener, OnRefreshListener{

    private SmartRefreshLayout refreshLayout;
    private LinearLayout noNetLayout;
    private TextView reloadText;

    private ImageView searchImage;
    private FontView backIcon;

    private LinearLayout girlLayout;
    private LinearLayout boyLayout;
    private View girlIndicator;
    private View boyIndicator;
    private TextView girlText;
    private TextView boyText;

    /**
     * Set in initWindow before the first selectTab, because switchFragment needs it.
     */
    private FragmentManager fragmentManager;
    private SubclassFragment girlFragment;
    private SubclassFragment boyFragment;
    /**
     * The fragment now shown. It is null until the first switch, and switchFragment uses that to
     * add instead of hide and show.
     */
    private SubclassFragment currentFragment;

    /**
     * Starts at -1 so the first selectTab(0) passes the same-index check; after that it is 0 or 1
     * and tells onRefresh which fragment to load.
     */
    private int selectedIndex = -1;
    /**
     * Set to false by reload(), which a fragment calls while it is already loading. The next
     * onRefresh then sets this back to true, skipping loadData once when the network is there, so
     * loadData and reload cannot call each other in a loop.
     */
    private boolean shouldRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are not restored from saved state: initWindow adds the first tab anew
        // and tracks each tab it adds.
        super.onCreate(null);
        setContentView(fLayoutId("activity_classify"));
        initView();
        bindListeners();
        initWindow();
    }

    private void initView() {
        refreshLayout = (SmartRefreshLayout) fView("srl");
        noNetLayout = (LinearLayout) fView("llNoNet");
        reloadText = (TextView) fView("tvReload");
        backIcon = (FontView) fView("fvLeft");

        searchImage = (ImageView) fView("imgSearch");
        girlLayout = (LinearLayout) fView("llGril");
        boyLayout = (LinearLayout) fView("llBoy");

        girlIndicator = fView("viewGril");
        boyIndicator = fView("viewBoy");

        girlText = (TextView) fView("tvGril");
        boyText = (TextView) fView("tvBoy");
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        reloadText.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        searchImage.setOnClickListener(this);
        girlLayout.setOnClickListener(this);
        boyLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Starts a refresh through the layout, so the reload goes through onRefresh and its
        // network check.
        if (view.getId() == reloadText.getId()) {
            refreshLayout.autoRefresh();
        }

        if (view.getId() == backIcon.getId()) {
            finish();
        }

        if(view.getId() == searchImage.getId()){
            SearchActivity.start(this);
        }

        // The boy layout maps to index 0 and the girl layout to index 1, matching the types passed
        // to SubclassFragment.newInstance.
        if(view.getId() == boyLayout.getId()){
            selectTab(0);
        }

        if(view.getId() == girlLayout.getId()){
            selectTab(1);
        }
    }

    private void initWindow() {
        //设置沉浸式状态栏
        StatusBarUtils.setStatusBarPadding(fView("ll"));
        // Above API 23, a white status bar with dark icons; otherwise a transparent status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setLightStatusBar(this, true);
        } else {
            StatusBarUtils.setTransparentStatusBar(this);
        }

        fragmentManager = getSupportFragmentManager();
        selectTab(0);
    }

    /**
     * 选择Tab
     * 0-男生
     * 1-女生
     */
    private void selectTab(int index){
        // A tap on the tab that is already selected does nothing, so no transaction or analytics
        // event is repeated.
        if(selectedIndex == index){
            return;
        }
        selectedIndex = index;

        switch (index){
            case 0:
                girlLayout.setSelected(false);
                boyLayout.setSelected(true);

                girlText.setSelected(false);
                boyText.setSelected(true);

                girlIndicator.setVisibility(View.INVISIBLE);
                boyIndicator.setVisibility(View.VISIBLE);

                // Each fragment is created once and kept, so its loaded list stays across tab
                // switches.
                if(boyFragment == null){
                    boyFragment = SubclassFragment.newInstance(0);
                }
                switchFragment(currentFragment, boyFragment);
                break;

            case 1:
                girlLayout.setSelected(true);
                boyLayout.setSelected(false);

                girlText.setSelected(true);
                boyText.setSelected(false);

                girlIndicator.setVisibility(View.VISIBLE);
                boyIndicator.setVisibility(View.INVISIBLE);

                if(girlFragment == null){
                    girlFragment = SubclassFragment.newInstance(1);
                }
                switchFragment(currentFragment, girlFragment);
                break;
        }
    }

    /**
     * 替换Fragment
     */
    private void switchFragment(SubclassFragment from, SubclassFragment to) {
        int contentViewId = fID("rlReplace");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Example: the first selectTab(0) finds no current fragment and adds the boy tab.
        // selectTab(1) then hides it and adds the girl tab. Calling selectTab(0) again hides the
        // girl tab and shows the boy tab, which is already added.
        if (currentFragment == null) {
            currentFragment = to;
            transaction.add(contentViewId, to).commit();
            TCAgent.onPageStart(this, to.toString());
        } else if (currentFragment != to) {
            currentFragment = to;
            if (!to.isAdded()) {
                transaction.hide(from).add(contentViewId, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
            // Ends the page event for the hidden fragment before starting one for the shown
            // fragment, using each fragment's toString as the page name.
            TCAgent.onPageEnd(this, from.toString());
            TCAgent.onPageStart(this, to.toString());
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Finishes the spinner after REFRESH_FINISH_DELAY ms, whether or not loadData runs below.
        this.refreshLayout.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);

        // When offline, the spinner stops at once instead of after the delay.
        if(!NetworkUtils.isNetworkAvailable(this)){
            noNetLayout.setVisibility(View.VISIBLE);
            this.refreshLayout.finishRefresh();
            // A skip asked by reload() ends here too, so the next refresh loads.
            shouldRefresh = true;
            return;
        }else{
            noNetLayout.setVisibility(View.GONE);
        }

        // When reload asked for a skip, this refresh only updates the header and the no-network
        // panel, and the flag is reset for the next refresh.
        if(shouldRefresh) {
            if (selectedIndex == 0) {
                boyFragment.loadData();
            }
            if (selectedIndex == 1) {
                girlFragment.loadData();
            }
        }else{
            shouldRefresh = true;
        }
    }

    /**
     * 设置无网络提示界面
     */
    public void showNoNet() {
        // Called by the fragment when it finds no network; it only shows the panel, and a later
        // onRefresh that finds a network hides it again.
        noNetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置重新加载
     */
    public void reload(){
        // When loadData runs from onRefresh the layout is still refreshing, so this returns and
        // only the fragment's own fetch goes on.
        if(refreshLayout.isRefreshing()){
            return;
        }
        shouldRefresh = false;
        refreshLayout.autoRefresh();
    }

    /**
     * The caller must be a non-null QReaderBaseActivity, because it is used to start the activity
     * and is cast for the animation ids.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ClassifyActivity.class));
        QReaderBaseActivity qBaseActivity = (QReaderBaseActivity) activity;
        AnimUtils.overrideTransition(activity, qBaseActivity.fAnimId("hreader_push_left_in"), qBaseActivity.fAnimId("hreader_push_left_out"));
    }
}
