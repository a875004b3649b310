/*
 * Shows two rank tabs in a ViewPager tied to an IndicatorView, and each tab is a RankTabFragment
 * built with type 0 or 1. onCreate inflates the layout and then calls initView, initListener and
 * initContent in that order, because the last two use the views that initView looks up. The back
 * button closes the screen.
 */
package com.quaberio.yujian.reader.app.home.page.mall.rank;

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

public class RankActivity extends QReaderBaseActivity implements View.OnClickListener{

    private FontView backButton;
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private IndicatorView indicatorView;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * The caller is cast to QReaderBaseActivity to look up the slide animation ids. Passing any
     * other Activity throws ClassCastException after the new screen has already been started. The
     * transition is overridden right after startActivity so that it applies to this launch.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context,RankActivity.class);
        context.startActivity(intent);
        QReaderBaseActivity baseActivity = (QReaderBaseActivity) context;
        AnimUtils.overrideTransition(context, baseActivity.fAnimId("hreader_push_left_in"), baseActivity.fAnimId("hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_rank"));
        initView();
        initListener();
        initContent();
    }

    private void initView() {
        backButton = (FontView) fView("fvLeft");
        indicatorView = (IndicatorView) fView("iv");
        viewPager = (ViewPager) fView("vp");
    }

    private void initListener() {
        backButton.setOnClickListener(this);
    }

    private void initContent(){
        // The padding on "ll" is added on every API level, so the content sits below the status
        // bar whichever status bar style is picked next.
        StatusBarUtils.addStatusBarPadding(fView("ll"));
        // Levels above M (N and later) get a white status bar with dark icons. M itself and lower
        // levels get a transparent bar instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
            StatusBarUtils.setStatusBarDark(this, true);
        }else {
            StatusBarUtils.setTransparentStatusBar(this);
        }
        // The order of these adds fixes the tab order: page 0 gets type 0 and page 1 gets type 1,
        // which RankTabFragment sends with its rank request.
        fragments.add(RankTabFragment.newInstance(0));
        fragments.add(RankTabFragment.newInstance(1));
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // This comes after setAdapter so the indicator attaches to a pager that already has its
        // pages.
        indicatorView.setViewPager(viewPager);

    }

    @Override
    public void onClick(View view) {
        // Only the back button is given this listener, and the id check keeps any other view from
        // closing the screen.
        if (view.getId() == backButton.getId()) {
            finish();
        }
    }
}
