/*
 * Keeps one boolean under "shared" in the "pridetra_app" file it shares with the rated and
 * first-start flags. apply updates memory at once.
 */
package com.pridetra.utility;

import android.content.Context;

/**
 * Whether the user shared the app; false until set.
 */
public class SharedPrefShare {

    private static final String PREFS_NAME = "pridetra_app";
    private static final String KEY = "shared";

    public static boolean getShared(Context context) {
        // False until setShared writes true.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    public static void setShared(Context context, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY, value).apply();
    }
}
