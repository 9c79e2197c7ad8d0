package com.elnerio.android.lib.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's secrets (the server-issued SYMMETRIC_KEY) in the app's private preferences, the
 * generated device id, and the device signatures sent on registration.
 */
public final class CryptoUtils
{
    public static final String DEFAULT_STORE = "com.elnerio.android.lib.store";

    /**
     * Kept apart from the secrets, so clearSecrets does not change the device's id.
     */
    private static final String DEVICE_STORE = "com.elnerio.android.lib.device";

    public static void saveValue( Context context, String store, String key, String value )
    {
        context.getSharedPreferences( store, Context.MODE_PRIVATE ).edit().putString( key, value ).commit();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String loadValue( Context context, String store, String key )
    {
        return context.getSharedPreferences( store, Context.MODE_PRIVATE ).getString( key, null );
    }

    public static void clearSecrets( Context context, String store )
    {
        context.getSharedPreferences( store, Context.MODE_PRIVATE ).edit().clear().commit();
    }

    /**
     * A random id, made once and then kept, for devices that offer no usable id of their own.
     */
    public static String generateUdid( Context context )
    {
        SharedPreferences preferences = context.getSharedPreferences( DEVICE_STORE, Context.MODE_PRIVATE );
        String udid = preferences.getString( "UDID", null );
        if ( udid == null )
        {
            udid = UUID.randomUUID().toString();
            preferences.edit().putString( "UDID", udid ).commit();
        }
        return udid;
    }

    /**
     * The build fingerprint and the ANDROID_ID; an empty one is left out of the request.
     */
    public static String[] getDeviceSignatures( Context context )
    {
        return new String[]{ Build.FINGERPRINT, Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID ) };
    }
}
