/*
 * Reads a stored object by key from the named store, delegating to AdSession.loadObject.
 */
package com.ixdetec.baseframe.utils;

import android.content.Context;

import com.ixdetec.baseframe.storage.AdSession;

public class CacheUtils {

    public static Object readObject(Context context, String name, String key) {
        return AdSession.loadObject(context, name, key);
    }
}
