// Stand-in for the PayPal Mobile Payments Library's preapproval screen.
// A billing stand-in answers unpaid: the screen closes at once with RESULT_CANCELED.
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class PreapprovalActivity extends Activity {

	static final String EXTRA_KEY = "preapproval_key";
	static final String EXTRA_MERCHANT = "merchant_name";
	static final String EXTRA_CURRENCY = "currency_type";
	static final String EXTRA_LANGUAGE = "language";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PayPal", "preapproval " + getIntent().getStringExtra(EXTRA_KEY) + " for "
				+ getIntent().getStringExtra(EXTRA_MERCHANT) + " in "
				+ getIntent().getStringExtra(EXTRA_CURRENCY) + " ("
				+ getIntent().getStringExtra(EXTRA_LANGUAGE) + ") not approved");
		setResult(RESULT_CANCELED);
		finish();
	}
}
