package com.pridetra.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keys of the liked facts, kept in SharedPreferences as a JSON list.
 */
public class SharedPrefLike {

    private static final String PREFS_NAME = "pridetra_like";
    private static final String KEY = "like_keys";

    /**
     * The stored keys, or null while nothing was ever stored.
     */
    public static ArrayList<String> getFavorites(Context context) {
        String json = prefs(context).getString(KEY, null);
        if (json == null)
            return null;
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public static void addFavorite(Context context, String key) {
        ArrayList<String> list = getFavorites(context);
        if (list == null)
            list = new ArrayList<>();
        if (!list.contains(key)) {
            list.add(key);
            save(context, list);
        }
    }

    public static void removeFavorite(Context context, String key) {
        ArrayList<String> list = getFavorites(context);
        if (list != null && list.remove(key))
            save(context, list);
    }

    /**
     * Leaves an empty list, so the adapters show every button unset afterwards.
     */
    public static void clearFavourites(Context context) {
        save(context, new ArrayList<String>());
    }

    private static void save(Context context, ArrayList<String> list) {
        prefs(context).edit().putString(KEY, new Gson().toJson(list)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
