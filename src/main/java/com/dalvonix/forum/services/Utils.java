/*
 * Stores the raw cookie header string under one preference key and parses it back into a map on
 * load.
 */
package com.dalvonix.forum.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvonix.forum.Constants;
import com.dalvonix.forum.ForumConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the session cookies of the login reply ("a=1; b=2") in the forum's preferences and hands
 * them back as name/value pairs.
 */
public class Utils {

	public static void saveCookies(Context context, String cookies) {
		SharedPreferences mPref = context.getSharedPreferences(
				ForumConfigManager.getInstance().getSettingName(),
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(Constants.Cookies, cookies);
		// commit writes synchronously, so the value is on disk when saveCookies returns.
		editor.commit();
	}

	public static Map<String, String> loadCookies(Context context) {
		SharedPreferences mPref = context.getSharedPreferences(
				ForumConfigManager.getInstance().getSettingName(),
				Context.MODE_APPEND);
		Map<String, String> cookies = new HashMap<String, String>();
		// Example: "a=1; b=2" splits into "a=1" and " b=2", giving {a=1, b=2} after trimming; with
		// nothing saved, "" yields an empty map.
		for (String pair : mPref.getString(Constants.Cookies, "").split(";")) {
			int eq = pair.indexOf('=');
			// Skips pieces without '=' or with an empty name; splitting at the first '=' keeps any
			// later '=' in the value, and a repeated name keeps its last value.
			if (eq > 0) {
				cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return cookies;
	}
}
