package com.elnerio.android.lib.creditcard;

import android.content.DialogInterface;

import com.elnerio.android.lib.support.ActivityTracker;

/**
 * Lets the activity tracker drop its record of the dialog after Finish closes it.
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
        ActivityTracker.getInstance().dismissDialog();
    }
}
