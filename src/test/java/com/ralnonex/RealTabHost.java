package com.ralnonex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost run under Robolectric: its own stand-in calls the tab listener even when
 * the tab does not change, which a device never does.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Likewise the real TabSpec, so tabs get their indicators and contents. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
