/*
 * Sends the forgotten-pattern request off the main thread for a PatternCheckDialog and shows a
 * connecting message while it runs. Success and failure both record the same analytics event and
 * close the dialog with result 2. Only success also clears the two PIN flags in PaymentSession.
 */
package com.elnerio.android.lib.creditcard;

import android.content.Context;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.RememberUserRequest;
import com.elnerio.android.lib.support.Analytics;
import com.elnerio.android.lib.support.AsyncCall;
import com.elnerio.android.lib.support.CheckoutException;

/**
 * Task for forgot pattern inquiry.
 */
final class ForgotPatternTask extends AsyncCall {

    final PatternCheckDialog dialog;
    Context context;
    boolean hasPin;

    protected ForgotPatternTask(PatternCheckDialog patterncheckdialog, Context context1) {
        super(context1, com.elnerio.android.lib.support.ResourceUtil.getString(R.string.connecting));
        dialog = patterncheckdialog;
        context = context1;
        hasPin = false;
    }

    @Override
    protected final Object runInBackground(Object[] aobj) throws CheckoutException {

        // When hasPin is false, as the constructor sets it, a RememberUserRequest is encrypted and
        // sent. When it is true, nothing is sent and the result is null.
        if (hasPin) {
            return null;
        } else {
            return new RememberUserRequest(context, hasPin).encryptAndSend();
        }
    }

    @Override
    protected final void onError() {
        Analytics.trackEvent(dialog.getDialogTag(), "btn_Forgot_Pattern");
        dialog.dismissWithResult(2);
    }

    @Override
    protected final void onSuccess(Object obj) {
        Analytics.trackEvent(dialog.getDialogTag(), "btn_Forgot_Pattern");
        // Only when no PIN is kept are both session flags set to false, so the session records the
        // PIN as neither required nor set.
        if (!hasPin) {
            PaymentSession.getInstance().putValue("IS_PIN_REQUIRED", false);
            PaymentSession.getInstance().putValue("IS_PIN_SET", false);
        }

        dialog.dismissWithResult(2);
    }
}
