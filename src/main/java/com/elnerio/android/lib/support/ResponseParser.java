package com.elnerio.android.lib.support;

import com.elnerio.android.lib.R;

import org.json.JSONObject;

/**
 * Opens the server's reply envelope: {"status":0,"data":{...}} on success, or {"status":n,
 * "message":"..."} with n other than 0 on failure.
 */
public final class ResponseParser
{
    /**
     * Returns the data object (empty when absent). A failure throws CheckoutException with the
     * server's message, which the dialogs show as it is.
     */
    public static JSONObject parse( JSONObject reply ) throws CheckoutException
    {
        if ( !reply.has( "status" ) )
        {
            throw new CheckoutException( ResourceUtil.getString( R.string.server_api_error ) );
        }
        if ( reply.optInt( "status", -1 ) != 0 )
        {
            String message = reply.optString( "message" );
            throw new CheckoutException( Formats.isEmpty( message ) ? ResourceUtil.getString( R.string.server_general_error ) : message );
        }
        JSONObject data = reply.optJSONObject( "data" );
        return data != null ? data : new JSONObject();
    }
}
