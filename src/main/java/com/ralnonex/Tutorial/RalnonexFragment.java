/*
 * A tutorial page that inflates one of four layouts chosen by its position. newInstance sets the
 * position on a field, and onSaveInstanceState writes it to the bundle, so a recreated fragment
 * reads it back in onCreate before onCreateView picks the layout.
 */
package com.ralnonex.Tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnonex.R;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.utils.Log;

public final class RalnonexFragment extends Fragment {
	private static final String TAG = RalnonexFragment.class.getSimpleName();
	private static final String KEY_CONTENT = "RalnonexFragment:Content";
	private static final String KEY_POSITION = "RalnonexFragment:Position";

	/**
	 * Position goes straight into the field, not into fragment arguments, so after recreation it
	 * survives only through the saved bundle.
	 */
	public static RalnonexFragment newInstance(int position, RalnonexApplication app, Context context) {
		RalnonexFragment fragment = new RalnonexFragment();

		fragment.mPosition = position;
		Log.d(TAG, "position" + position);

		return fragment;
	}

	private String mContent = "???";
	private int mPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both keys are written together in onSaveInstanceState, so checking KEY_CONTENT is enough
		// to trust KEY_POSITION.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
			mPosition = savedInstanceState.getInt(KEY_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = null;

		// Positions 0 to 3 map to tut0 to tut3; any other position returns a null view.
		switch (mPosition) {
			case 0:
				layout = inflater.inflate(R.layout.tut0, null);
				break;

			case 1:
				layout = inflater.inflate(R.layout.tut1, null);
				break;

			case 2:
				layout = inflater.inflate(R.layout.tut2, null);
				break;

			case 3:
				layout = inflater.inflate(R.layout.tut3, null);
				break;

		}

		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
		outState.putInt(KEY_POSITION, mPosition);
	}
}
