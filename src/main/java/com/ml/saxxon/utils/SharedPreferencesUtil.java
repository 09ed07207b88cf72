package com.ml.saxxon.utils;

import android.content.Context;

/**
 * The app's settings, kept as strings in one preferences file.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "share_data";

    /**
     * Always returns a String: the default is turned into text with String.valueOf, so a null
     * default comes back as "null".
     */
    public static Object get(Context context, String key, Object defaultObject) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, String.valueOf(defaultObject));
    }

    public static void put(Context context, String key, Object object) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(object)).apply();
    }
}
