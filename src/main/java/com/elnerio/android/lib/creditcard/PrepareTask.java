/*
 * Gathers the contact details for a Qiwi payment on a background thread, then closes the PayDialog
 * with result 13. The phone comes from the Qiwi source's token, and a request is made only when
 * that token is empty. The request is chosen by whether the dialog's fund source is an existing
 * Qiwi source and whether a symmetric key is stored. On success the phone is handed to
 * ActivityTracker as the pending value; on failure the exception message is shown.
 */
package com.elnerio.android.lib.creditcard;

import android.content.Context;

import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.Qiwi;
import com.elnerio.android.lib.request.AddEWalletRequest;
import com.elnerio.android.lib.request.DoPayRequest;
import com.elnerio.android.lib.request.EncryptedFetchRequest;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.AsyncCall;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.Formats;

final class PrepareTask extends AsyncCall {
	
	/**
	 * The dialog that started the task. Its amount, currency, trxGuid and fundSource feed the
	 * request, and it is dismissed on success.
	 */
	final PayDialog payDialog;
	Qiwi payment;
	
	protected PrepareTask(PayDialog payDialog, Context context, Qiwi payment) {
		super(context);
        this.payDialog = payDialog;
        this.payment = payment;
	}

	@Override
	protected final Object runInBackground(Object[] params) throws CheckoutException {
		ContactInfo contInfo = new ContactInfo();
		contInfo.setPhone(payment.getToken());
		// A non-empty token is used as is, with no network call.
		if (Formats.isEmpty(contInfo.getPhone())) {
			// A Qiwi source with a positive id pays through DoPayRequest with the dialog's values.
			// Otherwise an empty stored key selects EncryptedFetchRequest and a present one
			// AddEWalletRequest.
			if (payDialog.fundSource instanceof Qiwi && payDialog.fundSource.getFundSourceId() > 0) {
				contInfo = new DoPayRequest(payDialog.getContext(), null,
					payDialog.amount, payDialog.currency, payDialog.fundSource.getFundSourceId(),
					payDialog.trxGuid)
	       			.fetchPaymentResult();
			} else {
				String key = CryptoUtils.loadValue(payDialog.getContext(), CryptoUtils.DEFAULT_STORE, "SYMMETRIC_KEY");
				if (Formats.isEmpty(key)) {
					 contInfo = new EncryptedFetchRequest(payDialog.getContext()).parseResponse();
				} else {
					contInfo = new AddEWalletRequest(payDialog.getContext())
						.fetchEWalletResult();
				}
			}
			
		}
		
		return contInfo;
	}

	@Override
    protected final void onError() {
    	ActivityTracker.getInstance().showError(exception.getMessage());
    }
    
	@Override
    protected final void onSuccess(Object result) {
        ContactInfo contInfo = (ContactInfo) result;
		// Result 13 follows the pending value, so the dialog's caller can read the phone from
		// ActivityTracker.
		ActivityTracker.getInstance().setPendingValue(contInfo.getPhone());
        
        payDialog.dismissWithResult(13);
    }
}
