/*
 * Opens the KlarnaDialog date picker when the view this listener is set on gains focus, so
 * reaching it without a tap also shows the picker.
 */
package com.elnerio.android.lib.creditcard;

import android.view.View;

final class PaymentFormFocusListener implements View.OnFocusChangeListener {
    final KlarnaDialog dialog;

    PaymentFormFocusListener(KlarnaDialog klarnadialog) {
        super();
        dialog = klarnadialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Losing focus does nothing.
        if (hasFocus)
            dialog.showDatePicker();
    }
}
