/*
 * Feeds a fixed array of main tab fragments to a ViewPager. A null array is replaced with an empty
 * one, and destroyItem does nothing, so pages are never torn down when scrolled away.
 */
package com.baidu.hi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.baidu.hi.ui.MainTabFragment;

/**
 * 页面fragment的viewpager适配器
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * 页面fragment数组
     */
    private final MainTabFragment[] fragments;

    public MainPagerAdapter(FragmentManager fragmentManager, MainTabFragment[] fragments) {
        super(fragmentManager);

        if (fragments == null) {
            fragments = new MainTabFragment[]{};
        }
        this.fragments = fragments;
    }

    /**
     * Leaving this empty skips the superclass teardown, so each fragment stays attached after it
     * leaves the visible range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不销毁页面
    }

    @Override
    public Fragment getItem(int position) {
        // No bounds check; the pager asks only for positions below getCount.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
