/*
 * Collects a book request in which the book name is required and the author, actor and contact
 * number are optional, and a submit tap hands the trimmed values to EventTracker. startQiuShu
 * opens the screen with a push-left transition. onCreate inflates the layout and looks up the
 * views first, then attaches listeners and sets the title, since both of those steps use the
 * fields that initViews fills.
 */
package com.quaberio.yujian.reader.search.qiushu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;

public class QiuShuActivity extends QReaderBaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleView;
    private EditText bookNameEdit;
    private EditText authorEdit;
    private EditText actorEdit;
    private EditText qqEdit;
    private TextView submitView;
    private long lastClickTime = 0;

    /**
     * The caller must be a QReaderBaseActivity, because it is cast to one to resolve the animation
     * ids by name. A null activity returns before anything is started.
     */
    public static void startQiuShu(Activity activity) {
        if(activity == null) return;

        Intent intent = new Intent(activity, QiuShuActivity.class);
        activity.startActivity(intent);
        QReaderBaseActivity readerActivity = (QReaderBaseActivity) activity;
        AnimUtils.overrideTransition(activity, readerActivity.fAnimId("hreader_push_left_in"), readerActivity.fAnimId("hreader_push_left_out"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_qiu_shu"));
        initViews();
        bindListeners();
        setTitleText();
    }

    private void initViews() {
        StatusBarUtils.applyStatusBarPadding(fView("ll"));
        // API levels 24 and up get a white status bar requested in light mode. Older levels use
        // the compat styling instead.
        if (Build.VERSION.SDK_INT > 23) {

            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setLightStatusBar(this, true);
        } else {
            StatusBarUtils.setStatusBarCompat(this);
        }
        backLayout = (LinearLayout) fView("hreader_ll_back");
        titleView = (TextView) fView("hreader_tv_title");
        bookNameEdit = (EditText) fView("etBookName");
        authorEdit = (EditText) fView("etAuthor");
        actorEdit = (EditText) fView("etActor");
        qqEdit = (EditText) fView("etQQ");
        submitView = (TextView) fView("tvSubmit");
    }

    private void setTitleText() {
        titleView.setText("我要求书");
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backLayout.getId()) {
            finish();
        }
        if (v.getId() == submitView.getId()) {
            // Taps closer than 300 ms to the last accepted tap are dropped, and a dropped tap does
            // not move lastClickTime. With an accepted tap at 1000 ms, taps at 1200 and 1350 give
            // gaps of 200 (ignored) and 350 (accepted). The time is recorded before the name
            // check, so a tap rejected for an empty name still counts.
            if (System.currentTimeMillis() - lastClickTime < 300) return;
            lastClickTime = System.currentTimeMillis();

            // isEmpty only rejects zero length, so a name made of spaces passes here and reaches
            // tracking as an empty string after trim.
            if (TextUtils.isEmpty(bookNameEdit.getText())) {
                showShort("请输入书名");
            } else {
                String bookName = bookNameEdit.getText().toString().trim();
                // Optional fields, the contact number too, default to "" so tracking never receives
                // null.
                String author = "";
                String actor = "";
                String qq = "";
                if (!TextUtils.isEmpty(authorEdit.getText()))
                    author = authorEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(actorEdit.getText()))
                    actor = actorEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(qqEdit.getText()))
                    qq = qqEdit.getText().toString().trim();

                // Submitting only reports the request. The screen stays open and the fields keep
                // their text.
                EventTracker.trackQiushuClick(QiuShuActivity.this, bookName, author, actor, qq);
            }
        }
    }

}
