package com.elnerio.android.lib.creditcard;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Moves focus to the CVV once the two-digit expiry year is complete.
 */
final class ExpYearWatcher implements TextWatcher {

	final AddCreditCardDialog owner;

	ExpYearWatcher(AddCreditCardDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		if (editable.length() == 2) {
			owner.cvvField.requestFocus();
		}
	}
}
