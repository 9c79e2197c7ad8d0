package com.elnerio.android.lib.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The user's details (names, email, phone, billing.* and shipping.* address parts), sent as one
 * field each with every request.
 */
public final class UserAttributes
{
	private final Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * Starts empty.
	 */
	public UserAttributes(Context context)
	{
	}

	/**
	 * Returns the live map, so changes made through it are sent too.
	 */
	public final Map<String, String> getAttributes()
	{
		return attributes;
	}

	public final void setAttribute(String key, String value)
	{
		attributes.put(key, value);
	}

	/**
	 * Copies the server's userDetails in. Nested objects give dotted keys, so
	 * {"billing":{"city":"Berlin"}} sets billing.city; JSON nulls are skipped.
	 */
	public final void fillFromJson(JSONObject json)
	{
		fillFromJson(json, "");
	}

	private void fillFromJson(JSONObject json, String prefix)
	{
		Iterator keys = json.keys();
		while (keys.hasNext())
		{
			String key = (String) keys.next();
			Object value = json.opt(key);
			if (value instanceof JSONObject)
				fillFromJson((JSONObject) value, prefix + key + ".");
			else if (value != null && value != JSONObject.NULL)
				attributes.put(prefix + key, String.valueOf(value));
		}
	}
}
