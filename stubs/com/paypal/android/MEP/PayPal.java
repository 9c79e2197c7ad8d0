// Stand-in for the PayPal Mobile Payments Library (com.paypal.android.MEP.PayPal).
// A billing stand-in: nothing is ever paid. The preapproval screen it hands out
// (PreapprovalActivity) comes back cancelled.
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PayPal {

	public static final int ENV_SANDBOX = 0;
	public static final int ENV_LIVE = 1;

	private static PayPal instance;

	private final float density;
	private String language;
	private String preapprovalKey;

	private PayPal(float density) {
		this.density = density;
	}

	public static PayPal getInstance() {
		return instance;
	}

	public static PayPal initWithAppID(Context context, String appId, int environment) {
		Log.i("PayPal", "initialised for " + appId + (environment == ENV_SANDBOX ? " (sandbox)" : " (live)"));
		instance = new PayPal(context.getResources().getDisplayMetrics().density);
		return instance;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setPreapprovalKey(String preapprovalKey) {
		this.preapprovalKey = preapprovalKey;
	}

	public Intent preapprove(PayPalPreapproval preapproval, Context context) {
		Intent intent = new Intent(context, PreapprovalActivity.class);
		intent.putExtra(PreapprovalActivity.EXTRA_KEY, preapprovalKey);
		intent.putExtra(PreapprovalActivity.EXTRA_MERCHANT, preapproval.merchantName);
		intent.putExtra(PreapprovalActivity.EXTRA_CURRENCY, preapproval.currencyType);
		intent.putExtra(PreapprovalActivity.EXTRA_LANGUAGE, language);
		return intent;
	}

	public float getDensity() {
		return density;
	}
}
