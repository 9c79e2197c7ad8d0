package com.elnerio.android.lib.model;

/**
 * PENDING: entered in this checkout and not yet approved, e.g. a new card or a PayPal awaiting
 * its preapproval. APPROVED: usable for payment. INACTIVE: registered but not usable.
 */
public enum FundSourceStatus
{
	PENDING, APPROVED, INACTIVE
}
