/*
 * Serves a fixed set of prebuilt fragments and their tab titles to a ViewPager, both held by
 * reference from the caller. getItem returns the stored instance rather than creating one, and
 * getPageTitle assumes titles is at least as long as fragments.
 */
package com.quaberio.yujian.reader.app.home.page.mall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MallPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments;
    ArrayList<String> titles;


    public MallPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,ArrayList<String> strings) {
        super(fm);
        this.fragments = fragments;
        this.titles=strings;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }



    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
