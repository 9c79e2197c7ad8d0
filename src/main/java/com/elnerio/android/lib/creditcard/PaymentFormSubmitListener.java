/*
 * Opens the KlarnaDialog country picker on each click of the view this listener is set on.
 */
package com.elnerio.android.lib.creditcard;

import android.view.View;

final class PaymentFormSubmitListener implements View.OnClickListener {
    final KlarnaDialog dialog;

    PaymentFormSubmitListener(KlarnaDialog klarnadialog) {
        super();
        dialog = klarnadialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.showCountryPicker();
    }
}
