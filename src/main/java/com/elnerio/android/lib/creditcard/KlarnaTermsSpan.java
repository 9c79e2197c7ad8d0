/*
 * A tap disables the tapped view and opens a terms page whose address depends on the userData
 * country and eid, and KlarnaTermsDismissListener re-enables the view on dismiss.
 */
package com.elnerio.android.lib.creditcard;

import android.text.style.ClickableSpan;
import android.view.View;

import java.util.Locale;

/**
* Opens Klarna terms in a {@link WebPageDialog dialog}.
*/
final class KlarnaTermsSpan extends ClickableSpan {
    final KlarnaDialog dialog;

    KlarnaTermsSpan(KlarnaDialog klarnadialog) {
        super();
        dialog = klarnadialog;
    }

    @Override
    public final void onClick(View view) {
        view.setClickable(false);
        com.elnerio.android.lib.model.Klarna klarna = dialog.userData;
        java.util.Locale locale = java.util.Locale.US;
        String s = klarna.getCountry();
        // Country SV adds no suffix, while any other country adds an underscore and its lowercase
        // code, so DE gives _de just before .yaws.
        s = !"SV".equals(s) ? "_" + s.toLowerCase(locale) : "";
        WebPageDialog webpagedialog = new WebPageDialog((new StringBuilder("https://online.klarna.com/villkor")).append(s).append(".yaws?eid=").append(klarna.getEid()).append("&charge=0").toString());
        webpagedialog.setOnDismissListener(new KlarnaTermsDismissListener(this, view));
        webpagedialog.show();
    }
}
