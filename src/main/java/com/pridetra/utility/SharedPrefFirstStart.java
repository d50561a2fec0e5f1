package com.pridetra.utility;

import android.content.Context;

/**
 * Whether the app has not yet finished its first load; true until set to false.
 */
public class SharedPrefFirstStart {

    private static final String PREFS_NAME = "pridetra_app";
    private static final String KEY = "first_start";

    public static boolean getFirstStart(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY, true);
    }

    public static void setFirstStart(Context context, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY, value).apply();
    }
}
