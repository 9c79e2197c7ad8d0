package com.elnerio.android.lib.model;

/**
 * PENDING: entered in this checkout and not yet on the server. APPROVED: usable for payment.
 * INACTIVE: registered but still awaiting approval, e.g. a PayPal preapproval.
 */
public enum FundSourceStatus
{
	PENDING, APPROVED, INACTIVE
}
