package com.elnerio.android.lib.model;

import com.elnerio.android.lib.support.CheckoutException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class FundSource is an abstract class of all fund sources such as CreditCard etc... It contains a unique field of fundSourceId,
 * which represents all fund sources i.e. credit card and paypal
 */
public abstract class FundSource implements Serializable
{
	private int fundSourceId; // unique field that represents all fund sources (i.e. credit card and paypal)
	/**
	 * New fund sources start PENDING. PosInfo marks the Klarna and carrier billing sources it
	 * registers as APPROVED.
	 */
	private FundSourceStatus status = FundSourceStatus.PENDING;

	/**
	 * Gets the fund source name
	 *
	 * @return the name
	 */
	public abstract String getName();

	/**
	 * Sets the fund source id
	 *
	 * @param fundSourceId the new fund source id
	 */
	public final void setFundSourceId(int fundSourceId)
	{
		this.fundSourceId = fundSourceId;
	}

	/**
	 * Sets the status
	 *
	 * @param status the new status
	 */
	public final void setStatus(FundSourceStatus status)
	{
		this.status = status;
	}

	/**
	 * Parses json and sets fund source id
	 *
	 * @param json the json
	 * @throws CheckoutException
	 */
	public void loadJson(JSONObject json) throws CheckoutException
	{
		try
		{
			// A missing or JSON-null id leaves fundSourceId at 0.
			if (!json.isNull("fundSourceId"))
				this.fundSourceId = json.getInt("fundSourceId");
		}
		catch (JSONException e)
		{
			throw new CheckoutException(e.getMessage());
		}
	}

	/**
	 * Gets the fund source description
	 *
	 * @return the description
	 */
	public abstract String getDescription();

	/**
	 * Gets the small logo
	 *
	 * @return the small logo
	 */
	public abstract int getSmallIconRes();
	
	/**
	 * Gets the big logo
	 *
	 * @return the big logo
	 */
	public abstract int getLargeIconRes();

	/**
	 * Determines whether the specified object is equal to the current object.
	 *
	 * @param o the object to compare with the current object
	 * @return true if the specified object is equal to the current object; otherwise, false
	 */
	@Override
	public boolean equals(Object o)
	{
		// Equality here uses only fundSourceId, so sources of different subclasses with the same
		// id are equal. CreditCard, SavedCard and PayPal override this with their own fields.
		if (o instanceof FundSource)
		{
			FundSource fundSource = (FundSource)o;
			if (fundSourceId == fundSource.fundSourceId)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Consistent with equals: equal ids give equal hashes. All sources never given an id share
		// hash 0.
		return fundSourceId;
	}

	/* getters */
	public final FundSourceStatus getStatus()
	{
		return this.status;
	}

	public final int getFundSourceId()
	{
		return fundSourceId;
	}
}
