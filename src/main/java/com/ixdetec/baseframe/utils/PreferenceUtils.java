/*
 * String and long writes, string reads, objects and clearing go through AdSession. Long reads and
 * all int and boolean access use the SharedPreferences from preferences directly.
 */
package com.ixdetec.baseframe.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdetec.baseframe.storage.AdSession;

/**
 * Values kept in named preference files; objects are stored serialised (see AdSession).
 */
public class PreferenceUtils {

    /**
     * Opens the named file in MODE_PRIVATE, so only this app can read it.
     */
    private static SharedPreferences preferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String name, String key, String value) {
        AdSession.setPrefString(context, name, key, value);
    }

    public static String getString(Context context, String name, String key) {
        return AdSession.getPrefString(context, name, key);
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        return AdSession.getPrefStringOrDefault(context, name, key, defaultValue);
    }

    public static void putLong(Context context, String name, String key, long value) {
        AdSession.setPrefLong(context, name, key, value);
    }

    /**
     * Read straight from the file; returns defaultValue when the key is absent.
     */
    public static long getLong(Context context, String name, String key, long defaultValue) {
        return preferences(context, name).getLong(key, defaultValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        // commit writes synchronously and blocks the calling thread until the file is saved; its
        // boolean result is dropped.
        preferences(context, name).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String name, String key) {
        // Returns 0 when the key is missing, which cannot be told apart from a stored 0.
        return preferences(context, name).getInt(key, 0);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        // Uses the same synchronous commit as putInt.
        preferences(context, name).edit().putBoolean(key, value).commit();
    }

    public static void putObject(Context context, String name, String key, Object value) {
        AdSession.saveObject(context, name, key, value);
    }

    public static Object getObject(Context context, String name, String key) {
        return AdSession.loadObject(context, name, key);
    }

    public static void clear(Context context, String name) {
        AdSession.clearPrefs(context, name);
    }
}
