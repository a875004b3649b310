/*
 * Hosts the book mall screen: a search bar, a TabLayout and a ViewPager over three
 * MallPageFragment pages. initView builds the three tab titles and pages and wires them to a
 * MallPagerAdapter. initListeners then attaches click and page-scroll listeners to fields that
 * initView assigned, so it must run after initView. The same fragmentList instance is shared with
 * the pager adapter and indexed here when a page settles. onResume and onPause report page start
 * and end to TCAgent, and setBarStyle changes the top bar's elevation and background.
 */
package com.quaberio.yujian.reader.app.home.page.mall;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tendcloud.tenddata.TCAgent;
import com.quaberio.yujian.reader.app.BaseFragment;
import com.quaberio.yujian.reader.search.SearchActivity;
import com.quaberio.yujian.reader.widget.FontView;

import java.util.ArrayList;

public class MallFragment extends BaseFragment {

    private TabLayout tabLayout;
    private LinearLayout barLayout;
    private ViewPager viewPager;
    private FontView searchView;
    private ImageView searchIcon;
    private MallPagerAdapter pagerAdapter;
    /**
     * Shared by reference with MallPagerAdapter, so its order defines both the pager pages and the
     * indices cast in the scroll listener.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutResId() {
        return getLayoutRes("fm_mall");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initView(View view) {

        tabLayout = (TabLayout) findViewByName("tabLayout");
        barLayout = (LinearLayout) findViewByName("llBar");
        searchView = (FontView) findViewByName("fvSearch");
        searchIcon = (ImageView) findViewByName("imgSearch");
        viewPager = (ViewPager) findViewByName("vp");
        // Titles are added in the same order as the pages below, so title i names page i.
        titleList.add("精选");
        titleList.add("女生");
        titleList.add("男生");

        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(2)));

        // The three pages follow the tab order; each gets its own integer argument from
        // newInstance.
        fragmentList.add(MallPageFragment.newInstance(-1));
        fragmentList.add(MallPageFragment.newInstance(1));
        fragmentList.add(MallPageFragment.newInstance(0));

        pagerAdapter = new MallPagerAdapter(getChildFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        // A limit of two keeps all three pages alive, so switching tabs never rebuilds a page or
        // reloads its content.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // setupWithViewPager names the tabs from the adapter's getPageTitle, so the titles come
        // from titleList.
        tabLayout.setupWithViewPager(viewPager);

    }


    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {
        searchView.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the settling state triggers the update, once per swipe or tab jump, on the
                // page reported by getCurrentItem.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // The casts require every entry in fragmentList to be a MallPageFragment.
                    if (viewPager.getCurrentItem() == 0) {
                        ((MallPageFragment) fragmentList.get(0)).updateTopBar();
                    }
                    if (viewPager.getCurrentItem() == 1) {
                        ((MallPageFragment) fragmentList.get(1)).updateTopBar();
                    }
                    if (viewPager.getCurrentItem() == 2) {
                        ((MallPageFragment) fragmentList.get(2)).updateTopBar();
                    }
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The search text and the search icon lead to the same screen.
        if (view.getId() == searchView.getId()) {
            SearchActivity.start(getActivity());
        }
        if (view.getId() == searchIcon.getId()) {
            SearchActivity.start(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception here, such as getActivity returning null, is printed and swallowed so
        // resuming never crashes on analytics.
        try {
            TCAgent.onPageStart(getActivity().getApplicationContext(), this.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            // Page end is reported only while the fragment is visible, before the superclass pause
            // runs.
            if (!isHidden()) {
                TCAgent.onPageEnd(getActivity().getApplicationContext(), this.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * setElevation exists only from API 21, hence the requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setBarStyle(int scrollY, boolean isShow, int textColor, int textHintColor, int iconColor) {
        // A shown bar gets an elevation of 4 pixels and a hidden one none; the background colour
        // is then taken from the scrollY argument as a colour int.
        if (isShow) {
            barLayout.setElevation(4.0F);
        } else {
            barLayout.setElevation(0);
        }
        barLayout.setBackgroundColor(scrollY);
    }


}
