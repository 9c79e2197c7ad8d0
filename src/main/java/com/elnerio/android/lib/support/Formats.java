/*
 * Static text helpers for checkout amounts: two-decimal amounts, amounts with currency symbol and
 * code, and a null-or-empty string test.
 */
package com.elnerio.android.lib.support;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public final class Formats
{
    private static final DecimalFormat decimalFormat = new DecimalFormat( "0.00" );
    private static final DateFormat dateFormat = SimpleDateFormat.getDateInstance( DateFormat.MEDIUM );
    private static final DateFormat dateTimeFormat = new SimpleDateFormat( "HH:mm d MMM yyyy" );

    public static String formatAmount( double amount )
    {

        return decimalFormat.format( amount );
    }

    public static String formatAmountWithCurrency( double amount, String currencyCode )
    {
        // A zero amount prints only "0"; otherwise 12.5 with "USD" becomes the symbol from
        // CurrencySymbols followed by "12.50 USD".
        return amount == 0 ? "0" : CurrencySymbols.getSymbol( currencyCode ) + formatAmount( amount ) + " " + currencyCode;
    }

    public static boolean isEmpty( String inStr )
    {
        return ( inStr == null || inStr.length() == 0);
    }
}
