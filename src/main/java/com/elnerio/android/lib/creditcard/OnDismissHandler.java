/*
 * Dismiss listener that calls the activity tracker's endFlow; the dialog installs it from its
 * Finish click handler just before dismissing.
 */
package com.elnerio.android.lib.creditcard;

import android.content.DialogInterface;

import com.elnerio.android.lib.support.ActivityTracker;

/**
 * Ends the checkout once Finish has closed the dialog.
 */
final class OnDismissHandler
    implements android.content.DialogInterface.OnDismissListener
{

    final PatternCreateDialog owner;

    OnDismissHandler(PatternCreateDialog dialog)
    {
        super();
        owner = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogs)
    {
        ActivityTracker.getInstance().endFlow();
    }
}
