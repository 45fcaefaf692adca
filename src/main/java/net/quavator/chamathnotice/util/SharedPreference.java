/*
 * Wraps one private SharedPreferences file, named by PreferenceInfo.PREF_NAME, with string-only
 * put and get helpers.
 */
package net.quavator.chamathnotice.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    private SharedPreferences preferences;

    public SharedPreference(Context context) {
        preferences = context.getSharedPreferences(PreferenceInfo.PREF_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getValue already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public String getValue(String key) {
        // Missing keys read as "".
        return getValue(key, "");
    }
}
