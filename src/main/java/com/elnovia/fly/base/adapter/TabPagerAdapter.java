/*
 * Backs a ViewPager with a replaceable list of fragments: setFragments swaps in the caller's list
 * and notifies the pager, while getItem and getCount read that list by position.
 */
package com.elnovia.fly.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per fragment, in list order.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the caller's list by reference, so later edits to it need another
     * notifyDataSetChanged.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
