package com.ixrerex.netswipe.sdk.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A thin progress bar under the card frame, as wide as the frame; full once a card is captured.
 */
public class ScanProgressHelper {
	private final ProgressBar bar;

	public ScanProgressHelper(Context context) {
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
	}

	/**
	 * Places the bar below the anchor in the anchor's RelativeLayout, moving it there if it was
	 * attached before.
	 */
	public void attachTo(View anchor, float density) {
		if (bar.getParent() != null) {
			((ViewGroup) bar.getParent()).removeView(bar);
		}
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				anchor.getLayoutParams().width, (int) (4 * density + 0.5f));
		p.addRule(RelativeLayout.BELOW, anchor.getId());
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		((ViewGroup) anchor.getParent()).addView(bar, p);
	}

	/**
	 * progress runs from 0 to 1. The animated form needs API level 24; below it the bar jumps.
	 */
	public void setProgress(float progress, boolean animate) {
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			bar.setProgress((int) (progress * 100), animate);
		} else {
			bar.setProgress((int) (progress * 100));
		}
	}
}
