/*
 * Handles QiwiDialog's next button. It checks the phone number and stores the phone and email as
 * request attributes. It then stores a new Qiwi source with that phone as SELECTED_FUND_SOURCE and
 * closes with result 1.
 */
package com.elnerio.android.lib.creditcard;

import android.text.Editable;
import android.view.View;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.Qiwi;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.PhoneValidator;
import com.elnerio.android.lib.support.ResourceUtil;

final class QiwiClickListener implements View.OnClickListener {
	
	final QiwiDialog dialog;
	
	QiwiClickListener(QiwiDialog qiwiDialog) {
        this.dialog = qiwiDialog;
	}

	@Override
	public final void onClick(View v) {
		Editable phoneNumber = dialog.phoneField.getText();
		// An empty field shows the Qiwi instructions, and a number PhoneValidator rejects shows
		// the invalid-number error. In both cases the dialog stays open and nothing is stored.
		if (phoneNumber.length() == 0) {
			ActivityTracker.getInstance().showError(
					ResourceUtil.getString(R.string.qiwi_instructions));
			return;
		} else {
			PhoneValidator validator = new PhoneValidator();
			if (!validator.matches(phoneNumber.toString())) {
				ActivityTracker.getInstance().showError(ResourceUtil.getString(R.string.invalid_phone_number));
				return;
			}
		}
		
		// QiwiDialog reads these attributes back to prefill its fields the next time it opens.
		PaymentSession.getInstance().getRequestParams().setAttribute("phoneNumber", phoneNumber.toString());

		Editable email = dialog.emailField.getText();
		// The email is not checked; it is stored even when empty.
		PaymentSession.getInstance().getRequestParams().setAttribute("email", email.toString());
		
		Qiwi qiwi = new Qiwi();
		qiwi.setCellphoneNumber(phoneNumber.toString());
		
		PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", qiwi);

		dialog.dismissWithResult(1);
	}

}
