// Stand-in for the PayPal Mobile Payments Library's packed-resource decoder (com.paypal.android.a.e).
// The packed resources are not available and nothing is decoded: every call returns the same
// plain placeholder, a solid square that is grey, or green while checked.
package com.paypal.android.a;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class e {

	private static final int SIZE = 24;

	// The two ints name a packed resource; they are not read.
	public static Drawable a(int i, int j) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
				new int[] { 0xFF2E7D32, 0xFFB0BEC5 }));
		d.setStroke(2, 0xFF37474F);
		d.setSize(SIZE, SIZE);
		return d;
	}
}
