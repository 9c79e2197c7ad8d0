/*
 * A tap disables the tapped view and shows a fixed consent page in a WebPageDialog, and
 * KlarnaTermsDismissListener re-enables the view on dismiss.
 */
package com.elnerio.android.lib.creditcard;

import android.text.style.ClickableSpan;
import android.view.View;

/**
* Opens Klarna consent in a {@link WebPageDialog dialog}.
*/
final class KlarnaConsentSpan extends ClickableSpan {
    final KlarnaDialog dialog;

    KlarnaConsentSpan(KlarnaDialog klarnadialog) {
        super();
        dialog = klarnadialog;
    }

    @Override
    public final void onClick(View view) {
        // Keeps further taps from opening a second page while one is showing.
        view.setClickable(false);
        WebPageDialog webpagedialog = new WebPageDialog("https://online.klarna.com/consent_de.yaws");
        webpagedialog.setOnDismissListener(new KlarnaTermsDismissListener(this, view));
        webpagedialog.show();
    }
}
