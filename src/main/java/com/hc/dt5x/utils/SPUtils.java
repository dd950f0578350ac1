/*
 * Keeps app settings as typed key/value pairs in one private SharedPreferences file held in a
 * static field. getData and saveData each pick the typed getter or putter from the runtime class
 * of the value they are given, so a key must be read with a default of the same type it was saved
 * with.
 */
package com.hc.dt5x.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in one preferences file. initSP must run first (ClasAppDataPara.onCreate).
 */
public class SPUtils {
    private static final String FILE_NAME = "HC_DT5X_SETTING";
    private static SharedPreferences sp;

    public static void initSP(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value with the type of defValue (String, Integer, Boolean, Float or
     * Long), or defValue when the key is not stored.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getData(String key, T defValue) {
        // Starting from defValue means a default of an unlisted type, or null, comes back as is
        // without reading the file.
        Object value = defValue;
        if (defValue instanceof String) {
            value = sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        }
        return (T) value;
    }

    /**
     * A value of an unlisted type, or null, puts nothing, yet apply still runs on the empty edit.
     */
    public static void saveData(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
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
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getData right after already sees the new value.
        editor.apply();
    }
}
