package com.elnerio.android.lib.creditcard;

import android.widget.CompoundButton;

import com.elnerio.android.lib.PaymentSession;

/**
 * Keeps the session's remember flag and the two buttons of the owning dialog in step with the
 * checkbox.
 */
final class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ThankYouDialog owner;

	RememberCheckListener(ThankYouDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		PaymentSession.getInstance().putValue("REMEMBER_USER_DETAILS", b);
		// The security button is usable only while the details are remembered.
		owner.enhanceSecurityButton.setEnabled(b);
		
		// with a mandatory pattern, the close button is only enabled while the user details are not remembered
		if (PaymentSession.getInstance().getBoolean("MANDATORY_PATTERN")) {
			owner.closeButton.setEnabled(!b);
		}
	}
}
