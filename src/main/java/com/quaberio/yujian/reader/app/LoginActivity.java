/*
 * onClick routes each button. Back finishes, the login button runs login, which checks both fields
 * first, and the QQ and WeChat buttons ask Umeng for that platform's info with this activity as
 * listener. Umeng answers through onComplete, onError or onCancel, and a cancel is handled exactly
 * like an error. Every path ends in loggedIn, the one place that tracks the outcome and, on
 * success, stores the user, broadcasts and closes. Each server call shows the progress dialog
 * before it starts and hides it in its callback.
 */
package com.quaberio.yujian.reader.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.config.AppPreferences;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Phone sign-in: the phone number and its code go through UserRepository.login (type "phone").
 * QQ and WeChat sign-in: Umeng grants that platform's access token (reported to this screen as
 * its UMAuthListener), which goes through UserRepository.login (type "qq" or "weixin").
 * On success the user is stored like FmMine stores a fetched one, login_type is kept for the
 * settings screen's logout, and packageName + "LoginBoradCastReceiver" tells FmMine to refresh.
 * Every sign-in's outcome is recorded with EventTracker.trackLogin.
 */
public class LoginActivity extends QReaderBaseActivity implements View.OnClickListener, UMAuthListener {

    /**
     * These strings are sent to UserRepository.login as the type, stored as login_type and
     * reported to EventTracker.
     */
    public static final String LOGIN_TYPE_PHONE = "phone";
    public static final String LOGIN_TYPE_QQ = "qq";
    public static final String LOGIN_TYPE_WEIXIN = "weixin";

    private LinearLayout backLayout;
    private TextView titleText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView loginButton;
    private TextView qqButton;
    private TextView weixinButton;

    public static void start(Activity from) {
        from.startActivity(new Intent(from, LoginActivity.class));
        AnimUtils.overrideTransition(from,
                ResourceUtils.getResourceId(from.getApplicationContext(), "anim", "hreader_push_left_in"),
                ResourceUtils.getResourceId(from.getApplicationContext(), "anim", "hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("hreader_act_login"));
        backLayout = fView("hreader_ll_back");
        titleText = fView("hreader_tv_title");
        phoneEdit = fView("et_phone");
        codeEdit = fView("et_code");
        loginButton = fView("tv_login");
        qqButton = fView("tv_qq");
        weixinButton = fView("tv_weixin");

        titleText.setText("登录");
        backLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares ids rather than views, so the four clickable views need distinct ids for only
        // one branch to run.
        if (v.getId() == backLayout.getId()) {
            finish();
        }
        if (v.getId() == loginButton.getId()) {
            login();
        }
        if (v.getId() == qqButton.getId()) {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, this);
        }
        if (v.getId() == weixinButton.getId()) {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
        }
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        final String type = platformType(platform);
        showProgressDialog("登录中...");
        // Only the access_token entry of Umeng's map is sent, and phone and code are null for a
        // platform sign-in. A missing key sends a null token.
        UserRepository.login(this, data.get("access_token"), type, null, null, new UserRepository.LoginCallback() {
            @Override
            public void onResult(QReaderUserInfo userInfo) {
                hideProgressDialog();
                // UserRepository toasts the failures it knows (no answer, codes 500 and 600).
                loggedIn(type, userInfo);
            }
        });
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        // A cancel also lands here, so it shows the failure toast and is tracked as fail.
        showShort("登录失败，请重试");
        loggedIn(platformType(platform), null);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        // The Throwable is null here; onError never reads it.
        onError(platform, action, null);
    }

    private static String platformType(SHARE_MEDIA platform) {
        // SHARE_MEDIA.QQ gives "qq", while WEIXIN, and any other platform, gives "weixin".
        return platform == SHARE_MEDIA.QQ ? LOGIN_TYPE_QQ : LOGIN_TYPE_WEIXIN;
    }

    private void login() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is stopped
        // before any request.
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showShort("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showShort("请输入验证码");
            return;
        }
        // Disabled so a second tap cannot start a parallel request. The callback re-enables it
        // whatever the result.
        loginButton.setEnabled(false);
        showProgressDialog("登录中...");
        UserRepository.login(this, null, LOGIN_TYPE_PHONE, phone, code, new UserRepository.LoginCallback() {
            @Override
            public void onResult(QReaderUserInfo userInfo) {
                hideProgressDialog();
                loginButton.setEnabled(true);
                // UserRepository toasts the failures it knows (no answer, codes 500 and 600).
                loggedIn(LOGIN_TYPE_PHONE, userInfo);
            }
        });
    }

    /**
     * Records the sign-in's outcome; a null user (a failed sign-in) leaves the user signed out.
     */
    private void loggedIn(String type, QReaderUserInfo userInfo) {
        // A failed sign-in is tracked with an empty user id and "fail", and a success with the
        // user's mUserId and "success".
        EventTracker.trackLogin(this, userInfo == null ? "" : userInfo.mUserId, type, userInfo == null ? "fail" : "success");
        if (userInfo == null) {
            return;
        }
        // The user is saved to the database and to preferences before the broadcast goes out, so
        // the stored user is already in place when it is sent.
        UserDao.saveUser(userInfo);
        AppPreferences.setUserInfo(userInfo);
        PrefUtils.putString2("login_type", type);
        // The action is the package name with LoginBoradCastReceiver appended directly. For
        // package a.b the action is a.bLoginBoradCastReceiver, so receivers must register that
        // exact spelling.
        sendBroadcast(new Intent(getPackageName() + "LoginBoradCastReceiver"));
        showShort("登录成功");
        // The screen closes only on success. After a failure it stays open for another attempt.
        finish();
    }
}
