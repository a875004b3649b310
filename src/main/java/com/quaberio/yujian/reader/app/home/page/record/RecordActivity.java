/*
 * Hosts two record lists in one swipeable pager: page 0 is a RecordListFragment built with type 0
 * (recharge records) and page 1 with type 1 (consume records). onCreate inflates the layout, looks
 * up the views, attaches click listeners and then builds the pager. The listeners and the adapter
 * both use the fields that initViews fills, so that order has to stay. The two tab views and the
 * IndicatorView drive the same ViewPager, and the back button closes the screen.
 */
package com.quaberio.yujian.reader.app.home.page.record;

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

public class RecordActivity extends QReaderBaseActivity implements View.OnClickListener {
    private FontView backButton;
    private View tabRecharge, tabConsume;
    private IndicatorView indicator;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private CategoryPagerAdapter pagerAdapter;

    /**
     * Opens the screen from another activity and plays a push-left transition. The caller must be
     * a QReaderBaseActivity, because the cast below throws ClassCastException for any other
     * Activity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RecordActivity.class);
        activity.startActivity(intent);
        QReaderBaseActivity baseActivity = (QReaderBaseActivity) activity;
        AnimUtils.setAnim(activity, baseActivity.fAnimId("hreader_push_left_in"), baseActivity.fAnimId("hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_record"));
        initViews();
        bindListeners();
        initPager();
    }

    private void initViews() {
        StatusBarUtils.addStatusBarPadding(fView("ll"));
        // The test is strictly greater than M. Above API 23 the status bar is white with
        // light-mode icons, and on API 23 itself and below it is made transparent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setStatusBarLightMode(this, true);
        } else {
            StatusBarUtils.setTransparentStatusBar(this);
        }

        backButton = (FontView) fView("fvLeft");
        tabRecharge = fView("v1");
        tabConsume = fView("v2");
        indicator = (IndicatorView) fView("iv");
        viewPager = (ViewPager) fView("vp");
    }

    /**
     * The list order fixes what the tabs select: index 0 holds the type 0 fragment and index 1 the
     * type 1 fragment, matching the setCurrentItem values in onClick.
     */
    private void initPager() {
        fragments.add(RecordListFragment.newInstance(0));
        fragments.add(RecordListFragment.newInstance(1));
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        tabRecharge.setOnClickListener(this);
        tabConsume.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id is checked in its own if, so a click on any of the three views triggers only its
        // own action. finish() on the back button closes the activity.
        if (v.getId() == backButton.getId()) {
            finish();
        }
        if (v.getId() == tabRecharge.getId()) {
            viewPager.setCurrentItem(0);
        }
        if (v.getId() == tabConsume.getId()) {
            viewPager.setCurrentItem(1);
        }
    }
}
