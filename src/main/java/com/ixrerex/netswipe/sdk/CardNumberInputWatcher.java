package com.ixrerex.netswipe.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixrerex.netswipe.sdk.enums.EnterCardDetailsMode;
import com.ixrerex.netswipe.sdk.util.CreditCardFormatter;

/**
 * While a card is keyed in: groups the digits as the card type does, cuts them at the type's
 * length, keeps them in the card information, and enables Finish only for a number of full length
 * that passes the Luhn check.
 */
class CardNumberInputWatcher implements TextWatcher {
    final EnterCardDetailsActivity activity;
    private boolean formatting = false;

    CardNumberInputWatcher(EnterCardDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting || this.activity.mode != EnterCardDetailsMode.ENTER_CARD_DETAILS_MANUALLY) {
            return;
        }

        String digits = s.toString().replaceAll("\\s", "");
        int maxLength = CreditCardFormatter.getMaxInputLength(digits, false);
        if (digits.length() > maxLength) {
            digits = digits.substring(0, maxLength);
        }

        String formatted = CreditCardFormatter.formatCardNumber(digits);
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }

        this.activity.cardInformation.setCardNumber(digits);
        this.activity.finishButton.setEnabled(digits.length() == maxLength
            && CreditCardFormatter.passesLuhnCheck(digits));
    }
}
