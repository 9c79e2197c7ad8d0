package com.ixrerex.netswipe.sdk.card;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Holds the title icon and text under the card frame.
 */
public class ColumnLayout extends LinearLayout {
	public ColumnLayout(Context context) {
		super(context);
	}
}
