/*
 * Builds the point-of-sale setup from a JSON response. loadJson reads the ids and name, registers
 * approved fund sources with the shared PaymentSession, and fills two lists: options, the entries
 * the payment type list shows, and acceptedCardTypes, the card types named in a comma-separated
 * field. It also writes flags, and optionally the pay amount and currency, into the session, then
 * loads the logo through ImageCache. Neither list is cleared, so a second call appends duplicate
 * entries.
 */
package com.elnerio.android.lib.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.CheckoutException;
import com.elnerio.android.lib.support.Formats;
import com.elnerio.android.lib.support.ImageCache;
import com.elnerio.android.lib.support.JsonUtil;
import com.elnerio.android.lib.support.ResourceUtil;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PosInfo - keeps Point Of Sale info
 */
public final class PosInfo
{
	private int programId;
	private int posId;
	private String name;
	private List acceptedCardTypes;
	private ArrayList options;
	private String posFundTarget;
	private Bitmap logo;

	/**
	 * Used only for the logo load at the end of loadJson.
	 */
	private Context context;

	/**
	 * Stays 0 when the JSON has no logoTimestamp, and is passed to ImageCache together with the
	 * logo key.
	 */
	private long logoTimestamp;

	/**
	 * Gets the point of sale id.
	 *
	 * @return a constant holding the POS id
	 */
	public final int getPosId()
	{
		return posId;
	}

	public PosInfo(Context context)
	{
		this.context = context;
		options = new ArrayList();
		acceptedCardTypes = new ArrayList();
	}

