/*
 * Serves a caller-supplied list of fragments to a pager by position, reporting the list's size as
 * the count.
 */
package com.quaberio.yujian.reader.app.home.page.classify.category;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments;
    public CategoryPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
