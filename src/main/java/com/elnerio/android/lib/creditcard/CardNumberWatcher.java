/*
 * Watches the add-card dialog's card number field and drives the rest of the form from it. After
 * each change it detects the card type; if the number is valid and the type is accepted, it sizes
 * the CVV field and moves focus to the expiry month. A valid but unaccepted type, or an invalid
 * number of 16 characters, hides the keyboard and shows an error message whose dismiss listener
 * brings the keyboard back.
 */
package com.elnerio.android.lib.creditcard;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.support.CardValidator;
import com.elnerio.android.lib.support.ResourceUtil;

final class CardNumberWatcher implements TextWatcher {

	final AddCreditCardDialog owner;

	CardNumberWatcher(AddCreditCardDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}


	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// The detected type is discarded here; afterTextChanged detects it again from the field
		// text.
		owner.detectCardType(s.toString());
	}


	@Override
	public final void afterTextChanged(Editable editable) {
		
		final CardType cardType = owner.detectCardType(owner.cardNumberField.getText().toString());
		// This one-element filter array is reused for the CVV field in both branches.
		final InputFilter[] filters = new InputFilter[1];
		
		if (CardValidator.isValid(owner.cardNumberField.getText().toString(), cardType)) {
			if (PaymentSession.getInstance().isFundSourceAvailable(cardType)) {
				// The American Express CVV is capped at 4 characters and every other accepted type
				// at 3.
				if (cardType.equals(CardType.AmericanExpress)) {
					filters[0] = new InputFilter.LengthFilter(4);
				} else {
					filters[0] = new InputFilter.LengthFilter(3);
				}
				owner.cvvField.setFilters(filters);
				// VISA, MasterCard and Other wait for exactly 16 characters before jumping to the
				// expiry month, while any other valid type jumps as soon as it validates.
				if ((cardType.equals(CardType.VISA) || cardType.equals(CardType.MasterCard) || cardType.equals(CardType.Other))) {
					
					if (owner.cardNumberField.length() == 16) {
						owner.expMonthField.requestFocus();
					}
				} else {
					owner.expMonthField.requestFocus();
				}
			} else {
				//the card type is not in the list of allowed card types
				owner.inputMethodManager.hideSoftInputFromWindow(owner.getCurrentFocus().getWindowToken(), 0);
                // The message shows the enum constant's name followed by the not-accepted text.
                final MessageDialog dlg = new MessageDialog(owner.getContext(), ResourceUtil.getString(R.string.error), cardType.name() + " " + ResourceUtil.getString(R.string.not_accepted), false, null);
                dlg.setOnDismissListener(new CardErrorDismissListener(this));
                dlg.show();
			}
		} else {
			// A zero-length filter blocks CVV entry while the number is invalid.
			filters[0] = new InputFilter.LengthFilter(0);
			owner.cvvField.setFilters(filters);
			// The invalid-card message appears only at 16 characters, so shorter partial numbers
			// stay silent.
			if (owner.cardNumberField.length() == 16) {
                owner.inputMethodManager.hideSoftInputFromWindow(owner.getCurrentFocus().getWindowToken(), 0);
				final MessageDialog dlg = new MessageDialog(owner.getContext(), ResourceUtil.getString(R.string.error), ResourceUtil.getString(R.string.invalid_credit_card), false, null);
                dlg.setOnDismissListener(new InvalidCardDismissListener(this));
                dlg.show();
			}
		}
	}
}
