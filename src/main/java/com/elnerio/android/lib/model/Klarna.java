package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.CheckoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Klarna keeps klarna account details
 */
public final class Klarna extends FundSource
{
	/**
	 * Filled from the klarnaEid, klarnaCountry and klarnaPno keys in loadJson.
	 */
	private String eid;

	private String country;
	
	private String personalNumber;

	/**
	 * Gets the fund source name
	 *
	 * @return the name
	 */
	@Override
	public final String getName()
	{
		return "Klarna";
	}

	/**
	 * Sets the personal number
	 *
	 * @param personalNumber the new personal number
	 */
	public final void setPersonalNumber(String personalNumber)
	{
		this.personalNumber = personalNumber;
	}

	/**
	 * Parses json and sets new parameters
	 *
	 * @param json the json
	 * @throws CheckoutException
	 */
	@Override
	public final void loadJson(JSONObject json) throws CheckoutException
	{
		// The base class reads fundSourceId from the same object. No unwrap happens here.
		super.loadJson(json);

		try
		{
			if (!json.isNull("klarnaEid"))
				this.eid = json.getString("klarnaEid");

			if (!json.isNull("klarnaCountry"))
				this.country = json.getString("klarnaCountry");

			// A loaded personal number can later be replaced through setPersonalNumber.
			if (!json.isNull("klarnaPno"))
				this.personalNumber = json.getString("klarnaPno");
				
		}
		catch (JSONException e)
		{
			throw new CheckoutException(e.getMessage());
		}
	}

	/**
	 * Gets the description
	 *
	 * @return the description
	 */
	@Override
	public final String getDescription()
	{
		return "Klarna";
	}

	/*
	 * @see com.elnerio.android.lib.model.FundSource#getSmallIconRes()
	 */
	@Override
	public final int getSmallIconRes()
	{
		// The saved payment methods list shows this icon, as the POS option list does.
		return R.drawable.klarna_logo;
	}

	/*
	 * @see com.elnerio.android.lib.model.FundSource#getLargeIconRes()
	 */
	@Override
	public final int getLargeIconRes()
	{
		return 0;
	}

	/* getters */

	/**
	 * Gets the eid.
	 *
	 * @return the eid
	 */
	public final String getEid()
	{
		return this.eid;
	}

	/**
	 * Gets the country
	 *
	 * @return the country
	 */
	public final String getCountry()
	{
		return country;
	}

	/**
	 * Gets the personal number
	 *
	 * @return the personal number
	 */
	public final String getPersonalNumber()
	{
		return personalNumber;
	}
}
