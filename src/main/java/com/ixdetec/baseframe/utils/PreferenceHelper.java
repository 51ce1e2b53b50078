/*
 * Reads one string by key from the named preference store, through AdSession.getPrefString.
 */
package com.ixdetec.baseframe.utils;

import android.content.Context;

import com.ixdetec.baseframe.storage.AdSession;

public class PreferenceHelper {

    public static String readString(Context context, String name, String key) {
        return AdSession.getPrefString(context, name, key);
    }
}
