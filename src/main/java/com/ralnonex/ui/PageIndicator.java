package com.ralnonex.ui;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current. It takes the pager's page-change
 * listener slot for itself, so other listeners are set on the indicator, which passes every event
 * on to them.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
