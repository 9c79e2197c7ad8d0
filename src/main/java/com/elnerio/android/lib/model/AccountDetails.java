package com.elnerio.android.lib.model;

import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds details that can be achieved from the account details
 */
public final class AccountDetails
{
	private String accountType;

	/**
	 * Gets account type
	 *
	 * @return the account type
	 */
	public final String getAccountType()
	{
		return this.accountType;
	}

	/**
	 * Converts json object to AccountDetails object
	 *
	 * @param json the json
	 * @throws CheckoutException
	 */
	public final void loadJson(JSONObject json) throws CheckoutException
	{
		try
		{
			// Keys are read from the object JsonUtil.unwrap returns, not from the argument as
			// given.
			json = JsonUtil.unwrap(json);

			// A missing or JSON-null accountType leaves the previous value unchanged.
			if (!json.isNull("accountType"))
				this.accountType = json.getString("accountType");
		}
		catch (JSONException e)
		{
			throw new CheckoutException(e.getMessage());
		}
	}
}
