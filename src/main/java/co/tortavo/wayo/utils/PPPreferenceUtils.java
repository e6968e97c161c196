/*
 * Keeps the application context from startup and reads and writes booleans and strings in one
 * private preferences file through it. MainApplication.onCreate calls initialize, after which
 * every getter and setter reopens the same file by name.
 */
package co.tortavo.wayo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences. initialize must run before the first call.
 */
public class PPPreferenceUtils {
    private static final String PREFERENCES_NAME = "wayo_preferences";
    /**
     * Null until initialize runs, so any get or put before then throws NullPointerException.
     */
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }

    private static SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return sContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        // False for a key never written, so the shortcut flag reads false before the first launch
        // sets it.
        return getPreferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk later, so a get right after
        // sees the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so getString then gives the default.
     */
    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
