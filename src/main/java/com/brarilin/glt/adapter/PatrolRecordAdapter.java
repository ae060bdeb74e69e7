/*
 * Supplies ViewPager pages from two parallel lists filled by addFragmentPager, so index i gives
 * both the fragment and its tab title. getItem, getCount and getPageTitle all read those lists by
 * position.
 */
package com.brarilin.glt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages for a ViewPager with a TabLayout: one fragment per page, titled in the order added.
 */
public class PatrolRecordAdapter extends FragmentPagerAdapter {

    /**
     * Always the same length as mFragments, because addFragmentPager is the only place either list
     * grows.
     */
    private final List<String> mTitles = new ArrayList<>();
    private final List<Fragment> mFragments = new ArrayList<>();

    public PatrolRecordAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Pages added after the adapter is set on a ViewPager appear only once the caller calls
     * notifyDataSetChanged, since this method does not call it.
     */
    public void addFragmentPager(String title, Fragment fragment) {
        mTitles.add(title);
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
