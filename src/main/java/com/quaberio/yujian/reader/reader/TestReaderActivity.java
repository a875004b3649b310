/*
 * Shows the activity_test_reader layout with its root fitted below the status bar; versions above
 * Android M get a white status bar with dark icons, and older ones keep the default bar.
 */
package com.quaberio.yujian.reader.reader;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.utils.StatusBarUtils;

public class TestReaderActivity extends QReaderBaseActivity {

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_test_reader"));
        StatusBarUtils.fitStatusBar(fView("ll"));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setStatusBarLightMode(this, true);
        } else {
            StatusBarUtils.setDefaultStatusBar(this);
        }
    }


}
