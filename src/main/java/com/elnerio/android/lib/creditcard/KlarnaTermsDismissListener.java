package com.elnerio.android.lib.creditcard;

import android.content.DialogInterface;
import android.text.style.ClickableSpan;
import android.view.View;

/**
* Makes the clicked view clickable again after the terms or consent dialog is closed.
*/
final class KlarnaTermsDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Holds the span but only the view is used, to restore clickability.
     */
    final ClickableSpan span;
    final View view;

    KlarnaTermsDismissListener(ClickableSpan klarnatermsspan, View view1) {
        super();
        span = klarnatermsspan;
        view = view1;
    }

    @Override
    public final void onDismiss(DialogInterface dialoginterface) {
        // Runs however the dialog closes, so the link never stays disabled after the dialog is
        // gone.
        view.setClickable(true);
    }
}
