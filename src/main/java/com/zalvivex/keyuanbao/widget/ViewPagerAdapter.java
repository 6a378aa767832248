/*
 * A fragment pager adapter backed by two parallel lists, where position n gives fragment n and
 * title n.
 */
package com.zalvivex.keyuanbao.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Pages over a list of fragments, with one tab title for each. */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mList;
    /**
     * This list must be at least as long as mList, or getPageTitle throws
     * IndexOutOfBoundsException for the later pages.
     */
    private final List<String> mTitles;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> list, List<String> titles) {
        // With this behavior, only the visible page reaches RESUMED, and the other pages stop at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Both lists are kept as passed, not copied, so getCount follows later changes to the
        // caller's list.
        mList = list;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
