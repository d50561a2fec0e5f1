/*
 * Static wrappers over one KeyListPrefs kept in the "pridetra_bookmark" file. Adds and removes
 * reread the stored list and save it again.
 */
package com.pridetra.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keys of the bookmarked facts.
 */
public class SharedPrefBookmark {

    private static final KeyListPrefs BOOKMARKED = new KeyListPrefs("pridetra_bookmark");

    public static ArrayList<String> getFavorites(Context context) {
        // Null until something was first added or cleared, so callers must handle null.
        return BOOKMARKED.get(context);
    }

    public static void addFavorite(Context context, String key) {
        // Adding a key already present leaves the list as it was.
        BOOKMARKED.add(context, Collections.singletonList(key));
    }

    public static void removeFavorite(Context context, String key) {
        BOOKMARKED.remove(context, key);
    }

    public static void clearFavourites(Context context) {
        BOOKMARKED.clear(context);
    }

    /**
     * Unlike clearFavourites, this keeps the existing keys and appends only the new ones, in their
     * given order.
     */
    public static void mergeFavourites(Context context, ArrayList<String> keys) {
        BOOKMARKED.add(context, keys);
    }
}
