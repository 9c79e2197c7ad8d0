/*
 * Builds the "me" tab by inflating its layout and filling it through
 * UIDataUpdater.updateMeStatisticsView with the int array stored under "me_data" in the fragment
 * arguments.
 */
package com.ralnonex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralnonex.utils.Log;

public class TabFragmentMe extends Fragment
{
	private final static String TAG = TabFragmentMe.class.getSimpleName();
	int[] data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle must be set before the fragment is created, because it is read here
		// without a null check. onCreate runs before onCreateView, so data is ready by the time
		// the view is built.
		final Bundle args = getArguments();
		data = args.getIntArray("me_data");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState) {
		if (parent == null)
		{
			return null;
		}
		
		Log.i(TAG, "me fragment is being created.");
		
		LinearLayout mView = (LinearLayout) inflater.inflate(R.layout.tab_view_me_layout, parent, false);
		UIDataUpdater.updateMeStatisticsView(mView, data);
		return mView;
	}
}
