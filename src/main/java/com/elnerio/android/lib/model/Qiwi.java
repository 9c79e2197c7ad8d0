package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class Qiwi extends FundSource
{
	/**
	 * Set only through setAccountId; loadJson never reads it.
	 */
	private String accountId;

	private String cellphoneNumber;

	private String token;

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@Override
	public final String getName()
	{
		return "Qiwi";
	}

	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public final void setAccountId(String id)
	{
		this.accountId = id;
	}

	/**
	 * Load json.
	 *
	 * @param json the json
	 * @throws CheckoutException
	 */
	@Override
	public final void loadJson(JSONObject json) throws CheckoutException
	{
		// The base class reads fundSourceId from json before unwrapping. Only cellphoneNumber is
		// read from the unwrapped object.
		super.loadJson(json);

		try
		{
			json = JsonUtil.unwrap(json);

			if (!json.isNull("cellphoneNumber"))
				this.cellphoneNumber = json.getString("cellphoneNumber");
		}
		catch (JSONException e)
		{
			throw new CheckoutException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.elnerio.android.lib.model.FundSource#getDescription()
	 */
	@Override
	public final String getDescription()
	{
		return "Qiwi";
	}

	/**
	 * Sets the cellphone number.
	 *
	 * @param cellphoneNumber the new cellphone number
	 */
	public final void setCellphoneNumber(String cellphoneNumber)
	{
		this.cellphoneNumber = cellphoneNumber;
	}

	/* (non-Javadoc)
	 * @see com.elnerio.android.lib.model.FundSource#getSmallIconRes()
	 */
	@Override
	public final int getSmallIconRes()
	{
		// Unlike Klarna and carrier billing, Qiwi returns real drawable resources for both icon
		// sizes.
		return R.drawable.cards_qiwi_s;
	}

	/* (non-Javadoc)
	 * @see com.elnerio.android.lib.model.FundSource#getLargeIconRes()
	 */
	@Override
	public final int getLargeIconRes()
	{
		return R.drawable.cards_qiwi_l;
	}

	/* getters */

	/**
	 * Gets the cellphone number.
	 *
	 * @return the cellphone number
	 */
	public final String getCellphoneNumber()
	{
		return this.cellphoneNumber;
	}

	/**
	 * Gets the token.
	 *
	 * @return the token
	 */
	public final String getToken()
	{
		return this.token;
	}

	public final void clearToken()
	{
		this.token = null;
	}
}
