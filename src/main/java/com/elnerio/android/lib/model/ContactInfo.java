package com.elnerio.android.lib.model;

/**
 * Holds payer contact info data
 */
public final class ContactInfo
{
	/**
	 * Plain holder with no validation. Every field stays null until set.
	 */
	private String name;
	private String email;
	private String phone;

	/**
	 * Gets the name
	 *
	 * @return the name
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Sets the name
	 *
	 * @param name the new name
	 */
	public final void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the email
	 *
	 * @return the email
	 */
	public final String getEmail()
	{
		return email;
	}

	/**
	 * Sets the email
	 *
	 * @param email the new email
	 */
	public final void setEmail(String email)
	{
		this.email = email;
	}

	/**
	 * Gets the phone
	 *
	 * @return the phone
	 */
	public final String getPhone()
	{
		return phone;
	}

	/**
	 * Sets the phone
	 *
	 * @param phone the new phone
	 */
	public final void setPhone(String phone)
	{
		this.phone = phone;
	}
}
