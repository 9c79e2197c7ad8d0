package com.elnerio.android.lib.model.payment;

/**
 * How the operator charges: MO bills the SMS the user sends, MT an SMS the user receives.
 */
public enum CarrierBillingType
{
	MO, MT
}
