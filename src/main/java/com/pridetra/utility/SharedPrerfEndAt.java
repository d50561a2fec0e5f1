package com.pridetra.utility;

import android.content.Context;

/**
 * Fact key the feed loads older facts from on a later start.
 */
public class SharedPrerfEndAt {

    private static final String PREFS_NAME = "pridetra_app";
    private static final String KEY = "end_at";

    /**
     * The saved fact key, or null when none was saved.
     */
    public static String getEndAt(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void setEndtAt(Context context, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY, key).apply();
    }
}
