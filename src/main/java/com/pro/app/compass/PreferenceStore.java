/*
 * Wraps the app's default shared preferences with typed getters and setters. One editor is created
 * in the constructor and reused by every put, and each put commits at once.
 */
package com.pro.app.compass;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;

public class PreferenceStore {

    public static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	public static String yearKey = "YEAR";
	public static String monthKey = "MONTH";
	public static String dateKey = "DATE";

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	Context context;

	public PreferenceStore(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		editor = prefs.edit();
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public Boolean getBoolean(String key, Boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		try {
			// If the stored value is not an int, the exception is caught and the default is
			// returned instead.
			return prefs.getInt(key, defaultValue);
		} catch (Exception error) {
			error.printStackTrace();
		}
		return defaultValue;
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously, and its success result is ignored here.
		editor.commit();
	}

	public void putBoolean(String key, Boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}
}
