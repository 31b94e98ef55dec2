/*
 * Wraps the default SharedPreferences in static getters and setters so callers need only a context
 * and a key. Each call looks the preferences up again, so no instance or cache is held here.
 * Writes go through apply, which updates the in-memory values at once and stores them to disk in
 * the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Static reads and writes of the app's default SharedPreferences, the file that the preference
 * screen and TimePreference write.
 */
public final class PrefsHelper {

    private PrefsHelper() {
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0; the tests rely on this for the "launches" counter before the
        // first start.
        return preferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply makes the new value visible to the next read at once, even before it reaches disk.
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, so a flag such as the rate dialog's stays off until it is
        // written.
        return getBooleanWithDefault(context, key, false);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        // A key stored with another type makes SharedPreferences throw ClassCastException instead
        // of returning the default.
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getLongWithDefault(context, key, 0L);
    }

    public static long getLongWithDefault(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, never null, though a stored null is not ruled
        // out here.
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /** Removes every stored value. */
    public static void clearPreferences(Context context) {
        // Clearing drops every key in the file, including "isFirstRun", "launches" and the rate
        // dialog's flag, so the first-run and rate prompts can appear again.
        preferences(context).edit().clear().apply();
    }
}
