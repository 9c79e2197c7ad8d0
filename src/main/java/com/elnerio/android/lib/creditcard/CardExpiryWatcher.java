/*
 * Text watcher that moves focus on to the email field once the CVV field holds a full code for the
 * card type detected from the card number field. Only afterTextChanged acts; the other two
 * callbacks are empty.
 */
package com.elnerio.android.lib.creditcard;

import android.text.Editable;
import android.text.TextWatcher;

import com.elnerio.android.lib.model.CardType;

final class CardExpiryWatcher implements TextWatcher {

    final AddCreditCardDialog owner;

    CardExpiryWatcher(AddCreditCardDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The card type is detected again from the current number text on each check. American
        // Express needs 4 CVV characters, any other known type needs 3, and CardType.Other never
        // moves focus; for example, American Express with 3 characters matches neither branch.
        if (owner.detectCardType(owner.cardNumberField.getText().toString()) == CardType.AmericanExpress && owner.cvvField.length() == 4) {
            owner.emailField.requestFocus();
        } else if (owner.detectCardType(owner.cardNumberField.getText().toString()) != CardType.Other && owner.detectCardType(owner.cardNumberField.getText().toString()) != CardType.AmericanExpress && owner.cvvField.length() == 3) {
            owner.emailField.requestFocus();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

}
