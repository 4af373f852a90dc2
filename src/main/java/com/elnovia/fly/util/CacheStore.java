package com.elnovia.fly.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnovia.fly.QFlyApplication;
import com.google.gson.Gson;

/**
 * A keyed store kept in SharedPreferences: one default store and named ones. Ints, longs and
 * strings are stored as such, so the typed getters read back what {@link #put} wrote; any other
 * object is stored as its Gson JSON and read back with {@link #get}.
 */
public class CacheStore {
    private static final String DEFAULT_NAME = "qfly_cache";

    private final String name;

    private CacheStore(String name) {
        this.name = name;
    }

    /**
     * The default store.
     */
    public static CacheStore getInstance() {
        return new CacheStore(DEFAULT_NAME);
    }

    /**
     * The store with the given name.
     */
    public static CacheStore getInstance(String name) {
        return new CacheStore(name);
    }

    private SharedPreferences prefs() {
        return QFlyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    /**
     * Stores ints, longs and strings as such and any other object as JSON; null removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, new Gson().toJson(value));
        }
        editor.apply();
    }

    /**
     * Reads back an object stored as JSON; null when nothing is stored under the key.
     */
    public <T> T get(String key, Class<T> clazz) {
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, clazz);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
