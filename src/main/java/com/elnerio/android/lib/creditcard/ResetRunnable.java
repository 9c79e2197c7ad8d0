/*
 * Runnable posted on the pattern view by the dialog's scheduleReset; running it calls the view's
 * reset.
 */
package com.elnerio.android.lib.creditcard;

final class ResetRunnable implements Runnable
{
    final PatternCreateDialog owner;

    ResetRunnable(PatternCreateDialog dialog)
    {
        super();
        owner = dialog;
    }

    @Override
    public final void run()
    {
        owner.patternView.reset();
    }
}
