// Stands in for the maker's com.medutilities.JsonUtils: null-safe org.json accessors that never throw.
package com.medutilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	/** The value as text (numbers too), or null for a null object, a missing key or JSON null. */
	public static String getStr(JSONObject json, String key) {
		Object v = json == null ? null : json.opt(key);
		return v == null || v == JSONObject.NULL ? null : v.toString();
	}

	public static int getInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return getBoolean(json, key, false);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean def) {
		return json == null ? def : json.optBoolean(key, def);
	}

	/** The object under key, or null when it is missing or not an object. */
	public static JSONObject getJson(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONObject getJson(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	public static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
