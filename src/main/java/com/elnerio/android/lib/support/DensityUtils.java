package com.elnerio.android.lib.support;

import android.content.res.Resources;

/**
 * Converts dp to whole pixels with the display's density, so nothing has to be set up first.
 */
public final class DensityUtils
{
    public static int dpToPx( int dp )
    {
        // Rounds to the nearest pixel, e.g. 10dp at density 1.5 gives 15.
        return (int) ( dp * Resources.getSystem().getDisplayMetrics().density + 0.5f );
    }
}
