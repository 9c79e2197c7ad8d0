package com.ixrerex.netswipe.sdk.card;

import android.content.Context;
import android.widget.ImageView;

/**
 * An icon, scaled to fit its square.
 */
public class IconView extends ImageView {
	public IconView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
