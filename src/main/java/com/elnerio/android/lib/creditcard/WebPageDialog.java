package com.elnerio.android.lib.creditcard;

import android.app.Dialog;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.DensityUtils;

/**
 * Shows a web page (Klarna's terms or consent) over the current activity. Links open inside the
 * dialog; Back closes it.
 */
final class WebPageDialog extends Dialog {

	WebPageDialog(String url) {
		super(ActivityTracker.getInstance().getCurrentActivity());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(getContext());
		// Without a client of its own, the WebView hands every link to the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		setContentView(webView, new LinearLayout.LayoutParams(DensityUtils.dpToPx(295), DensityUtils.dpToPx(420)));
	}
}
