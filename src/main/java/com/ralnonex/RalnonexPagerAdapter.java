package com.ralnonex;

import java.util.Vector;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the main screen: the Me, Family and Friends fragments, in the order given.
 */
public class RalnonexPagerAdapter extends FragmentPagerAdapter {
	private Vector<Fragment> fragments;

	public RalnonexPagerAdapter(FragmentManager fm, Vector<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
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
