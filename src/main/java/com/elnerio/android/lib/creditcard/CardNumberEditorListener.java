package com.elnerio.android.lib.creditcard;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's Next, Done or Enter on the card number moves on to the expiry month.
 */
final class CardNumberEditorListener implements TextView.OnEditorActionListener {

	final AddCreditCardDialog owner;

	CardNumberEditorListener(AddCreditCardDialog owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// IME actions can arrive with a null key event.
		if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
				|| (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			owner.expMonthField.requestFocus();
			return true;
		}
		return false;
	}
}
