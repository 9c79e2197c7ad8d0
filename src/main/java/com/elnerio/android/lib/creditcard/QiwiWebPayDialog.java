/*
 * Shows a Qiwi payment page in a WebView inside the flow dialog, with a close button below it. The
 * constructor turns the given address into its iframe form and loads it, so createContentView must
 * already have created webView. QiwiChromeClient writes load progress into progressDialog.
 * PaymentWebViewClient receives this dialog and the current activity as the page's WebViewClient,
 * and PendingPaymentClickListener handles the close button.
 */
package com.elnerio.android.lib.creditcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.ActivityTracker;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.ResourceUtil;
import com.elnerio.android.lib.drawable.DividerView;
import com.elnerio.android.lib.drawable.GradientButtonDrawable;

public final class QiwiWebPayDialog extends BaseFlowDialog {
	private WebView webView;
	/**
	 * Package-private so QiwiChromeClient can update it. It is created in createContentView with
	 * the processing text as its message.
	 */
	ProgressDialog progressDialog;

	public QiwiWebPayDialog(String url) {
		super(ActivityTracker.getInstance().getCurrentActivity());

		// String.replace swaps every occurrence, e.g. ".../external/pay" becomes ".../iframe/pay";
		// an address without the word loads unchanged.
		String postUrl = url.replace("external", "iframe");
		
        webView.loadUrl(postUrl);
	}

	@Override
	protected final String getDialogTag() {
		return "QiwiWebPayDialog";
	}
	
	@Override
    protected final View createContentView() {
		final LinearLayout vMain = new LinearLayout(getContext());
		vMain.setOrientation(LinearLayout.VERTICAL);
		vMain.setBackgroundColor(0xffeeeeee);
		vMain.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		
		int padding = DensityUtils.dpToPx(10);
		
		// The header is added inside vContent rather than vMain, so it shares the 10 dp side
		// padding with the WebView.
		DialogHeaderView headerView = new DialogHeaderView(getContext());
		
		LinearLayout vContent = new LinearLayout(getContext());
		vContent.setOrientation(LinearLayout.VERTICAL);
		vContent.setPadding(padding, 0, padding, 0);
		vMain.addView(vContent, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		vContent.addView(headerView);
		
		DividerView dividerView = new DividerView(getContext(), true);
		vContent.addView(dividerView);
		
		webView = new WebView(getContext());
	    // The current activity is cast to Activity for PaymentWebViewClient, so it must be one.
	    final Activity activity = (Activity) ActivityTracker.getInstance().getCurrentActivity();
	    // Android accepts requestFeature only before the window's content is set, so this works
	    // only if createContentView runs before that point.
	    getWindow().requestFeature(Window.FEATURE_PROGRESS);
	    // Page scripts may run, zoom controls are built in, and scrollbars stay visible instead of
	    // fading.
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setBuiltInZoomControls(true);
	    webView.setScrollbarFadingEnabled(false);
	    
	    progressDialog = new ProgressDialog(getContext());
	    progressDialog.setMessage(ResourceUtil.getString(R.string.processing));
		webView.setWebChromeClient(new QiwiChromeClient(this));
	    
	    webView.setWebViewClient(new PaymentWebViewClient(this, activity));
	    
		vContent.addView(
				webView, new LayoutParams(LayoutParams.FILL_PARENT, DensityUtils.dpToPx(360), 1));
		
		Button closeButton = new Button(getContext());
		closeButton.setText(ResourceUtil.getString(R.string.close));
		closeButton.setBackgroundDrawable(new GradientButtonDrawable());
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		closeButton.setTextColor(0xFFFFFFFF);
		closeButton.setTypeface(Typeface.DEFAULT_BOLD);
		closeButton.setGravity(Gravity.CENTER);
		// Closing is handed to PendingPaymentClickListener with this dialog.
		closeButton.setOnClickListener(new PendingPaymentClickListener(this));
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		int margin = DensityUtils.dpToPx(5);
		params.setMargins(margin, margin, margin, 0);
		
		vContent.addView(closeButton, params);
		
		FooterView footerView = new FooterView(getContext(), false);
		vContent.addView(footerView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		return vMain;
    }
}
