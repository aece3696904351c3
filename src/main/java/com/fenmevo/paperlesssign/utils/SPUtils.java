/*
 * Stores and reads simple values in one private SharedPreferences file. The typed accessor is
 * chosen from the runtime type of the value or of the default. put and get mirror each other type
 * by type, with String as the fallback. A key must therefore be read with a default of the same
 * type it was written with.
 */
package com.fenmevo.paperlesssign.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class SPUtils {
    private static final String FILE_NAME = "azt_share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores by the value's type: String, Integer, Boolean, Float, Long; anything else as its
     * toString().
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other object is stored as its string, so reading it back needs a String or null
            // default; a null value makes toString throw here.
            editor.putString(key, value.toString());
        }
        // apply() updates the in-memory copy at once and writes to disk later, so a get right
        // after this already sees the value.
        editor.apply();
    }

    /**
     * Reads the key as the type of defaultValue and returns defaultValue when it is absent.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Reading a key stored as another type makes SharedPreferences throw ClassCastException,
        // e.g. an int key read with the default "0".
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
