/*
 * Network checks that delegate to DeviceInfo.isNetworkAvailable; isNetworkUnavailable is its
 * negation, so both ask the same question.
 */
package com.ixdetec.baseframe.utils;

import android.content.Context;

import com.ixdetec.baseframe.storage.DeviceInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return DeviceInfo.isNetworkAvailable(context);
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !DeviceInfo.isNetworkAvailable(context);
    }
}
