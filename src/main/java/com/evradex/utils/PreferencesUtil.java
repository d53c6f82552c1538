/*
 * Wraps one private SharedPreferences file, holding string and boolean values under keys shared by
 * the app and the page.
 */
package com.evradex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage of the app and of the H5 page, in one SharedPreferences file.
 */
public class PreferencesUtil {
    private static final String NAME = "ykc_preferences";

    private static SharedPreferences get(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk in the background; reads in this process see the new value at once.
     */
    public static void saveString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    /**
     * defValue comes back when the key is absent; a key stored as another type throws
     * ClassCastException.
     */
    public static String readString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }
}
