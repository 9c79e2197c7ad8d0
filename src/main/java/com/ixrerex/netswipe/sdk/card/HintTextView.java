package com.ixrerex.netswipe.sdk.card;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * Text whose size follows the screen: sizes are meant for a 360dp wide screen, e.g. 14sp becomes
 * 16sp on a 411dp wide one.
 */
public class HintTextView extends TextView {
	public HintTextView(Context context) {
		super(context);
	}

	public void setScaledTextSize(int unit, float size) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int shorterSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		setTextSize(unit, size * shorterSide / (360 * metrics.density));
	}
}
