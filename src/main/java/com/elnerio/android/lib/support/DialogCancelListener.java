/*
 * Forwards cancellation of a dialog to its owning PayPalTask by calling cancel(true), and
 * PayPalTask installs it on its cancelable progress dialog.
 */
package com.elnerio.android.lib.support;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final PayPalTask owner;

    DialogCancelListener( PayPalTask owner )
    {
        this.owner = owner;
    }

    @Override
    public final void onCancel( DialogInterface dialog )
    {
        owner.cancel( true );
    }

}
