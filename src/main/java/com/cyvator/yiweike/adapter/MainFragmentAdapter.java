/*
 * Feeds the main ViewPager from a list of fragments: the page count is the list size, and page n
 * is element n.
 */
package com.cyvator.yiweike.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页 ViewPager 的适配器：第 position 页就是列表中的第 position 个 Fragment
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        // The caller's list is held as given, not copied; getItem indexes into it directly.
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
