package com.quariria.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences. Each put is applied at once.
 */
public class PreferenceProvider {

    private final SharedPreferences preferences;

    public PreferenceProvider(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** An absent key reads as false. */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** An absent key reads as "". */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /** A null value removes the key, so it reads as "" afterwards. */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
