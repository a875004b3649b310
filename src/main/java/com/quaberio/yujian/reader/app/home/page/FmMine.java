/*
 * Android fragment for the personal page: it shows the stored user's name, avatar, coin balance
 * and VIP state, reloads them from the network, and routes taps to login, account, settings or
 * dialogs on the host activity. Data flows from refreshData through UserRepository.fetchUserInfo
 * into UserDao, and updateUserInfoView then rereads the current user from UserDao rather than
 * taking it as a parameter. initView must run before initListeners, because the listeners are
 * attached to the views that initView looks up. A receiver registered in initView triggers a
 * pull-to-refresh on balance, login and logout broadcasts, and onDestroy unregisters it.
 */
package com.quaberio.yujian.reader.app.home.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.quaberio.yujian.reader.app.BaseFragment;
import com.quaberio.yujian.reader.app.LoginActivity;
import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.app.QReaderHomeActivity;
import com.quaberio.yujian.reader.app.UserRepository;
import com.quaberio.yujian.reader.app.home.page.account.AccountActivity;
import com.quaberio.yujian.reader.app.home.page.account.UserActivity;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.reader.ReaderSettings;
import com.quaberio.yujian.reader.setting.HReaderSettingAct;
import com.quaberio.yujian.reader.utils.BrightnessUtil;
import com.quaberio.yujian.reader.utils.CircleTransform;
import com.quaberio.yujian.reader.utils.DeviceInfo;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pull-to-refresh calls onRefresh, and the click listeners are given this instance, so onClick
 * checks view ids to tell which element was tapped.
 */
