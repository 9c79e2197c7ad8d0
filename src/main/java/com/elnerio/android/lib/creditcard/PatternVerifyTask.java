/*
 * Checks the drawn pattern with the server off the main thread. Success marks the pattern correct
 * and enables the pay button. Failure marks it wrong, schedules a reset, and then either shows the
 * retry overlay or, after enough failures, blocks further tries.
 */
package com.elnerio.android.lib.creditcard;

import android.content.Context;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.CheckPinCodeRequest;
import com.elnerio.android.lib.support.AsyncCall;
import com.elnerio.android.lib.support.CheckoutException;

/**
 * Task for pattern verification.
 */
final class PatternVerifyTask extends AsyncCall {
    final PatternCheckDialog dialog;

    PatternVerifyTask(PatternCheckDialog patterncheckdialog, Context context) {
        super(context);
        dialog = patterncheckdialog;
    }

    @Override
    protected final Object runInBackground(Object[] aobj) throws CheckoutException {
        return ((CheckPinCodeRequest[]) aobj)[0].checkPin();
    }

    @Override
    protected final void onError() {
        dialog.patternView.setStatus(com.elnerio.android.lib.view.pattern.PatternStatus.Wrong);
        dialog.scheduleHideRunnable(dialog.patternView);
        // attemptCount is tested before it is raised, so counts 0 to 3 give four retry overlays,
        // and the fifth failure, at count 4, blocks.
        if (dialog.attemptCount < 4) {
            dialog.errorText.setText(com.elnerio.android.lib.support.ResourceUtil.getString(R.string.incorrect_pattern_text));
            (new PatternProgressTask(dialog, dialog.incorrectLayout)).execute(new Void[0]);
        } else {
            dialog.payButton.setText(com.elnerio.android.lib.support.ResourceUtil.getString(R.string.pattern_blocked_text));
            // Id 72 sends the next tap on this button to the forgot branch of
            // PatternCheckDialog.onClick.
            dialog.payButton.setId(72);
            dialog.payButton.setEnabled(true);
            (new PatternProgressTask(dialog, dialog.blockedLayout)).execute(new Void[0]);
        }
        dialog.attemptCount = 1 + dialog.attemptCount;
    }

    @Override
    protected final void onSuccess(Object obj) {
        dialog.patternView.setStatus(com.elnerio.android.lib.view.pattern.PatternStatus.Correct);
        dialog.payButton.setEnabled(true);
    }
}
