package com.elnerio.android.lib.support;

import java.util.Currency;

public final class CurrencySymbols
{
    /**
     * The symbol of an ISO 4217 code in the default locale, e.g. "USD" gives "$". Returns "" for
     * an unknown code or one with no symbol of its own, so the amount is shown with the code only.
     */
    public static String getSymbol( String currencyCode )
    {
        try
        {
            String symbol = Currency.getInstance( currencyCode ).getSymbol();
            return symbol.equals( currencyCode ) ? "" : symbol;
        }
        catch ( RuntimeException e )
        {
            return "";
        }
    }
}
