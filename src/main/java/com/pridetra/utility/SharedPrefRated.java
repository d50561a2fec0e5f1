/*
 * Keeps one boolean under "rated" in the "pridetra_app" file, which the other app flags also use,
 * so each key must stay distinct.
 */
package com.pridetra.utility;

import android.content.Context;

/**
 * Whether the user went to rate the app; false until set.
 */
public class SharedPrefRated {

    private static final String PREFS_NAME = "pridetra_app";
    private static final String KEY = "rated";

    public static boolean getRated(Context context) {
        // False when never written.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    public static void setRated(Context context, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY, value).apply();
    }
}
