package com.calvelix.chess.support.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current.
 */
public interface PageIndicator {

    /**
     * Binds the indicator to the pager whose pages it shows.
     */
    void setViewPager(ViewPager view);
}
