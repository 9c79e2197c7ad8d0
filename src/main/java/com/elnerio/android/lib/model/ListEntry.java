package com.elnerio.android.lib.model;

/**
 * One row of the payment type list: an icon, a name and the id the flow moves on with.
 */
public final class ListEntry
{
	private final int icon;
	private final String name;
	private final int id;

	public ListEntry(int icon, String name, int id)
	{
		this.icon = icon;
		this.name = name;
		this.id = id;
	}

	public final int getIcon()
	{
		return icon;
	}

	public final String getName()
	{
		return name;
	}

	public final int getId()
	{
		return id;
	}
}
