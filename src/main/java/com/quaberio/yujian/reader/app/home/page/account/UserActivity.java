/*
 * Shows the stored user's name and ID from UserDao, and copies the shown ID to the clipboard when
 * the ID row or the copy label is long-pressed. onCreate binds the views, then the listeners, then
 * fills the text from the local store; nothing is fetched from the network.
 */
package com.quaberio.yujian.reader.app.home.page.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.bean.QReaderUserInfo;
import com.quaberio.yujian.reader.db.UserDao;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.utils.AnimUtils;

public class UserActivity extends QReaderBaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleText;
    private TextView nameText;
    private TextView idText;
    private LinearLayout idLayout;
    private TextView copyText;

    /**
     * Returns on null; otherwise the caller must be a QReaderBaseActivity, because it is cast to
     * one for the transition animation ids.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, UserActivity.class));
        QReaderBaseActivity qBaseActivity = (QReaderBaseActivity) activity;
        AnimUtils.overrideTransition(activity, qBaseActivity.fAnimId("hreader_push_left_in"), qBaseActivity.fAnimId("hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_user"));
        initView();
        bindListeners();
        showUserInfo();
    }

    private void initView(){
        //设置沉浸式状态栏
        StatusBarUtils.setStatusBarPadding(fView("ll"));
        // API 24 and above get a white status bar with dark icons; older versions get a
        // transparent one.
        if (Build.VERSION.SDK_INT > 23) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setLightStatusBar(this, true);
        } else {
            StatusBarUtils.setTransparentStatusBar(this);
        }

        backLayout = (LinearLayout) fView("hreader_ll_back");
        titleText = (TextView) fView("hreader_tv_title");
        nameText = (TextView) fView("tvName");
        idText = (TextView) fView("tvID");
        copyText = (TextView) fView("tvCopy");
        idLayout = (LinearLayout) fView("llID");

    }

    private void showUserInfo(){
        titleText.setText("个人资料");
        // Reads the locally saved user, so the screen shows whatever was last stored rather than
        // live server data.
        QReaderUserInfo userInfo = UserDao.getUserInfo();
        nameText.setText(userInfo.mUserName);
        idText.setText(userInfo.mUserId);
    }

    private void bindListeners(){
        backLayout.setOnClickListener(this);
        idLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyId();
                // Returning false reports the long press as not handled; both long-press listeners
                // run the same copy.
                return false;
            }
        });
        copyText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyId();
                return false;
            }
        });
    }

    /**
     * Copies the text currently in idText, not the stored user field, so the copy matches what is
     * on screen.
     */
    private void copyId(){
        try{
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText(null, idText.getText());
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
            // Shown only when setPrimaryClip returns without throwing; an exception skips the
            // toast and is only printed.
            showShort("已复制到剪切板");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back row has a click listener, so this is the only case.
        if (view.getId() == backLayout.getId()) {
            finish();
        }
    }
}
