/*
 * When the dialog it is attached to is dismissed, clears the activity held by ActivityTracker and
 * then finishes the given checkout activity.
 */
package com.elnerio.android.lib;

import android.content.DialogInterface;

import com.elnerio.android.lib.support.ActivityTracker;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final CheckoutActivity activity;
    
    FinishOnDismissListener(CheckoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ActivityTracker.getInstance().clearActivity();
        activity.finish();
    }
}
