/*
 * Shows the user's coin balance from locally stored user info, and lets the user refresh it from
 * the network, open a recharge dialog, open RecordActivity or call showKfDialog from the two help
 * texts. onCreate binds the views, registers a broadcast receiver and fills the screen from
 * UserDao. A pull to refresh, the reload label and the balance broadcast all lead to loadUserInfo.
 * loadUserInfo saves a fetched user to UserDao and AppPreferences, then redraws from UserDao. All
 * buttons share one lastClickTime, so a click within 300 ms of the last handled click on any
 * button is dropped.
 */
package com.quaberio.yujian.reader.app.home.page.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.app.home.page.record.RecordActivity;
import com.quaberio.yujian.reader.app.UserRepository;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.dialog.RechargeDialog;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.AnimUtils;

public class AccountActivity extends QReaderBaseActivity implements View.OnClickListener, OnRefreshListener{
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noNetLayout;
    private TextView reloadText;
    private LinearLayout backLayout;
    private TextView rightText;
    private TextView titleText;
    private TextView balanceText;
    private TextView rechargeText;
    private TextView openQQText;
    private TextView openQQHintText;

    /**
     * Holds the user that updateViews last read from UserDao; it is replaced on each redraw.
     */
    private QReaderUserInfo userInfo = null;
    /**
     * Time in ms of the last handled button click, shared by every branch of onClick; the starting
     * value 0 lets the first click through.
     */
    private long lastClickTime = 0;

    /**
     * Created on the first recharge click and reused after that, so the balance broadcast can
     * dismiss the same instance.
     */
    private RechargeDialog rechargeDialog;

    /**
     * Registered in initView and unregistered in onDestroy, so its lifetime matches the
     * activity's.
     */
    BalanceBoradCastReceiver receiver;

    /**
     * Returns without effect on null; otherwise the caller must be a QReaderBaseActivity, because
     * it is cast to one to look up the slide-in animation ids.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, AccountActivity.class));
        QReaderBaseActivity qBaseActivity = (QReaderBaseActivity) activity;
        AnimUtils.overrideTransition(activity, qBaseActivity.fAnimId("hreader_push_left_in"), qBaseActivity.fAnimId("hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_account"));
        initView();
        bindListeners();
        updateViews();
    }

    private void initView(){
        //设置沉浸式状态栏
        StatusBarUtils.setStatusBarPadding(fView("ll"));
        // On API 24 and above the status bar is white with dark icons; on older versions it is
        // only made transparent.
        if (Build.VERSION.SDK_INT > 23) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setLightStatusBar(this, true);
        } else {
            StatusBarUtils.setTransparentStatusBar(this);
        }

        refreshLayout = (SmartRefreshLayout) fView("srl");
        noNetLayout = (LinearLayout) fView("llNoNet");
        reloadText = (TextView) fView("tvReload");

        rightText = (TextView) fView("tvRight");
        backLayout = (LinearLayout) fView("hreader_ll_back");
        titleText = (TextView) fView("hreader_tv_title");

        balanceText = (TextView) fView("tvBalance");
        rechargeText = (TextView) fView("tvRecharge");
        openQQText = (TextView) fView("tvOpenQQ");
        openQQHintText = (TextView) fView("tvOpenQQ1");

        IntentFilter filter = new IntentFilter();
        // The action is the package name followed by a fixed suffix, so a sender must build
        // exactly the same string; onReceive checks it again before acting.
        filter.addAction(getPackageName() + "BalanceBoradCastReceiver");
        receiver = new BalanceBoradCastReceiver();
        registerReceiver(receiver,filter);
    }

    public class BalanceBoradCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(getPackageName() + "BalanceBoradCastReceiver")){
                // Moves the UI work to the main thread; autoRefresh shows the refresh header and
                // calls onRefresh, which reloads the balance.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is null until the first recharge click, so it is checked
                        // before dismissing.
                        if(rechargeDialog != null && rechargeDialog.isShowing()) {
                            rechargeDialog.dismiss();
                        }
                        refreshLayout.autoRefresh();
                    }
                });
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void updateViews(){
        // Html.fromHtml renders the font tag, so the appended link text shows in that color after
        // the resource string.
        String openQQHint = fString("account_help4") + "<font color='#f5c543'>联系客服</font>。";
        openQQText.setText(Html.fromHtml(openQQHint));

        String openQQHint1 = fString("account_help5") + "<font color='#f5c543'>联系客服</font>帮您处理。";
        openQQHintText.setText(Html.fromHtml(openQQHint1));

        titleText.setText("账户");
        rightText.setVisibility(View.VISIBLE);
        // Reads the local store, not the network.
        userInfo = UserDao.getUserInfo();
        // Concatenating with an empty string turns the balance into text for setText.
        balanceText.setText(userInfo.mGoldCoin1 + "");
    }

    private void bindListeners(){
        refreshLayout.setOnRefreshListener(this);
        backLayout.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        reloadText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        openQQText.setOnClickListener(this);
        openQQHintText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == rightText.getId()) {
            // Example: a handled click at 1000 ms and another at 1200 ms gives 200 < 300, so the
            // second returns without acting; the same check guards each button below.
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            RecordActivity.start(this);
        }

        if (view.getId() == openQQText.getId() || view.getId() == openQQHintText.getId()) {
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            showKfDialog("");
        }

        if (view.getId() == backLayout.getId()) {
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            finish();
        }

        if (view.getId() == reloadText.getId()) {
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            loadUserInfo();
        }

        if (view.getId() == rechargeText.getId()) {
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if(rechargeDialog == null) {
                rechargeDialog = new RechargeDialog(this);
            }
            rechargeDialog.show(fView("ll"));
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Schedules the refresh to finish after QReaderApplication.REFRESH_FINISH_DELAY ms. loadUserInfo may
        // also finish it earlier.
        this.refreshLayout.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);
        loadUserInfo();
    }

    public void loadUserInfo(){
        // When offline, the no-network panel is shown and any running refresh ends at once instead
        // of waiting for the delay.
        if(!NetworkUtils.isNetworkAvailable(this)){
            noNetLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
            return;
        }else{
            noNetLayout.setVisibility(View.GONE);
        }
        UserRepository.fetchUserInfo(this, new UserRepository.UserInfoCallback() {
            @Override
            public void onResult(QReaderUserInfo userInfo) {
                // A null result leaves the stored and shown data as they were. A non-null user is
                // saved before updateViews runs, because updateViews rereads UserDao rather than
                // using this argument.
                if (userInfo != null) {
                    UserDao.saveUserInfo(userInfo);
                    AppPreferences.setUserInfo(userInfo);
                    updateViews();
                }
                // Ends the refresh after both a user and a null result.
                refreshLayout.finishRefresh();
            }
        });
    }
}
