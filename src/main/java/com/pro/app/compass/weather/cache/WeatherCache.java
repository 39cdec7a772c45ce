/*
 * Keeps the last raw weather JSON and its altitude in a private preferences file. put overwrites
 * both in one edit. get parses the text again on every call, so a stored answer that no longer
 * parses reads as absent.
 */
package com.pro.app.compass.weather.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.pro.app.compass.weather.data.WeatherData;

import org.json.JSONException;

/**
 * The last weather answer that was fetched, kept in shared preferences so it outlives the screen.
 */
public class WeatherCache {
    private final SharedPreferences prefs;

    public WeatherCache(Context context) {
        prefs = context.getSharedPreferences("weather_cache", Context.MODE_PRIVATE);
    }

    /** The last answer, or null when none was kept. */
    public WeatherData get() {
        // Nothing stored yet gives null.
        String json = prefs.getString("answer", null);
        if (json == null) return null;
        try {
            // Altitude comes back with float precision, and as 0 if the key is missing.
            return WeatherData.fromJson(json, prefs.getFloat("altitude", 0));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Keeps the service's answer and the altitude it goes with. */
    public void put(String json, double altitude) {
        // Both keys go in one apply, so the text and its altitude are replaced together.
        prefs.edit().putString("answer", json).putFloat("altitude", (float) altitude).apply();
    }
}
