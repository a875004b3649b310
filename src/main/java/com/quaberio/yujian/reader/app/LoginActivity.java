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
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;

/**
 * Phone sign-in: the phone number and its code go through UserRepository.login (type "phone").
 * On success the user is stored like FmMine stores a fetched one, login_type is kept for the
 * settings screen's logout, and packageName + "LoginBoradCastReceiver" tells FmMine to refresh.
 */
public class LoginActivity extends QReaderBaseActivity implements View.OnClickListener {

    public static final String LOGIN_TYPE_PHONE = "phone";

    private LinearLayout backLayout;
    private TextView titleText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView loginButton;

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

        titleText.setText("登录");
        backLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backLayout.getId()) {
            finish();
        }
        if (v.getId() == loginButton.getId()) {
            login();
        }
    }

    private void login() {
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
        loginButton.setEnabled(false);
        showProgressDialog("登录中...");
        UserRepository.login(this, null, LOGIN_TYPE_PHONE, phone, code, new UserRepository.LoginCallback() {
            @Override
            public void onResult(QReaderUserInfo userInfo) {
                hideProgressDialog();
                loginButton.setEnabled(true);
                // UserRepository toasts the failures it knows (no answer, codes 500 and 600).
                if (userInfo == null) {
                    return;
                }
                UserDao.saveUser(userInfo);
                AppPreferences.setUserInfo(userInfo);
                PrefUtils.putString2("login_type", LOGIN_TYPE_PHONE);
                sendBroadcast(new Intent(getPackageName() + "LoginBoradCastReceiver"));
                showShort("登录成功");
                finish();
            }
        });
    }
}
