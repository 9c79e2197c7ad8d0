/*
 * Runs the payment request chosen by PatternCheckDialog off the main thread. The pay button is
 * disabled while the call runs and enabled again afterwards, whatever the outcome. On success the
 * ContactInfo is stored in PaymentSession, the session finishes with it, and the dialog closes
 * with result 5.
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

final class PatternPaymentTask extends AsyncCall {
    final PatternCheckDialog dialog;

    protected PatternPaymentTask(PatternCheckDialog patterncheckdialog, Context context) {
        super(context, com.elnerio.android.lib.support.ResourceUtil.getString(R.string.connecting));
        dialog = patterncheckdialog;
    }

    @Override
    protected final Object runInBackground(Object[] aobj) throws CheckoutException {
        // Only the first request in the array is run, and its result is cast to ContactInfo.
        return (ContactInfo) ((BaseRequest[]) aobj)[0].execute();
    }

    @Override
    protected final void onError() {
        dialog.payButton.setEnabled(true);
        String s = exception.getMessage();
        Log.d(PatternCheckDialog.TAG, s);
        ActivityTracker.getInstance().showError(s);
    }

    @Override
    protected final void onSuccess(Object obj) {
        ContactInfo contactinfo = (ContactInfo) obj;
        dialog.payButton.setEnabled(true);
        PaymentSession.getInstance().setContactInfo(contactinfo);
        PaymentSession.getInstance().finishWithResult(contactinfo);
        dialog.dismissWithResult(5);
    }

    @Override
    protected final void onPreExecute() {
        // Disabling the button before the progress UI starts keeps a second tap from sending
        // another payment.
        dialog.payButton.setEnabled(false);
        super.onPreExecute();
    }
}
