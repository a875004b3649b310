/*
 * Hosts two OverFragment pages, built with types 0 and 1, in a ViewPager paired with an
 * IndicatorView. start opens the screen with a slide-in animation. onCreate binds the views, wires
 * the back button, then sets up the status bar and the pager in initData.
 */
package com.quaberio.yujian.reader.app.home.page.mall.over;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.carbs.android.indicatorview.library.IndicatorView;

import com.quaberio.yujian.reader.app.QReaderBaseActivity;
import com.quaberio.yujian.reader.app.home.page.classify.category.CategoryPagerAdapter;
import com.quaberio.yujian.reader.utils.AnimUtils;
import com.quaberio.yujian.reader.utils.StatusBarUtils;
import com.quaberio.yujian.reader.widget.FontView;

import java.util.ArrayList;

/**
 * 书城 - 完本页
 */

public class OverActivity extends QReaderBaseActivity implements View.OnClickListener {
    private FontView backView;
    private IndicatorView indicator;
    private ViewPager viewPager;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private CategoryPagerAdapter pagerAdapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, OverActivity.class));
        // The caller must be a QReaderBaseActivity, because it is cast to one for the animation
        // ids. Any other Activity throws ClassCastException after this screen has been started.
        AnimUtils.overridePendingTransition(activity,
                ((QReaderBaseActivity) activity).fAnimId("hreader_push_left_in"), ((QReaderBaseActivity) activity).fAnimId("hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_over"));
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        backView = (FontView) fView("fvLeft");
        indicator = (IndicatorView) fView("iv");
        viewPager = (ViewPager) fView("vp");
    }

    private void initListeners() {
        backView.setOnClickListener(this);
    }

    private void initData() {
        StatusBarUtils.setStatusBarPadding(fView("ll"));
        // Versions newer than M get a white bar with dark icons, and older ones a translucent bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setLightStatusBar(this,true);
        } else {
            StatusBarUtils.setTranslucentStatusBar(this);
        }

        // Each fragment sends its own type with its request, so the two pages show different
        // lists.
        fragments.add(OverFragment.newInstance(0));
        fragments.add(OverFragment.newInstance(1));

        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        indicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // The back view is the only view registered with this listener.
        if (v.getId() == backView.getId()) {
            finish();
        }
    }
}
