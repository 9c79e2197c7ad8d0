/*
 * Dismiss listener behind the back key in BaseFlowDialog, which installs it only when the
 * tracker's state stack holds more than one entry.
 */
package com.elnerio.android.lib.creditcard;

import android.content.DialogInterface;

import com.elnerio.android.lib.support.ActivityTracker;

final class PopStackDismissListener implements DialogInterface.OnDismissListener {

    final BaseFlowDialog dialog;

    PopStackDismissListener(BaseFlowDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The first pop drops the top entry and the second yields the state to return to; the
        // second argument to showState is true only when the current state is 1.
        ActivityTracker.getInstance().getStateStack().pop();
        int sampleState = ActivityTracker.getInstance().getStateStack().pop();
        int currentSampleState = ActivityTracker.getInstance().getState();
        ActivityTracker.getInstance().showState(sampleState, currentSampleState == 1);
    }
}
