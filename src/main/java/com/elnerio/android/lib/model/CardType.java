package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;

/**
 * Card brands, named as the server spells them. The Leumi variants show the MasterCard and VISA
 * icons.
 */
public enum CardType
{
	AmericanExpress(R.drawable.cards_americanexpress_s, R.drawable.cards_americanexpress_l),
	Diners(R.drawable.cards_diners_s, R.drawable.cards_diners_l),
	Discover(R.drawable.cards_discover_s, R.drawable.cards_discover_l),
	JCB(R.drawable.cards_jcb_s, R.drawable.cards_jcb_l),
	MasterCard(R.drawable.cards_mastercard_s, R.drawable.cards_mastercard_l),
	VISA(R.drawable.cards_visa_s, R.drawable.cards_visa_l),
	Other(R.drawable.cards_other_s, R.drawable.cards_other_l),
	LeumiMasterCard(R.drawable.cards_mastercard_s, R.drawable.cards_mastercard_l),
	LeumiVisa(R.drawable.cards_visa_s, R.drawable.cards_visa_l);

	final int smallIconRes;
	final int largeIconRes;

	CardType(int smallIconRes, int largeIconRes)
	{
		this.smallIconRes = smallIconRes;
		this.largeIconRes = largeIconRes;
	}

	/**
	 * The small icon, as shown beside the card number field.
	 */
	public final int getIconResId()
	{
		return smallIconRes;
	}
}