public class FmMine extends BaseFragment implements OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private LinearLayout noNetLayout;
    private TextView reloadText;
    private LinearLayout nameLayout;
    private ImageView photoImage;
    private TextView uidText;
    private TextView tipText;
    private TextView vipStatusText;
    private TextView balanceText;
    private TextView couponText;
    private TextView rechargeText;
    private ImageView vipImage;
    private RelativeLayout openVipLayout;
    private TextView openVipText;
    private LinearLayout accountLayout;
    private LinearLayout readCardLayout;
    private LinearLayout serviceLayout;
    private LinearLayout settingLayout;
    private Switch nightModeSwitch;
    private Switch autoBuySwitch;
    /**
     * Cached current user, replaced on each updateUserInfoView and cleared by login or logout
     * broadcasts.
     */
    private QReaderUserInfo userInfo = null;
    /**
     * Registered in initView and unregistered in onDestroy, so broadcasts can arrive whenever the
     * fragment is alive, even while it is hidden.
     */
    private BalanceBoradCastReceiver balanceReceiver;
    /**
     * One debounce timestamp shared by every button except the avatar. For example, if settings is
     * tapped at 1000 ms and account at 1200 ms, the account tap is dropped because only 200 ms
     * passed.
     */
    private long lastClickTime = 0;
    /**
     * Counts consecutive avatar taps, where each tap must come within 200 ms of the one before; it
     * resets to 0 when the dialog is shown or openUserTask runs.
     */
    private long clickCount = 0;
    /**
     * Main-looper handler, created lazily on the first avatar tap and used only to delay
     * openUserTask.
     */
    private Handler handler;

    @Override
    protected int getLayoutResId() {
        return getLayoutRes("fm_mine");
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = (SmartRefreshLayout) findViewByName("srl");
        noNetLayout = (LinearLayout) findViewByName("llNoNet");
        reloadText = (TextView) findViewByName("tvReload");
        nameLayout = (LinearLayout) findViewByName("llName");
        photoImage = (ImageView) findViewByName("imgPhoto");
        uidText = (TextView) findViewByName("tvUid");
        tipText = (TextView) findViewByName("tvTip");
        vipStatusText = (TextView) findViewByName("tvVipStatus");
        balanceText = (TextView) findViewByName("tvBalance");
        couponText = (TextView) findViewByName("tvCoupon");
        rechargeText = (TextView) findViewByName("tvRecharge");
        vipImage = (ImageView) findViewByName("imgVip");
        openVipLayout = (RelativeLayout) findViewByName("rlOpenVip");
        openVipText = (TextView) findViewByName("tvOpen");
        accountLayout = (LinearLayout) findViewByName("llAccount");
        readCardLayout = (LinearLayout) findViewByName("llReadCard");
        serviceLayout = (LinearLayout) findViewByName("llService");
        settingLayout = (LinearLayout) findViewByName("llSet");
        nightModeSwitch = (Switch) findViewByName("switch_nightmode");
        autoBuySwitch = (Switch) findViewByName("switch_auto_buy");

        // Each action is the package name joined directly to a suffix with no separator, and
        // onReceive compares against exactly the same strings.
        IntentFilter filter = new IntentFilter();
        filter.addAction(getContext().getPackageName() + "BalanceBoradCastReceiver");
        filter.addAction(getContext().getPackageName() + "LoginBoradCastReceiver");
        filter.addAction(getContext().getPackageName() + "LogoutBoradCastReceiver");
        balanceReceiver = new BalanceBoradCastReceiver();
        // Registered on the fragment's context, and this must be matched by the unregisterReceiver
        // call in onDestroy.
        getContext().registerReceiver(balanceReceiver, filter);

        // The night switch shows the night-mode preference its listener writes.
        if (!ReaderSettings.isNightMode()) {
            nightModeSwitch.setChecked(false);
        } else {
            nightModeSwitch.setChecked(true);
        }
        // Both switches are set here, before initListeners attaches their listeners, so this
        // initial sync does not write the preferences back.
        if (AppPreferences.isAutoBuy()) {
            autoBuySwitch.setChecked(true);
        } else {
            autoBuySwitch.setChecked(false);
        }

        // Shows the locally stored user right away, then starts a network fetch that redraws the
        // page when it returns.
        updateUserInfoView();
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView; after this, no more broadcasts reach
        // the page.
        getContext().unregisterReceiver(balanceReceiver);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        reloadText.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        openVipLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        photoImage.setOnClickListener(this);

        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved before the brightness changes. Turning night mode on turns off
                // follow-system brightness and sets both the window brightness and the stored
                // screen light to 0. Turning it off turns the follow flag back on and passes -1,
                // but it leaves the stored screen light at 0.
                ReaderSettings.setNightMode(isChecked);
                if (isChecked) {
                    AppPreferences.setFollowSettingLight(false);
                    //夜间模式
                    BrightnessUtil.setWindowBrightness(getActivity(), 0);
                    AppPreferences.setScreenLight(0);

                } else {
                    AppPreferences.setFollowSettingLight(true);
                    BrightnessUtil.setWindowBrightness(getActivity(), -1);
                }
            }
        });

        autoBuySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any manual toggle, in either direction, clears the first-auto-buy flag before
                // the new state is stored.
                AppPreferences.setFirstAutoBuy(false);
                if (isChecked) {
                    AppPreferences.setAutoBuy(true);
                } else {
                    AppPreferences.setAutoBuy(false);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // The branches are separate ifs tested in order. A debounced branch returns from the whole
        // method, so the checks after it are never reached.
        super.onClick(view);
        if (view.getId() == nameLayout.getId()) {
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // Opens login only when no access key is stored; when the user is logged in, a tap on
            // the name row does nothing here.
            String access_key = PrefUtils.getString("access_key", null);
            if (TextUtils.isEmpty(access_key)) {
                LoginActivity.start(getActivity());
            }
        }
        if (view.getId() == reloadText.getId()) {
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            refreshData();
        }
        // Opens the settings screen whether or not a user is logged in.
        if (view.getId() == settingLayout.getId()) {
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            HReaderSettingAct.start(getActivity());
        }
        if (view.getId() == accountLayout.getId()) {
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // Account, recharge and VIP decide login state by the stored user id, while the name
            // row checks the access key instead.
            if (!TextUtils.isEmpty(AppPreferences.getUserId())) {
                AccountActivity.start(getActivity());
            } else {
                LoginActivity.start(getActivity());
            }

        }
        // The service dialog is shown by the host, so the host must be a QReaderHomeActivity or
        // the cast throws.
        if (view.getId() == serviceLayout.getId()) {
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            ((QReaderHomeActivity) getActivity()).showKfDialog("个人中心");
        }

        if (view.getId() == rechargeText.getId()) {
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(AppPreferences.getUserId())) {
                ((QReaderHomeActivity) getActivity()).showTipDialog();
            } else {
                LoginActivity.start(getActivity());
            }
        }

        // For a logged-in user this shows the host's VIP popup, which the balance broadcast later
        // dismisses.
        if (view.getId() == openVipLayout.getId()) {
            if (System.currentTimeMillis() - lastClickTime < 300) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(AppPreferences.getUserId())) {
                ((QReaderHomeActivity) getActivity()).showPopupDialog();
            } else {
                LoginActivity.start(getActivity());
            }
        }
        // Avatar taps skip the lastClickTime debounce and use their own counter. A single tap
        // opens UserActivity after 200 ms unless another tap arrives first.
        if (view.getId() == photoImage.getId()) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            // 连续点击头像五次显示渠道与版本信息
            if (clickCount == 4) {
                String message = "" +
                        "渠道号：" + AppPreferences.getAppChannel(getContext()) + "\n" +
                        "versionCode：" + DeviceInfo.getAppVersionCode(getContext()) + "\n" +
                        "versionName：" + DeviceInfo.getAppVersionName(getContext());
                ((QReaderBaseActivity) getActivity()).showWxtsDialog(message,
                        true, "确定", null,
                        null, null);
                // Trace: taps 1 to 4 raise clickCount to 4, and each one pushes openUserTask back
                // by 200 ms. Tap 5 sees 4, shows the info dialog, resets the count and cancels the
                // pending task, so UserActivity does not open.
                clickCount = 0;
                handler.removeCallbacks(openUserTask);
            } else {
                clickCount++;
                // Removing the task before posting it again keeps at most one pending
                // openUserTask, timed from the latest tap.
                handler.removeCallbacks(openUserTask);
                handler.postDelayed(openUserTask, 200);
            }

        }
    }

    /**
     * Runs only when 200 ms pass with no further avatar tap; it resets the counter and opens the
     * user page.
     */
    private Runnable openUserTask = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
            UserActivity.start(getActivity());
        }
    };

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The timed finish ends the spinner even if the fetch is slow. refreshData also calls
        // finishRefresh when its callback returns or when no network is found.
        refreshLayout.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);
        refreshData();
    }

    public void refreshData() {
        // When offline, this shows the no-network layout and stops the spinner without fetching;
        // the reload link calls this method again.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            noNetLayout.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
            return;
        }
        noNetLayout.setVisibility(View.GONE);
        UserRepository.fetchUserInfo(getActivity(), new UserRepository.UserInfoCallback() {
            @Override
            public void onResult(QReaderUserInfo userInfo) {
                // A null result leaves the page as it is but still stops the refresh.
                if (userInfo != null) {
                    // The user must be saved before updateUserInfoView, because that method reads
                    // from UserDao and not from this callback's argument.
                    UserDao.saveUser(userInfo);
                    AppPreferences.setUserInfo(userInfo);
                    updateUserInfoView();
                }
                refreshLayout.finishRefresh();
            }
        });
    }

    private void updateUserInfoView() {
        // There are three display states: no stored user; a stored user but no access key, which
        // shows the login prompt plus the stored balance and VIP state; and a logged-in user with
        // their name and avatar.
        userInfo = UserDao.getCurrentUser();
        int defIcon = ResourceUtils.getResourceId(getContext(), "drawable", "icon_head_none");
        if (userInfo != null) {
            // The access key decides the login display, so a user who has logged out but is still
            // stored shows the default head and the "登录" label.
            if (TextUtils.isEmpty(PrefUtils.getString("access_key", null))) {
                uidText.setText("登录");
                tipText.setVisibility(View.VISIBLE);
                vipStatusText.setText(getStringByName("hreader_nktvip_msg"));
                Picasso.with(getContext())
                        .load(defIcon)
                        .transform(new CircleTransform(getContext()))
                        .into(photoImage);
            } else {
                uidText.setText(userInfo.mUserName);
                tipText.setVisibility(View.GONE);
                ResourceUtils.setTextOrEmpty(uidText, userInfo.mUserName);
                if (TextUtils.isEmpty(userInfo.mHeadUrl)) {
                    // An empty head URL uses the default icon without the circle transform; a URL
                    // that fails to load falls back to the same icon.
                    photoImage.setImageResource(defIcon);
                } else {
                    Picasso.with(getContext())
                            .load(userInfo.mHeadUrl)
                            .error(defIcon)
                            .transform(new CircleTransform(getContext()))
                            .into(photoImage);
                }
            }
            // The balance is the integer shown as text, so for example 120 becomes "120".
            balanceText.setText(userInfo.mGoldCoin1 + "");

            // Only a value of exactly 1 counts as VIP; any other value shows the non-VIP text,
            // "开通" and the non-VIP icon.
            if (userInfo.mIsVIP == 1) {
                String date = formatExpireDate(userInfo.mVipExpireDate);
                vipStatusText.setText("VIP到期时间：" + date);
                openVipText.setText("续费");
                vipImage.setImageResource(getDrawableId("icon_vip"));
            } else {
                vipStatusText.setText(getStringByName("hreader_nktvip_msg"));
                openVipText.setText("开通");
                vipImage.setImageResource(getDrawableId("icon_un_vip"));
            }
            ResourceUtils.setTextOrEmpty(balanceText, userInfo.mGoldCoin1 + "");
        } else {
            uidText.setText("登录");
            tipText.setVisibility(View.VISIBLE);
            vipStatusText.setText(getStringByName("hreader_nktvip_msg"));
            balanceText.setText("0");
            openVipText.setText("开通");
            Picasso.with(getContext())
                    .load(defIcon)
                    .transform(new CircleTransform(getContext()))
                    .into(photoImage);
        }
    }


    /**
     * Returns only the date part in yyyy-MM-dd form. A value with "年" is always parsed with the
     * Chinese pattern, even if it also has a dash, and a space picks the pattern with a time.
     * Empty input, a value with neither marker, or a value that fails to parse returns "".
     */
    public static String formatExpireDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        String ymd_hms = null;
        if (date.contains("-")) {
            if (date.contains(" ")) {
                ymd_hms = "yyyy-MM-dd HH:mm:ss";
            } else {
                ymd_hms = "yyyy-MM-dd";
            }
        }
        if (date.contains("年")) {
            if (date.contains(" ")) {
                ymd_hms = "yyyy年MM月dd日 HH:mm:ss";
            } else {
                ymd_hms = "yyyy年MM月dd日";
            }
        }
        // 无法识别的日期格式
        if (ymd_hms == null) {
            return "";
        }
        // Both formats use the default locale and are made on each call.
        SimpleDateFormat input = new SimpleDateFormat(ymd_hms);
        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");
        String res = "";
        try {
            // A ParseException is caught below, so res keeps its value of "" and the VIP line
            // shows an empty date.
            Date dt = input.parse(date);
            res = output.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Page tracking is keyed by toString. Failures, such as a missing activity, are
            // printed and ignored so that resuming still finishes.
            TCAgent.onPageStart(getActivity().getApplicationContext(), this.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            // The page end is not recorded while the fragment is hidden.
            if (!isHidden()) {
                TCAgent.onPageEnd(getActivity().getApplicationContext(), this.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * An inner class that reads the fragment's context, activity and refresh layout, so it must
     * not receive broadcasts after onDestroy unregisters it.
     */
    public class BalanceBoradCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A balance change first dismisses the host's recharge and VIP dialogs, then calls
            // autoRefresh, which runs onRefresh and so refreshData.
            if (intent.getAction().equals(getContext().getPackageName() + "BalanceBoradCastReceiver")) {
                //余额变化广播，关闭弹窗并刷新余额
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((QReaderHomeActivity) getActivity()).dismissTipDialog();
                        ((QReaderHomeActivity) getActivity()).dismissPopupDialog();
                        refreshLayout.autoRefresh();
                    }
                });
            }
            if (intent.getAction().equals(getContext().getPackageName() + "LoginBoradCastReceiver")) {
                // Login and logout both clear the cached user and start a refresh. They call the
                // refresh layout directly, because a receiver registered without a handler runs on
                // the main thread.
                userInfo = null;
                refreshLayout.autoRefresh();
            }
            if (intent.getAction().equals(getContext().getPackageName() + "LogoutBoradCastReceiver")) {
                userInfo = null;
                refreshLayout.autoRefresh();
            }
        }
    }
}
