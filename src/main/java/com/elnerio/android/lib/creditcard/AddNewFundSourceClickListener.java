/*
 * Handles the add-new button in the fund-source chooser. It logs a tap event under the dialog's
 * tag, then closes the dialog with result 2 or 9, depending on session flags.
 */
package com.elnerio.android.lib.creditcard;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.support.Analytics;

final class AddNewFundSourceClickListener implements OnClickListener {

	final SelectPaymentMethodDialog	dialog;

	AddNewFundSourceClickListener(SelectPaymentMethodDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		Analytics.trackEvent(dialog.getDialogTag(), "btn_Add_New_FS");

		// The result is 2 only when PayPal is not accepted and no payment callback is set; if
		// either condition fails, the result is 9.
		if (!PaymentSession.getInstance().getBoolean("IS_PAYPAL_ACCEPTED") && (PaymentSession.getInstance().getPaymentCallback() == null)) {
			this.dialog.dismissWithResult(2);
		} else {
			this.dialog.dismissWithResult(9);
		}
	}
}
