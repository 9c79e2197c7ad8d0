/*
 * Drives the web payment page shown in QiwiWebPayDialog. Page loads show and hide a progress
 * dialog held in that dialog's progressDialog field, and a load error leaves the page. Navigation
 * to the success or failure URL prefix is intercepted before it loads, and the outcome is written
 * to PAYMENT_STATUS in the session. On success the dialog is also closed with result 4.
 */
package com.elnerio.android.lib.creditcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.UrlQuerySanitizer;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.TransactionStatus;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.Qiwi;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.ResourceUtil;

final class PaymentWebViewClient extends WebViewClient {

	final QiwiWebPayDialog	pageController;

	final Activity			activity;

	PaymentWebViewClient(QiwiWebPayDialog pageController, Activity activity) {
		this.pageController = pageController;
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		// The field is cleared after dismissal so the next page start creates a new progress
		// dialog.
		if ((this.pageController.progressDialog != null) && this.pageController.progressDialog.isShowing()) {
			this.pageController.progressDialog.dismiss();
			this.pageController.progressDialog = null;
		}
		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// A progress dialog is only created when none exists, so a redirect that starts a new page
		// while one is showing reuses it.
		if (this.pageController.progressDialog == null) {
			this.pageController.progressDialog = new ProgressDialog(this.activity);
			this.pageController.progressDialog.setMessage(ResourceUtil.getString(R.string.processing));
			this.pageController.progressDialog.show();
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if ((this.pageController.progressDialog != null) && this.pageController.progressDialog.isShowing()) {
			this.pageController.progressDialog.dismiss();
			this.pageController.progressDialog = null;
		}
		// The toast text is the fixed prefix followed by the WebView's error description.
		Toast.makeText(this.activity, "Page failed to load. " + description, Toast.LENGTH_SHORT).show();
		// After any load error the page is left through the controller's back handling.
		this.pageController.onBackPressed();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// On the success redirect, status "captured" marks the selected source approved and the
		// payment SUCCESS. Any other status, including a missing one, records PENDING. Both cases
		// close the dialog with result 4 and stop the WebView from loading the URL.
		if (url.startsWith("http://success.checkout.example")) {
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
			sanitizer.getValue("merchant_order");
			String status = sanitizer.getValue("status");
			if ("captured".equals(status)) {
				// The selected fund source stored in the session is expected to be a Qiwi at this
				// point.
				final FundSource source = (FundSource) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
				((Qiwi) source).setStatus(FundSourceStatus.APPROVED);
				PaymentSession.getInstance().putValue("PAYMENT_STATUS", TransactionStatus.SUCCESS);
			} else {
				PaymentSession.getInstance().putValue("PAYMENT_STATUS", TransactionStatus.PENDING);
			}
			this.pageController.dismissWithResult(4);
			return true;
		} else if (url.startsWith("http://failure.checkout.example")) {
			ActivityTracker.getInstance().showError("Error with Qiwi. Please try again.");
			PaymentSession.getInstance().putValue("PAYMENT_STATUS", TransactionStatus.FAILURE);
			return true;
		}
		// Any other URL is loaded by the WebView as usual.
		return false;
	}
}
