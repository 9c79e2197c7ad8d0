package com.elnerio.android.lib.model;

import com.elnerio.android.lib.support.Formats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A holder for all updated invoice details
 *
 */
public class ZooZInvoice implements Serializable
{
	/**
	 * Fixed serialVersionUID keeps previously serialized invoices readable; change it only when
	 * the serialized form changes incompatibly.
	 */
	private static final long  serialVersionUID = 1551824028922805941L;

	private String invoiceNumber;
	private String invoiceAdditionalDetails;
	private List invoiceItems;
	/**
	 * Starts null. getInvoiceItemsString caches its built result here, and setInvoiceItemsString
	 * overrides it.
	 */
	private String invoiceItemsString = null;
	/**
	 * Instantiates new zooz invoice
	 */
	public ZooZInvoice()
	{
		invoiceItems = new ArrayList();
	}

	/**
	 * Add new item to invoice
	 *
	 * @param itemDescription of the purchased item
	 * @param itemUnitPrice of the purchased item
	 * @param itemQuantity of the purchased item
	 * @param itemGiftWrap of the purchased item
	 * @param itemNotes of the purchased item
	 */
	public void addItem(String itemDescription, double itemUnitPrice, double itemQuantity, String itemGiftWrap, String itemNotes)
	{
		InvoiceItem invoice = new InvoiceItem(itemDescription, itemUnitPrice, itemQuantity, itemGiftWrap, itemNotes);
		invoiceItems.add(invoice);
	}

	/**
	 * Gets invoice additional details
	 *
	 * @return the invoiceAdditionalDetails
	 */
	public String getInvoiceAdditionalDetails()
	{
		return invoiceAdditionalDetails;
	}

	/**
	 * Gets invoice items as a string, built from the items when not set
	 *
	 * @return the invoiceItemsString
	 */
	public String getInvoiceItemsString()
	{
		// Built only when Formats.isEmpty reports the cached string empty. A value set through
		// setInvoiceItemsString therefore wins over the items, and items added after the first
		// build are not reflected.
		if (Formats.isEmpty(invoiceItemsString))
		{
			StringBuilder stringBuilder = new StringBuilder();
			for (InvoiceItem invoiceItem : (List<InvoiceItem>)invoiceItems)
			{
				// Each description is followed by ";;", so "Shirt" and "Hat" give "Shirt;;Hat;;".
				stringBuilder.append(invoiceItem.getItemDescription()).append(";;");
			}
			invoiceItemsString = stringBuilder.toString();
		}
		return invoiceItemsString;
	}

	/**
	 * Gets invoice number
	 *
	 * @return the invoiceNumber
	 */
	public String getInvoiceNumber()
	{
		return invoiceNumber;
	}

	/**
	 * Sets invoice additional details
	 *
	 * @param invoiceAdditionalDetails the invoiceAdditionalDetails to set
	 */
	public void setInvoiceAdditionalDetails(String invoiceAdditionalDetails)
	{
		this.invoiceAdditionalDetails = invoiceAdditionalDetails;
	}

	public void setInvoiceItemsString(String invoiceItemsString)
	{
		this.invoiceItemsString = invoiceItemsString;
	}

	/**
	 * Sets invoice number
	 *
	 * @param invoiceNumber the invoiceNumber to set
	 */
	public void setInvoiceNumber(String invoiceNumber)
	{
		this.invoiceNumber = invoiceNumber;
	}

}
