/*
 * Lets the user leave the web payment page with the payment recorded as PENDING. It closes the
 * dialog with the same result 4 that the success redirect uses.
 */
package com.elnerio.android.lib.creditcard;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.TransactionStatus;

final class PendingPaymentClickListener implements OnClickListener {

	final QiwiWebPayDialog	controller;

	PendingPaymentClickListener(QiwiWebPayDialog controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(View v) {
		PaymentSession.getInstance().putValue("PAYMENT_STATUS", TransactionStatus.PENDING);
		controller.dismissWithResult(4);
	}
}
