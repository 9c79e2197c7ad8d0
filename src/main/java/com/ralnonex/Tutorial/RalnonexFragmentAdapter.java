/*
 * Supplies the tutorial pager with one RalnonexFragment per page, four pages unless setCount
 * changes that.
 */
package com.ralnonex.Tutorial;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnonex.RalnonexApplication;

/**
 * Page i is a RalnonexFragment for position i, four pages by default.
 */
class RalnonexFragmentAdapter extends FragmentPagerAdapter {
	private int mCount = 4;
	private RalnonexApplication app = null;
	private Context mContext = null;

	public RalnonexFragmentAdapter(FragmentManager fm, RalnonexApplication app, Context context) {
		super(fm);
		this.app = app;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position.
		return RalnonexFragment.newInstance(position, app, mContext);
	}

	public void setCount(int count) {
		// Accepts only 1 to 10; for example, 0 or 11 leaves the count unchanged and skips the
		// refresh.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}


}
