/*
 * Opens the KlarnaDialog date picker on each click of the view this listener is set on.
 */
package com.elnerio.android.lib.creditcard;

import android.view.View;

final class PaymentFormClickListener implements View.OnClickListener {
    final KlarnaDialog dialog;

    PaymentFormClickListener(KlarnaDialog klarnadialog) {
        super();
        dialog = klarnadialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.showDatePicker();
    }
}
