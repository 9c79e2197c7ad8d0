/*
 * Sends the pin request built by the dialog in the background once both drawings match. Before the
 * call it marks the pattern correct. On success it records in the payment session that a pin is
 * set, schedules the pattern reset and shows the saved overlay through DelayTask. On failure it
 * shows the default error through the activity tracker.
 */
package com.elnerio.android.lib.creditcard;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.view.pattern.PatternStatus;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.AsyncCall;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.ResourceUtil;

final class SavePinTask extends AsyncCall {
    final PatternCreateDialog owner;

    protected SavePinTask(PatternCreateDialog owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected final Object runInBackground(Object[] params)
            throws CheckoutException {
        // Only the first request in the array is sent; the dialog passes exactly one.
        BaseRequest request = ((BaseRequest[]) params)[0];

        Void result = (Void) request.execute();
        return result;
    }

    @Override
    protected final void onError() {
        ActivityTracker.getInstance().showError(
                ResourceUtil.getString(R.string.error_default_message));
    }

    @Override
    protected final void onSuccess(Object result) {
        (PaymentSession.getInstance()).putValue("IS_PIN_SET", Boolean.valueOf(true));
        PatternCreateDialog.scheduleReset(owner, owner.patternView);
        new DelayTask(owner, owner.savedLayout).execute();
    }

    @Override
    protected final void onPreExecute() {
        // Marks the drawing correct before the request is sent; the reset scheduled in
        // onPatternDetected later clears it.
        owner.patternView.setStatus(PatternStatus.Correct);
        super.onPreExecute();
    }
}
