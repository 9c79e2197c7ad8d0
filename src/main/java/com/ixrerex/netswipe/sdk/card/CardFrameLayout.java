package com.ixrerex.netswipe.sdk.card;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds the card frame's image parts.
 */
public class CardFrameLayout extends RelativeLayout {
	public CardFrameLayout(Context context) {
		super(context);
	}
}
