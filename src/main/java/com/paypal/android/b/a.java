package com.paypal.android.b;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.paypal.android.MEP.PayPal;

public final class a extends CheckBox {
	private StateListDrawable a;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            current context
	 */
	public a(final Context context) {
		super(context);

		Drawable unchecked = com.paypal.android.a.e.a(97389, 842);

		Drawable checked = com.paypal.android.a.e.a(167861, 1154);
		// invisible drawable used as the button, the state drawable is the background
		final Drawable dummyDrawable = new GradientDrawable();
		dummyDrawable.setVisible(false, false);

		a = new StateListDrawable();
		// A negative attribute matches when the state is absent, so this entry shows only while
		// unchecked.
		a.addState(new int[] { -android.R.attr.state_checked }, unchecked); 
		a.addState(new int[] { android.R.attr.state_checked }, checked );
		// The layout size is the intrinsic size times density squared. For example, at density 1.5
		// a 20 px wide drawable gets a width of 20 × 2.25 = 45 px. The cast truncates the result.
		setLayoutParams(new LinearLayout.LayoutParams((int)(unchecked.getIntrinsicWidth()*Math.pow(PayPal.getInstance().getDensity(), 2)), (int) (unchecked.getIntrinsicHeight()*Math.pow(PayPal.getInstance().getDensity(), 2))));
		setBackgroundDrawable(a);
		// The button drawable is an invisible empty shape, so the background drawable is the only
		// visible part of the checkbox.
		setButtonDrawable(dummyDrawable);
	}
}
