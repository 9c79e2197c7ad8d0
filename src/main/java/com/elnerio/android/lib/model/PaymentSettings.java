package com.elnerio.android.lib.model;

/**
 * Subscription terms: a payment every periodNumber periods, repeated when recurring. When the
 * session holds these, a first-time card payment is sent as a subscription.
 */
public final class PaymentSettings
{
	public enum Period
	{
		Day, Week, Month, Year
	}

	private final int periodNumber;
	private final Period period;
	private final boolean recurring;

	public PaymentSettings(int periodNumber, Period period, boolean recurring)
	{
		this.periodNumber = periodNumber;
		this.period = period;
		this.recurring = recurring;
	}

	public final int getPeriodNumber()
	{
		return periodNumber;
	}

	public final Period getPeriod()
	{
		return period;
	}

	public final boolean isRecurring()
	{
		return recurring;
	}
}
