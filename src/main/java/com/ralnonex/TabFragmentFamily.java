package com.ralnonex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnonex.utils.Log;

public class TabFragmentFamily extends Fragment
{
	private final static String TAG = TabFragmentFamily.class.getSimpleName();
	/**
	 * Static, so refresh and toEmptyView act on the view from the latest onCreateView of any
	 * instance. It is null until then, and again once that view is destroyed.
	 */
	private static RelativeLayout mView;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// With no parent nothing is inflated, and mView keeps its previous value.
		if (parent == null)
		{
			Log.e(TAG, "parent is null");
			return null;
		}
		
		Log.i(TAG, "family fragment create being called.");

		mView = (RelativeLayout) inflater.inflate(R.layout.tab_view_family_layout, parent, false);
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
	 * A uuid of zero or less, or no inflated view, shows the empty case. Otherwise the contact
	 * container is shown. Returns mView, which may be null.
	 */
	public View refresh(int uuid) {
		
		Log.i(TAG, "refreshing");
		if (uuid <= 0 || mView == null) {
			toEmptyView();
		}
		else {
			Log.i(TAG, "refresh family tab has contact");
			mView.findViewById(R.id.tab_view_family_container).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.tab_view_family_container_empty_case).setVisibility(View.GONE);
		}
		
		return mView;
	}
	
	public void toEmptyView() 
	{
		if (mView == null) {
			Log.e(TAG, "family tab view is null!");
		}
		else
		{
			Log.i(TAG, "refresh family tab no contact");
			mView.findViewById(R.id.tab_view_family_container_empty_case).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.tab_view_family_container).setVisibility(View.GONE);
		}
	}
}
