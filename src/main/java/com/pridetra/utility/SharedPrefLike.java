/*
 * The same wrappers as the bookmark keys, but over the separate "pridetra_like" file, so liked and
 * bookmarked keys never mix.
 */
package com.pridetra.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keys of the liked facts.
 */
public class SharedPrefLike {

    private static final KeyListPrefs LIKED = new KeyListPrefs("pridetra_like");

    public static ArrayList<String> getFavorites(Context context) {
        // Null until a first like or clear.
        return LIKED.get(context);
    }

    public static void addFavorite(Context context, String key) {
        LIKED.add(context, Collections.singletonList(key));
    }

    public static void removeFavorite(Context context, String key) {
        // Removing an absent key, or removing from a list never stored, writes nothing.
        LIKED.remove(context, key);
    }

    public static void clearFavourites(Context context) {
        LIKED.clear(context);
    }
}
