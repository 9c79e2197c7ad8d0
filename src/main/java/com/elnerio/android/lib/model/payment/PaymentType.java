package com.elnerio.android.lib.model.payment;

/**
 * The fundSourceType names of the server's fund sources.
 */
public enum PaymentType
{
	CreditCard, PayPal, Klarna, Qiwi, CarrierBilling
}
