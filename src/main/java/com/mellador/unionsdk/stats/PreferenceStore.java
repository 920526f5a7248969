/*
 * Typed read and write helpers over one private SharedPreferences file named after the app's
 * package. The file is reached through the Context stored in EngineBridge. The three constants are
 * keys for privacy, plans cache and config cache entries.
 */
package com.mellador.unionsdk.stats;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据持久化
 */
public class PreferenceStore {
    public static final String privacyKey = "PRIVACY_KEY";
    public static final String plansCache = "PLANS_CACHE";
    public static final String configCache = "CONFIG_CACHE";

    private static SharedPreferences getPrefs() {
        // The preferences are resolved on every call. EngineBridge.setAppContext must run first,
        // or this throws a NullPointerException.
        return EngineBridge.getAppContext().getSharedPreferences(EngineBridge.getAppContext().getPackageName(), Context.MODE_PRIVATE);
    }

    public static void putLong(String key, long value) {
        // commit writes on the calling thread and returns only after the write, so a later read
        // sees the value. The same holds for every put method below.
        getPrefs().edit().putLong(key, value).commit();
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        // Reading a key that was stored under a different type throws a ClassCastException instead
        // of returning the default.
        return getPrefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return getPrefs().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        getPrefs().edit().putFloat(key, value).commit();
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }
}
