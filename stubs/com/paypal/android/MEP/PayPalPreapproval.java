// Stand-in for the PayPal Mobile Payments Library's preapproval details
// (com.paypal.android.MEP.PayPalPreapproval).
package com.paypal.android.MEP;

public class PayPalPreapproval {

	String currencyType;
	String merchantName;

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
}
