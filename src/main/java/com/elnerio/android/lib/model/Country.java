package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.ResourceUtil;

/**
 * The Enum Country - represents countries list for Klarna
 */
public enum Country
{
	/** The Denmark. */
    Denmark,

    /** The Finland. */
    Finland,

    /** The Germany. */
    Germany,

    /** The Netherlands. */
    Netherlands,

    /** The Norway. */
    Norway,

    /** The Sweden. */
    Sweden;

	/**
	 * Gets the display names.
	 *
	 * @return the display names
	 */
	public static CharSequence[] getDisplayNames()
	{
		// Both arrays follow values() order, so index i in display names and in phone codes refers
		// to the same country.
		Country[] values = values();
		CharSequence[] displayNames = new CharSequence[values.length];
		for (int i = 0; i < displayNames.length; ++i)
		{
			displayNames[i] = values[i].getDisplayName();
		}
		return displayNames;
	}

	/**
	 * Gets the phone codes.
	 *
	 * @return the phone codes
	 */
	public static CharSequence[] getPhoneCodes()
	{
		Country[] values = values();
		CharSequence[] phoneCodes = new CharSequence[values.length];
		for (int i = 0; i < phoneCodes.length; ++i)
		{
			phoneCodes[i] = values[i].getPhoneCode();
		}
		return phoneCodes;
	}

	/**
	 * Gets the display name.
	 *
	 * @return the display name
	 */
	public final String getDisplayName()
    {
		int resId;
		// Every constant has a case. The default 0 is reached only if a constant is added without
		// one.
		switch (this)
        {
		case Denmark:
			resId = R.string.denmark;
			break;

		case Finland:
			resId = R.string.finland;
			break;

		case Germany:
			resId = R.string.germany;
			break;

		case Netherlands:
			resId = R.string.netherlands;
			break;

		case Norway:
			resId = R.string.norway;
			break;

		case Sweden:
			resId = R.string.sweden;
			break;

		default:
			resId = 0;
			break;
		}
		return ResourceUtil.getString(resId);
    }

    /**
	 * Gets the phone code.
	 *
	 * @return the phone code
	 */
	public final String getPhoneCode()
    {
		String string;
		// As with display names, the default null is reached only for a constant without a case.
		switch (this)
        {
		case Denmark:
			string = "+45";
			break;

		case Finland:
			string = "+358";
			break;

		case Germany:
			string = "+49";
			break;

		case Netherlands:
			string = "+31";
			break;

		case Norway:
			string = "+47";
			break;

		case Sweden:
			string = "+46";
			break;

		default:
			string = null;
			break;
		}
		return string;
    }

	/**
	 * Checks if is country group one.
	 *
	 * @return true, if is country group one
	 */
	public final boolean isCountryGroupOne()
	{
		// The two groups are complements: Germany and Netherlands form group two, and the other
		// four form group one.
		return (this != Germany && this != Netherlands);
	}

	/**
	 * Checks if is country group two.
	 *
	 * @return true, if is country group two
	 */
	public final boolean isCountryGroupTwo()
	{
		return (this == Germany || this == Netherlands);
	}
}
