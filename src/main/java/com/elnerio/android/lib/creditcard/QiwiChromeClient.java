/*
 * Forwards the Qiwi page's load progress, which WebView reports as 0 to 100, to the owning
 * dialog's progress dialog, skipping it when none exists.
 */
package com.elnerio.android.lib.creditcard;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class QiwiChromeClient extends WebChromeClient {
	final QiwiWebPayDialog owner;
	
	QiwiChromeClient(QiwiWebPayDialog owner) {
		this.owner = owner;
	}

	@Override
    public final void onProgressChanged(WebView view, int progress) {
        if (owner.progressDialog != null) {
            owner.progressDialog.setProgress(progress);
        }
    }
}
