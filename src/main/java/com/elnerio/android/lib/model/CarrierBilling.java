/*
 * Parses a carrier billing fund source from a JSON object. The base class reads the fund source id
 * first, then each optional SMS number, keyword, amount, currency and billing type field is copied
 * only when present and non-null, and a fixed drawable is loaded as the logo. The display name
 * comes from the session's mobile operator value. The source reports an empty description and no
 * icon resources.
 */
package com.elnerio.android.lib.model;

import android.graphics.Bitmap;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.payment.CarrierBillingType;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CarrierBilling - holds carrier billing info
 */
public final class CarrierBilling extends FundSource
{
    /**
     * Stays 0.0 when the JSON has no amount; PosInfo formats this value and parses it back as the
     * session pay amount.
     */
    private double amount;
    private String smsNumber;
	private String keyword;
	private String currency;
	private Bitmap logo;
    private CarrierBillingType type;

    @Override
	public final String getName()
	{
		return PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME");
	}

    /**
     * Parses json and sets parameters
     */
    @Override
	public final void loadJson(JSONObject json) throws CheckoutException
    {
    	// Runs first, so the id is set before any field below is read; a parse failure there
    	// already arrives as a CheckoutException.
    	super.loadJson(json);

		try
		{
			if (!json.isNull("carrierBillingSmsNumber"))
				this.smsNumber = json.getString("carrierBillingSmsNumber");

			if (!json.isNull("carrierBillingKeyWord"))
				this.keyword = json.getString("carrierBillingKeyWord");

			if (!json.isNull("carrierBillingAmount"))
                this.amount = json.getDouble("carrierBillingAmount");

    		if (!json.isNull("carrierBillingCurrency"))
    			this.currency = json.getString("carrierBillingCurrency");

			// The type string must equal a CarrierBillingType constant name exactly.
			if (!json.isNull("carrierBillingType"))
                this.type = CarrierBillingType.valueOf(json.getString("carrierBillingType"));

			String operator = PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME");
			operator = operator.substring( 0, 1 ).toUpperCase() + operator.substring(1);

			this.logo = ResourceUtil.getDrawable(R.drawable.cards_carrier_billing);
		}
		catch (JSONException e)
		{
			throw new CheckoutException(e.getMessage());
		}
    }

    /* internal methods */

	@Override
	public final String getDescription()
	{
		return "";
	}

	@Override
	public final int getSmallIconRes()
	{
		// Returns -1 for no icon resource, where some other fund sources return 0.
		return -1;
	}

    @Override
	public final int getLargeIconRes()
	{
    	return -1;
	}

    /* getters */

	public final double getAmount()
	{
		return amount;
	}

	public final String getSmsNumber()
	{
		return this.smsNumber;
	}

	public final String getKeyword()
	{
		return keyword;
	}

	public final Bitmap getLogo()
	{
		return this.logo;
	}

	public final String getCurrency()
	{
		return currency;
	}
}
