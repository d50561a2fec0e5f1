package com.pridetra.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of fact keys kept in one SharedPreferences file as JSON; SharedPrefBookmark and
 * SharedPrefLike each keep theirs in a file of its own.
 */
class KeyListPrefs {

    private static final String KEY = "keys";

    private final String prefsName;

    KeyListPrefs(String prefsName) {
        this.prefsName = prefsName;
    }

    /**
     * The stored keys, or null while nothing was ever stored.
     */
    ArrayList<String> get(Context context) {
        String json = prefs(context).getString(KEY, null);
        if (json == null)
            return null;
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    /**
     * Adds the given keys that are not stored yet.
     */
    void add(Context context, List<String> keys) {
        ArrayList<String> list = get(context);
        if (list == null)
            list = new ArrayList<>();
        for (String key : keys) {
            if (!list.contains(key))
                list.add(key);
        }
        save(context, list);
    }

    void remove(Context context, String key) {
        ArrayList<String> list = get(context);
        if (list != null && list.remove(key))
            save(context, list);
    }

    /**
     * Leaves an empty list, so the adapters show every button unset afterwards.
     */
    void clear(Context context) {
        save(context, new ArrayList<String>());
    }

    private void save(Context context, ArrayList<String> list) {
        prefs(context).edit().putString(KEY, new Gson().toJson(list)).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
