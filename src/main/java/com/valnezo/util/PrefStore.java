/*
 * Wraps one SharedPreferences file, opened in private mode, and reads and writes typed values
 * under the names that PrefKey supplies. Key stores each value under its constant's name, so
 * renaming a constant leaves the old value unread. Each put makes its own edit and saves it with
 * apply, which writes to disk asynchronously. edit() returns a raw editor for writing several
 * values at once, and the caller must commit or apply it. The getX and putX methods only forward
 * to the overloaded get and put.
 */
package com.valnezo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnezo.sdk2.AppContext;

/**
 * One SharedPreferences file. Without a name it is the SDK's own file, which holds the Key
 * entries.
 */
public class PrefStore {

    public interface PrefKey {
        String getKey();
    }

    public enum Key implements PrefKey {
        OPEN_ID,
        CONFIG_TEXT,
        EVENT_UPLOAD_TIME,
        DT_LOG_READ_HEAD,
        DT_LOG_WRITE_HEAD,
        DT_LOG_READ_POINTER,
        DT_LOG_WRITE_POINTER;

        @Override
        public String getKey() {
            // The stored key is the constant's name, so OPEN_ID is saved under "OPEN_ID".
            return name();
        }
    }

    private static final String DEFAULT_NAME = "valnezo_sdk";

    private final SharedPreferences preferences;

    public PrefStore(String name, Context context) {
        // The context opens the file by name, and MODE_PRIVATE keeps it to this app.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public PrefStore(Context context) {
        this(DEFAULT_NAME, context);
    }

    public static PrefStore get(Context context) {
        // get and shared build a new wrapper on each call, and all wrappers of one name share the
        // same file.
        return new PrefStore(context);
    }

    /**
     * The SDK's own file, on the context given to AppContext.init.
     */
    public static PrefStore shared() {
        return new PrefStore(AppContext.get());
    }

    public String get(PrefKey key, String defValue) {
        return preferences.getString(key.getKey(), defValue);
    }

    public long get(PrefKey key, long defValue) {
        // As with SharedPreferences itself, reading a key with a different type than it was stored
        // with throws ClassCastException, so a key written with put(long) must be read back as a
        // long.
        return preferences.getLong(key.getKey(), defValue);
    }

    public int get(PrefKey key, int defValue) {
        return preferences.getInt(key.getKey(), defValue);
    }

    public void put(PrefKey key, String value) {
        preferences.edit().putString(key.getKey(), value).apply();
    }

    public void put(PrefKey key, long value) {
        preferences.edit().putLong(key.getKey(), value).apply();
    }

    public void put(PrefKey key, int value) {
        preferences.edit().putInt(key.getKey(), value).apply();
    }

    public String getString(PrefKey key, String defValue) {
        return get(key, defValue);
    }

    public void putString(PrefKey key, String value) {
        put(key, value);
    }

    public long getLong(PrefKey key, long defValue) {
        // getLong and getInt reach their overload only through the declared type of defValue.
        return get(key, defValue);
    }

    public void putLong(PrefKey key, long value) {
        put(key, value);
    }

    public int getInt(PrefKey key, int defValue) {
        return get(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
