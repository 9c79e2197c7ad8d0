package com.ralnonex.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralnonex.RalnonexConfig;

public class RalnonexViewPager extends ViewPager{

	/**
	 * This flag is copied from RalnonexConfig once, at construction. Changing the config later does
	 * not affect pagers that already exist.
	 */
	public boolean globallyEnabled = false;
	/**
	 * This is a per-instance switch. Paging works only while both flags are true.
	 */
	public boolean enabled = true;
	
	public RalnonexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		globallyEnabled = RalnonexConfig.VIEW_PAGER_ENABLED;
	}
	
	/**
	 * When paging is off, touches are never intercepted, so child views keep receiving them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (enabled && globallyEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (enabled && globallyEnabled) {
			return super.onTouchEvent(ev);
		}
		// Returning false leaves the event unconsumed, so it goes back to the parent.
		return false;
	}

}
