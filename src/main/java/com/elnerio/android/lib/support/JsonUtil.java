package com.elnerio.android.lib.support;

import org.json.JSONObject;

public final class JsonUtil
{
    /**
     * The server may wrap an object under its type name, e.g. {"account":{"accountType":"x"}}:
     * an object whose only entry is an object gives that inner object; any other is returned as
     * it is.
     */
    public static JSONObject unwrap( JSONObject json )
    {
        if ( json.length() == 1 )
        {
            JSONObject inner = json.optJSONObject( (String) json.keys().next() );
            if ( inner != null )
            {
                return inner;
            }
        }
        return json;
    }
}
