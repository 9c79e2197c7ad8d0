package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PayPal keeps PayPal account details
 */
public final class PayPal extends FundSource
{
	private String accountEmail;
	private String preapprovalKey;

	/**
	 * Gets the fund source name
	 *
	 * @return the name
	 */
	@Override
	public final String getName()
	{
		return "PayPal";
	}

	/**
	 * Sets the preapproval key
	 *
	 * @param preapprovalKey the new preapproval key
	 */
	public final void setPreapprovalKey(String preapprovalKey)
	{
		this.preapprovalKey = preapprovalKey;
	}

	/**
	 * Parses json and sets parameters
	 *
	 * @param json the json
	 * @throws CheckoutException
	 */
	@Override
	public final void loadJson(JSONObject json) throws CheckoutException
	{
		// The base class reads fundSourceId from json before unwrapping. The fields below come
		// from the unwrapped object.
		super.loadJson(json);

		try
		{
			json = JsonUtil.unwrap(json);

			if (!json.isNull("preapprovalKey"))
				this.preapprovalKey = json.getString("preapprovalKey");

			if (!json.isNull("accountEmail"))
				this.accountEmail = json.getString("accountEmail");
		}
		catch (JSONException e)
		{
			throw new CheckoutException(e.getMessage());
		}
	}

    @Override
	public final String getDescription()
	{
    	return "";
	}

    /**
     * Sets the account email
     *
     * @param accountEmail the account email
     */
	public final void setAccountEmail(String accountEmail)
	{
		this.accountEmail = accountEmail;
	}

	@Override
	public final int getSmallIconRes()
	{
		return R.drawable.cards_paypal_s;
	}

    @Override
	public final int getLargeIconRes()
	{
    	return R.drawable.cards_paypal_l;
	}

	/* getters */

    /**
     * Gets the account email
     *
     * @return the account email
     */
	public final String getAccountEmail()
	{
		return this.accountEmail;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (!(o instanceof PayPal))
			return false;

        PayPal paypal = (PayPal)o;

        // Equal only when both preapprovalKey and fundSourceId match. A null preapprovalKey
        // matches only another null. The inherited hashCode uses fundSourceId, which agrees
        // with this equality.
        if ((paypal.preapprovalKey == null ? this.preapprovalKey == null : paypal.preapprovalKey.equals(this.preapprovalKey)) && paypal.getFundSourceId() == this.getFundSourceId())
            return true;

        return false;
	}
}
