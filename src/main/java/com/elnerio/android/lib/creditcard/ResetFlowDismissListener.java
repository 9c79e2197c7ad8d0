/*
 * Dismiss listener that ends the whole flow through ActivityTracker once the dialog has closed;
 * BaseFlowDialog.dismissAndReset and the back key install it.
 */
package com.elnerio.android.lib.creditcard;

import android.content.DialogInterface;

import com.elnerio.android.lib.support.ActivityTracker;

final class ResetFlowDismissListener implements DialogInterface.OnDismissListener {

    final BaseFlowDialog dialog;

    ResetFlowDismissListener(BaseFlowDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        ActivityTracker.getInstance().endFlow();
    }
}
