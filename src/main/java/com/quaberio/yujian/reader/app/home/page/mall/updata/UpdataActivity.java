/*
 * Shows a back icon above a two-page swiper. onCreate loads the layout, finds the views, attaches
 * the back handler, then styles the status bar and fills the pager. The pager holds two
 * UpdataFragment pages, built with arguments 0 and 1, which a CategoryPagerAdapter serves. The
 * IndicatorView is bound to that pager.
 */
package com.quaberio.yujian.reader.app.home.page.mall.updata;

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
 * 包    名：com.quaberio.yujian.reader.app.home.page.mall.updata
 * 说    明：更新界面
 */
public class UpdataActivity extends QReaderBaseActivity implements View.OnClickListener {

    private FontView backView;
    private IndicatorView indicatorView;
    private ViewPager viewPager;
    /**
     * The caller must be a QReaderBaseActivity, because it is cast to one to look up the
     * transition animations. Any other Activity throws ClassCastException after the new screen has
     * already been started.
     */
    public static void launch(Activity mActivity){
        Intent intent = new Intent(mActivity,UpdataActivity.class);
        mActivity.startActivity(intent);
        AnimUtils.overridePendingTransition(mActivity,((QReaderBaseActivity)mActivity).fAnimId("hreader_push_left_in"),
                ((QReaderBaseActivity)mActivity).fAnimId("hreader_push_left_out"));
    }
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Filled only in setupPager, which onCreate calls once per instance, so the list ends up with
     * two fragments.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_updata"));
        // The order matters. setListeners and setupPager use the views that initViews assigns, so
        // running them first would throw NullPointerException.
        initViews();
        setListeners();
        setupPager();
    }

    private void initViews() {
        backView = (FontView) fView("fvLeft");
        indicatorView = (IndicatorView) fView("iv");
        viewPager = (ViewPager) fView("vp");
    }
    private void setListeners() {
        backView.setOnClickListener(this);
    }
    private void setupPager() {
        StatusBarUtils.fitStatusBar(fView("ll"));
        // Above API 23 the status bar turns white with light-mode icons. On older versions it is
        // made translucent instead.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
            StatusBarUtils.setStatusBarColor(this,Color.WHITE,0);
            StatusBarUtils.setLightMode(this,true);
        }else{
            StatusBarUtils.setTranslucent(this);
        }
        fragments.add(UpdataFragment.newInstance(0));
        fragments.add(UpdataFragment.newInstance(1));
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        indicatorView.setViewPager(viewPager);
    }
    @Override
    public void onClick(View view) {
        // Compares ids instead of references. The back icon is the only view given this listener.
        if(view.getId()==backView.getId()){
            finish();
        }
    }
}
