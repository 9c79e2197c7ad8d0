package com.elnerio.android.lib.model;

import com.elnerio.android.lib.support.CheckoutException;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CreditCard - contains credit card details
 */
public class CreditCard extends FundSource implements Serializable
{
	private String cardHolderName;
	private CardType type;
	private String lastFourDigits;
	private Date validDate;

	/**
	 * Returns the enum constant name, so a type must be set or loaded before this is called.
	 */
	@Override
	public final String getName()
	{
		return this.type.name();
	}

	/**
	 * Sets the card type
	 *
	 * @param type the new card type
	 */
	public final void setType(CardType type)
	{
		this.type = type;
	}

	/**
	 * Sets the last four digits
	 *
	 * @param value the new last four digits
	 */
	public final void setLastFourDigits(String value)
	{
		this.lastFourDigits = value;
	}

	/**
	 * Sets the valid date.
	 *
	 * @param value the valid date
	 */
	public final void setValidDate(Date value)
	{
		this.validDate = value;
	}

	/* internal methods */

	/**
	 * Parses json and sets parameters.
	 */
	@Override
	public final void loadJson(JSONObject json) throws CheckoutException
	{
		super.loadJson(json);

		try
		{
			if (!json.isNull("cardHolderName"))
				this.cardHolderName = json.getString("cardHolderName");

			// validDate is read as milliseconds since the epoch.
			if (!json.isNull("validDate"))
				this.validDate = new Date(json.getLong("validDate"));

			if (!json.isNull("lastFourDigits"))
				this.lastFourDigits = json.getString("lastFourDigits");

			// subtype must match a CardType constant name exactly. Otherwise valueOf throws
			// IllegalArgumentException, which is reported as a CheckoutException.
			if (!json.isNull("subtype"))
				this.type = CardType.valueOf(json.getString("subtype"));
		}
		catch (JSONException e)
		{
			throw new CheckoutException(e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			throw new CheckoutException(e.getMessage());
		}
	}

	@Override
	public final String getDescription()
	{
		// The description is the last four digits, or null while they are unset.
		return this.lastFourDigits;
	}

	@Override
	public final int getSmallIconRes()
	{
		// Both icon getters read from type, so a type must be set first.
		return this.type.smallIconRes;
	}

	@Override
	public final int getLargeIconRes()
	{
		return this.type.largeIconRes;
	}

	/* getters */

	/**
	 * Gets last four digits
	 *
	 * @return the last four digits
	 */
	public final String getLastFourDigits()
	{
		return this.lastFourDigits;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof CreditCard))
			return false;

        CreditCard card = (CreditCard)o;

		// Cards are equal when last four digits and type match, regardless of fundSourceId. The
		// argument's lastFourDigits and type must be non-null.
		if (card.lastFourDigits.equals(lastFourDigits) && card.type.equals(type))
	         return true;

		return false;
	}

	@Override
	public int hashCode()
	{
		int result = lastFourDigits == null ? 0 : lastFourDigits.hashCode();
		return 31 * result + (type == null ? 0 : type.hashCode());
	}

	/**
	 * Gets the card type
	 *
	 * @return the card type
	 */
	public final CardType getType()
	{
		return this.type;
	}

	/**
	 * Gets the valid date
	 *
	 * @return the valid date
	 */
	public final Date getValidDate()
	{
		return this.validDate;
	}
}
