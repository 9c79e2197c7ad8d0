/*
 * Dismiss listener for the "not accepted" card message. When the message closes, it toggles the
 * soft keyboard back on through the add-card dialog, reached via the watcher's owner, because the
 * watcher hid the keyboard before showing the message.
 */
package com.elnerio.android.lib.creditcard;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class CardErrorDismissListener implements DialogInterface.OnDismissListener {

    final CardNumberWatcher owner;

    CardErrorDismissListener(CardNumberWatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        owner.owner.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,  InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

}
