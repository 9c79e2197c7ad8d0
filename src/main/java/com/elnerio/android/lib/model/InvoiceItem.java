package com.elnerio.android.lib.model;

import java.io.Serializable;

/**
 * One purchased item of a ZooZInvoice.
 */
public final class InvoiceItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String itemDescription;
	private final double itemUnitPrice;
	private final double itemQuantity;
	private final String itemGiftWrap;
	private final String itemNotes;

	public InvoiceItem(String itemDescription, double itemUnitPrice, double itemQuantity, String itemGiftWrap, String itemNotes)
	{
		this.itemDescription = itemDescription;
		this.itemUnitPrice = itemUnitPrice;
		this.itemQuantity = itemQuantity;
		this.itemGiftWrap = itemGiftWrap;
		this.itemNotes = itemNotes;
	}

	public final String getItemDescription()
	{
		return itemDescription;
	}
}
