/*
 * Routes the pager's getItem to createFragment, so subclasses supply the pages while
 * FragmentStatePagerAdapter saves and restores their state.
 */
package com.zendara.fw.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A FragmentStatePagerAdapter whose pages come from createFragment.
 */
public abstract class FragmentStateFixAdapter extends FragmentStatePagerAdapter {

    public FragmentStateFixAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The return value becomes the page at position.
     */
    public abstract Fragment createFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }
}
