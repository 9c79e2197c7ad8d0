/*
 * Text watcher that moves focus forward from the ID field once that field reaches its full length;
 * only afterTextChanged acts.
 */
package com.elnerio.android.lib.creditcard;

import android.text.Editable;
import android.text.TextWatcher;

import com.elnerio.android.lib.PaymentSession;

final class ZipCodeWatcher implements TextWatcher {

	final AddCreditCardDialog owner;

	ZipCodeWatcher(AddCreditCardDialog owner) {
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
		
		// Exactly 9 characters triggers the move: to the zip field when ZIP_CODE_REQUIRED is set,
		// otherwise to the next button. At 8 or 10 characters, focus stays where it is.
		if (owner.idField.getText().length() == 9) {
			if (PaymentSession.getInstance().getBoolean("ZIP_CODE_REQUIRED")) {
				owner.zipField.requestFocus();
			} else {
				owner.nextButton.requestFocus();
			}
		}
		
	}
}
