package com.elnerio.android.lib.model;

import com.elnerio.android.lib.support.Formats;

/**
 * The Class SavedCard contains fields describing saved card
 */

public final class SavedCard extends CreditCard
{
	/**
	 * The token alone identifies a saved card for equals and hashCode.
	 */
	private String token;
	private String alias;
	private String expiry;
	private String issuer;
	private String fingerprint;

	/**
	 * Sets the token.
	 *
	 * @param value the new token
	 */
	public final void setToken(String value)
	{
		this.token = value;
	}

	/**
	 * Sets the alias.
	 *
	 * @param value the new alias
	 */
	public final void setAlias(String value)
	{
		this.alias = value;
	}

	/**
	 * Sets the issuer.
	 *
	 * @param value the new issuer
	 */
	public final void setIssuer(String value)
	{
		this.issuer = value;
	}

	/**
	 * Sets the expiry.
	 *
	 * @param value the new expiry
	 */
	public final void setExpiry(String value)
	{
		this.expiry = value;
	}

	/**
	 * Determines whether the specified object is equal to the current SavedCard object.
	 *
	 * @param o the object to compare with the current SavedCard object
	 * @return true if the specified object is equal to the current SavedCard object; otherwise, false
	 */
	@Override
	public final boolean equals(Object o)
	{
		// Equality uses only the token, ignoring the last four digits and type that CreditCard
		// compares. Two cards with no token are equal to each other.
		return o instanceof SavedCard && (token == null ? ((SavedCard)o).token == null : token.equals(((SavedCard)o).token));
	}

	/**
	 * Sets the fingerprint.
	 *
	 * @param value the new fingerprint
	 */
	public final void setFingerprint(String value)
	{
		this.fingerprint = value;
	}

	/* getters */

	/**
	 * Gets the token.
	 *
	 * @return the token
	 */
	public final String getToken()
	{
		return token;
	}

	@Override
	public final int hashCode()
	{
		// An empty token hashes to 0. Equal tokens give equal hashes, matching equals.
		return Formats.isEmpty(this.token) ? 0 : this.token.hashCode();
	}

	/**
	 * Gets the alias.
	 *
	 * @return the alias
	 */
	public final String getAlias()
	{
		return this.alias;
	}

	/**
	 * Gets the issuer.
	 *
	 * @return the issuer
	 */
	public final String getIssuer()
	{
		return this.issuer;
	}

	/**
	 * Gets the expiry.
	 *
	 * @return the expiry
	 */
	public final String getExpiry()
	{
		return this.expiry;
	}

	/**
	 * Gets the fingerprint.
	 *
	 * @return the fingerprint
	 */
	public final String getFingerprint()
	{
		return this.fingerprint;
	}
}
