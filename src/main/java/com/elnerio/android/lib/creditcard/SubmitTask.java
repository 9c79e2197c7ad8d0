/*
 * Runs one prepared BaseRequest for PayDialog off the main thread and turns its outcome into a
 * dialog result. onPreExecute disables the pay button, and onSuccess and onError both enable it
 * again, so it can't be pressed while a request is running. A successful ContactInfo is stored in
 * PaymentSession, and the dialog closes with 5 when a PIN is required, else 4. On error the
 * message is shown, with Klarna exception prefixes stripped first.
 */
package com.elnerio.android.lib.creditcard;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.AsyncCall;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.ResourceUtil;

final class SubmitTask extends AsyncCall {
	
	final PayDialog payDialog;
	
	protected SubmitTask(PayDialog payDialog, Context context) {
		// The connecting text is passed to AsyncCall along with the context.
		super(context, ResourceUtil.getString(R.string.connecting));
        this.payDialog = payDialog;
	}

	@Override
    protected final Object runInBackground(Object[] params) throws CheckoutException {
    	// Only the first array element is executed, and its result must be a ContactInfo or the
    	// cast fails.
    	ContactInfo contact = (ContactInfo) ((BaseRequest[])params)[0].execute();
    	return contact;
    }

	@Override
	protected final void onError() {
		String error = exception.getMessage();
		Log.d(PayDialog.TAG, error);
		payDialog.payButton.setEnabled(true);
		// Strips the text up to the third colon and the character after it. For example,
		// "com.klarna.api.KlarnaException: a: b: Card declined" keeps "Card declined". If the
		// message is too short to cut, the exception is swallowed and the full message is shown.
		if (error.startsWith("com.klarna.api.KlarnaException")) {
			try {
				int indexOf1 = error.indexOf(':');
				int indexOf2 = error.indexOf(':', indexOf1 + 1);
				int indexOf3 = error.indexOf(':', indexOf2 + 1);
				if (indexOf2 != -1)
					error = error.substring(indexOf3 + 2);
			} catch (IndexOutOfBoundsException e) {
			}
		}
    	ActivityTracker.getInstance().showError(error);
    }

	@Override
    protected final void onSuccess(Object result) {
        ContactInfo contact = (ContactInfo) result;
		payDialog.payButton.setEnabled(true);
		PaymentSession.getInstance().setContactInfo(contact);
		// The PIN flag chooses the result code: 5 when a PIN is still required, 4 otherwise.
		if (PaymentSession.getInstance().getBoolean("IS_PIN_REQUIRED")) {
			payDialog.dismissWithResult(5);
		} else {
			payDialog.dismissWithResult(4);
		}
    }

	@Override
	protected final void onPreExecute() {
		// The button is disabled before the base class runs its own pre-execute step.
		payDialog.payButton.setEnabled(false);
		super.onPreExecute();
	}
}
