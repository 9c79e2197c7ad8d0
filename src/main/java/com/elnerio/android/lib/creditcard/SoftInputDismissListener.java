/*
 * Dismiss listener that toggles the soft keyboard through the add-card dialog's input method
 * manager once the dismissed dialog has closed.
 */
package com.elnerio.android.lib.creditcard;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class SoftInputDismissListener implements DialogInterface.OnDismissListener {

	final AddCreditCardDialog owner;

	SoftInputDismissListener(AddCreditCardDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		owner.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,  InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
