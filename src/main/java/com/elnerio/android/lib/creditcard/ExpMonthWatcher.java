package com.elnerio.android.lib.creditcard;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Moves focus to the expiry year once the month is complete: two digits, or one digit from 2 to
 * 9, which no second digit can follow.
 */
final class ExpMonthWatcher implements TextWatcher {

	final AddCreditCardDialog owner;

	ExpMonthWatcher(AddCreditCardDialog owner) {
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
		if (editable.length() == 2 || (editable.length() == 1 && editable.charAt(0) > '1')) {
			owner.expYearField.requestFocus();
		}
	}
}
