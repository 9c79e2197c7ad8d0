/*
 * Hosts the friends tab and switches it between the contact container and the empty-case
 * container. The inflated view is kept in a static field, so refresh and toEmptyView act on the
 * view from the latest onCreateView of any instance. While that field is null, they only log.
 */
package com.ralnonex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnonex.utils.Log;

public class TabFragmentFriends extends Fragment
{
	private final static String TAG = TabFragmentFriends.class.getSimpleName();
	/**
	 * Static and package-visible. It is null until onCreateView runs, and onDestroyView clears it
	 * only when the view being destroyed is the one it holds.
	 */
	static RelativeLayout mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState) {
		Log.i(TAG, "friends fragment is being created.");
		
		if (parent == null)
		{
			Log.e(TAG, "parent is null");
			return null;
		}
		
		// attachToRoot is false because the fragment manager adds the returned view to the parent
		// itself.
		mView = (RelativeLayout) inflater.inflate(R.layout.tab_view_friends_layout, parent, false);
		return mView;
	}
	
	@Override
	public void onDestroyView() {
		// The support library wraps the view it gets from onCreateView, so getView() is its parent.
		if (mView != null && mView.getParent() == getView()) {
			mView = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * A uuid above zero shows the contact container and hides the empty case; zero or a negative
	 * value shows the empty case. It returns the shared view, which may be null.
	 */
	public View refresh(int uuid) {
		
		Log.i(TAG, "refreshing");

		if (mView == null) {
			Log.e(TAG, "mView is null");
		}
		else
		{
			if (uuid <= 0 || mView == null) {
				Log.i(TAG, "refresh friends tab no contact");
				toEmptyView();
			}
			else {
				Log.i(TAG, "refresh friends tab has contact");
				mView.findViewById(R.id.tab_view_friends_container).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.tab_view_friends_container_empty_case).setVisibility(View.GONE);
			}
		}
		return mView;
	}
	
	public void toEmptyView() 
	{
		Log.i(TAG, "friends to empty view");
		if (mView == null) {
			Log.e(TAG, "friends tab view is null!");
		}
		else
		{
			mView.findViewById(R.id.tab_view_friends_container_empty_case).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.tab_view_friends_container).setVisibility(View.GONE);
		}
	}
}
