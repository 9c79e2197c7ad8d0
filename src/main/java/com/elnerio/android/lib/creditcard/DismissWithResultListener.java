/*
 * Dismiss listener installed by BaseFlowDialog.dismissWithResult. After the dialog has closed, it
 * asks ActivityTracker to show the stored state, passing false as the second argument.
 */
package com.elnerio.android.lib.creditcard;

import android.content.DialogInterface;

import com.elnerio.android.lib.support.ActivityTracker;

final class DismissWithResultListener implements DialogInterface.OnDismissListener {

    final BaseFlowDialog dialog;
    final int key;

    DismissWithResultListener(BaseFlowDialog dialog, int key) {
        this.dialog = dialog;
        this.key = key;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        ActivityTracker.getInstance().showState(key, false);
    }
}
