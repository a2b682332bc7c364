/*
 * Serves pager pages from a caller-supplied list of fragments, by list position. getItemPosition
 * reports a fragment's current index in that list, or the pager's no-position value when the
 * fragment is no longer in it. After notifyDataSetChanged, this makes the pager drop removed pages
 * and move shifted ones.
 */
package com.calvelix.chess.fragments.game;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class GamePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept by reference, so changes the caller makes to this list show up once the pager is told
     * the data changed.
     */
    private List<Fragment> pages;

    public GamePagerAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);

        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int position = pages.indexOf(object);
        // -2 is the pager's POSITION_NONE
        return position >= 0 ? position : -2;
    }
}
