package com.elnerio.android.lib.support;

import android.util.Log;

/**
 * Records screens and button events in the log.
 */
public final class Analytics
{
    private static final String TAG = "Analytics";

    public static void logScreen( String screen )
    {
        Log.i( TAG, "screen: " + screen );
    }

    public static void trackEvent( String category, String action )
    {
        Log.i( TAG, "event: " + category + "/" + action );
    }
}
