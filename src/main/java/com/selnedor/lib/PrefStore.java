/*
 * Thin wrapper over one private preferences file. Each put applies its own edit: the value can be
 * read back at once, while the write to disk finishes in the background. getInstance keeps the
 * first instance it builds for the life of the process.
 */
package com.selnedor.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's shared preferences. Every PrefStore, made with new or getInstance, reads and
 * writes the same file.
 */
public class PrefStore {
    private static final String FILE_NAME = "selnedor_lib_prefs";
    private static PrefStore instance;
    private SharedPreferences prefs;

    public PrefStore(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static PrefStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefStore(context);
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // Each put is its own apply, so several related values are not written as one unit.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
