/*
 * Holds three fixed string constants labelled GSM, WCDMA and reselection pages.
 */
package com.ralnonex.Samplers.Radio;

public final class RadioConsts
{
    /// GSM
    public static final String GSM_PAGE = "0200000000000000";

    /// WCDMA
    public static final String WCDMA_PAGE = "0900000000000000";

    /// OTHER
    public static final String RESELECTION_PAGE = "0800000000000000";

}
