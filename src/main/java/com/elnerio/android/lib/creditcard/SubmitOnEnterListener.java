/*
 * Editor action listener that treats the keyboard's Done action or an Enter key as a tap on the
 * add-card dialog's next button.
 */
package com.elnerio.android.lib.creditcard;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SubmitOnEnterListener implements TextView.OnEditorActionListener {

    final AddCreditCardDialog owner;

    SubmitOnEnterListener(AddCreditCardDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // keyEvent can be null for plain IME actions, hence the null check. Returning true marks
        // the action as consumed, while false lets any other action pass on.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            owner.onClick(owner.nextButton);
            handled = true;
        }
        return handled;
    }
}
