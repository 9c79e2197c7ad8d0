/*
 * Copies every key of a JSON object into a map that is created when the first key arrives, so
 * getValue returns null for unknown keys, before any load, and after loading an empty object.
 */
package com.elnerio.android.lib.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class JsonStringMap
 */
public final class JsonStringMap implements Serializable
{
	private Map values;

	public final String getValue(String key)
	{
		return values == null ? null : (String)values.get(key);
	}

	public final void loadJson(JSONObject json) throws JSONException
	{
		JSONObject jsonObject = json;
		final Iterator iterator = jsonObject.keys();

		while (iterator.hasNext())
		{
			String key = (String)iterator.next();
			String value = jsonObject.getString(key);

			if (values == null)
			{
				values = new HashMap();
			}
			// Repeated loads merge into the same map, and a later value replaces an earlier one
			// for the same key.
			values.put(key, value);
		}
	}
}
