package com.pridetra.utility;

import android.content.Context;

/**
 * Fact key the feed pages forward from on a later start.
 */
public class SharedPrefStartAt {

    private static final String PREFS_NAME = "pridetra_app";
    private static final String KEY = "start_at";

    /**
     * The saved fact key, or null when none was saved.
     */
    public static String getStartAt(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void setStartAt(Context context, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY, key).apply();
    }
}
