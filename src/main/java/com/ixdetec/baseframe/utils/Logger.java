package com.ixdetec.baseframe.utils;

import android.util.Log;

/**
 * Debug log of the SDK, written under one tag.
 */
public class Logger {

    public static final String TAG = "BQMM";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
