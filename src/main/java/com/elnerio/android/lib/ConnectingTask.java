/*
 * Runs a single request in the background through AsyncCall with the connecting string as its
 * message, and on success starts the flow through ActivityTracker. The mode given at construction
 * picks the error handling: mode 0 shows the exception message on the activity, and mode 1 marks
 * the session as first time, clears the stored secrets and retries once with a new mode-0 task
 * running a fresh InitializeRequest. A second failure therefore ends in the error message rather
 * than another retry.
 */
package com.elnerio.android.lib;

import android.content.Context;

import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.request.InitializeRequest;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.AsyncCall;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.CryptoUtils;
import com.elnerio.android.lib.support.ResourceUtil;

/**
 * Runs the checkout's init request in the background under a connecting message, and on success
 * starts the dialog flow.
 */
final class ConnectingTask extends AsyncCall {
    final CheckoutActivity activity;
    private Context context;
    private int mode;

    protected ConnectingTask(CheckoutActivity activity, Context context, int mode) {
        super(context, ResourceUtil.getString(R.string.connecting));
        this.activity = activity;
        this.context = context;
        this.mode = mode;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final Object runInBackground(Object[] params) throws CheckoutException {
        // Only the first request in the array is run, and its result must be a Boolean or null, or
        // the cast throws ClassCastException.
        BaseRequest[] requests = (BaseRequest[]) params;
        return (Boolean) requests[0].execute();
    }

    @Override
    protected final void onError() {
        // getBoolean reads a missing key as false; once getUdid has set FORCE_EXIT after a
        // permission failure, errors are dropped here because that error was already shown.
        if (!PaymentSession.getInstance().getBoolean("FORCE_EXIT")) {
            switch (mode) {
                case 0:
                    activity.showError(exception.getMessage());
                    break;
                case 1:
                    // Drop the stored secrets and register the device again
                    PaymentSession.getInstance().putValue("IS_FIRST_TIME", true);
                    CryptoUtils.clearSecrets(context, CryptoUtils.DEFAULT_STORE);
                    new ConnectingTask(activity, context, 0).execute(new BaseRequest[]{new InitializeRequest(context)});
                    break;
                // Any mode other than 0 or 1 ignores the error.
                default:
                    break;
            }
        }
    }
    
    @Override
    protected final void onSuccess(Object result) {
        ActivityTracker.getInstance().startFlow();
    }
}