	public final void loadJson(JSONObject content) throws CheckoutException
	{
		// Read before parsing; an empty operator name skips the whole carrier billing block below.
		String mobileOperatorName = PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME");

		try
		{
			final JSONObject json = JsonUtil.unwrap(content);

			if (!json.isNull("programId"))
				this.programId = json.getInt("programId");

			if (!json.isNull("posId"))
				this.posId = json.getInt("posId");

			if (!json.isNull("appName"))
				this.name  = json.getString("appName");

			// The point of sale may turn on the card scanner of the add card dialog.
			if (!json.isNull("ixrerex"))
				PaymentSession.getInstance().putValue("IXREREX", Boolean.valueOf(json.getBoolean("ixrerex")));

			// The nested object becomes an approved fund source in the session, and its entry is
			// inserted at index 0 so it stays ahead of every entry appended later.
			if (!json.isNull("klarna"))
            {
                Klarna klarna = new Klarna();
				klarna.loadJson((JSONObject)json.get("klarna"));
				klarna.setStatus(FundSourceStatus.APPROVED);

				PaymentSession.getInstance().setFundSource(klarna);

				options.add(0, new ListEntry(R.drawable.klarna_logo, ResourceUtil.getString(R.string.klarna_product_name), 10));
            }

			if (!json.isNull("acceptablePOSFundTypes"))
			{
				String fundSources = json.getString("acceptablePOSFundTypes");

				ListEntry listEntry;
				CardType cardType;
	            // This entry is added whenever the field exists, even if no token names a card
	            // type.
	            options.add(new ListEntry(R.drawable.creditcard_logo, ResourceUtil.getString(R.string.add_credit_card), 2));

				// Tokens are split on commas with no trimming. For example, "VISA,PayPal" adds
				// VISA to acceptedCardTypes and one options entry, while "VISA, PayPal" adds VISA
				// and then null, because " PayPal" matches no name.
				StringTokenizer parser = new StringTokenizer(fundSources, ",");
				while (parser.hasMoreTokens())
				{
					String fundSource = parser.nextToken();
					listEntry = null;

					if (fundSource.equals("PayPal"))
					{
						listEntry = new ListEntry(R.drawable.paypal, fundSource, 0);
						PaymentSession.getInstance().putValue("IS_PAYPAL_ACCEPTED", Boolean.valueOf(true));
                	}
					else if (fundSource.equals("Qiwi"))
					{
						listEntry = new ListEntry(R.drawable.qiwi_logo_s, fundSource, 12);
						PaymentSession.getInstance().putValue("IS_QIWI_ACCEPTED", Boolean.valueOf(true));
	                }
					else
					{
						// any other token names a credit card type; unknown ones are added as null
						if ( fundSource.equals( CardType.AmericanExpress.name() ))
						{
							cardType = CardType.AmericanExpress;
						}
						else if ( fundSource.equals( CardType.Diners.name() ))
						{
							cardType = CardType.Diners;
						}
						else if ( fundSource.equals( CardType.Discover.name() ))
						{
							cardType = CardType.Discover;
						}
						else if ( fundSource.equals( CardType.JCB.name() ))
						{
							cardType = CardType.JCB;
						}
						else if ( fundSource.equals( CardType.MasterCard.name() ) ||  fundSource.equals("LeumiMasterCard") )
						{
							// Two token names map to MasterCard, so the list can hold the same
							// type twice.
							cardType = CardType.MasterCard;
						}
						else if ( fundSource.equals( CardType.VISA.name() ) || fundSource.equals("LeumiVisa") )
						{
							cardType = CardType.VISA;
						}
						else if ( fundSource.equals( CardType.Other.name() ) )
						{
							cardType = CardType.Other;
						}
						else
						{
							cardType = null;
						}
						
						acceptedCardTypes.add(cardType);
                	}           
					
					if (listEntry != null) options.add(listEntry);
				}
			}

			// Needs both the nested object and a non-empty operator name, which also labels the
			// options entry added at the end of this block.
			if (!json.isNull("carrierBilling") && !Formats.isEmpty(mobileOperatorName))
			{
    			CarrierBilling carrierBilling = new CarrierBilling();
				carrierBilling.loadJson((JSONObject)json.get("carrierBilling"));
				carrierBilling.setStatus(FundSourceStatus.APPROVED);

				PaymentSession.getInstance().setFundSource(carrierBilling);
    			if (PaymentSession.getInstance().getBoolean("SET_PRICE_BY_CARRIER_BILLING"))
    			{
    				// The amount goes through Formats.formatAmount and is parsed back with the
    				// default-locale NumberFormat, so the stored pay amount is whatever that text
    				// parses to, or 0.0 if parsing fails.
    				final String amount = Formats.formatAmount(carrierBilling.getAmount());
    				double payAmount = 0.0d;
        			try
        			{
        				payAmount = NumberFormat.getInstance(Locale.getDefault()).parse(amount).doubleValue();
        			}
        			catch (ParseException e)
        			{
        				// keeps 0.0 when the amount can't be parsed
        			}

        			PaymentSession.getInstance().putValue("PAY_AMOUNT", Double.valueOf(payAmount));
    				// Stored even when null, if the carrier billing JSON had no currency.
    				PaymentSession.getInstance().putValue("CURRENCY_CODE", carrierBilling.getCurrency());
    			}

				options.add(new ListEntry(R.drawable.sms, mobileOperatorName, 1));
			}

			if (!json.isNull("posFundTarget"))
				this.posFundTarget = json.getString("posFundTarget");

			if (!json.isNull("logoTimestamp"))
    			this.logoTimestamp = json.getLong("logoTimestamp");

    		// Runs even without a posId field, in which case the query carries posId=0.
    		this.logo = ImageCache.loadImage(this.context, "posSmallLogo", this.logoTimestamp, "?cmd=getPosSmallLogo&context=POS&posId=" + this.posId);
		}
		catch (JSONException e)
		{
			throw new CheckoutException(e.getMessage());
		}
	}

	/**
	 * Gets the POS name.
	 *
	 * @return the name
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Gets the accepted card types.
	 *
	 * @return a list of accepted card types
	 */
	public final List getAcceptedCardTypes()
	{
		// Returns the field itself, which can contain null for unrecognized tokens as well as
		// repeated types.
		return acceptedCardTypes;
	}

	/**
	 * Gets the POS fund target.
	 *
	 * @return the POS fund target
	 */
	public final String getPosFundTarget()
	{
		return posFundTarget;
	}

	/**
	 * Gets the POS logo.
	 *
	 * @return a bitmap contains the POS logo
	 */
	public final Bitmap getLogo()
	{
		return this.logo;
	}

	/**
	 * Returns the field itself, so any change a caller makes also changes this object's options.
	 */
	public final ArrayList getPaymentTypes()
	{
		return options;
	}
}
