/*
 * Copies each change of the pattern thank-you dialog's remember checkbox into PaymentSession under
 * REMEMBER_USER_DETAILS. That dialog's setChecked(true) fires it once, so the value starts as
 * true.
 */
package com.elnerio.android.lib.creditcard;

import android.widget.CompoundButton;

import com.elnerio.android.lib.PaymentSession;

final class PatternRememberCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ThankYouPatternDialog owner;

	PatternRememberCheckListener(ThankYouPatternDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		PaymentSession.getInstance().putValue("REMEMBER_USER_DETAILS", b);
	}

}
