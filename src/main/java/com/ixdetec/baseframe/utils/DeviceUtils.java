/*
 * Takes the device identity from DeviceInfo.getIdentity for the given context, and the Android
 * release string from Build.VERSION.RELEASE.
 */
package com.ixdetec.baseframe.utils;

import android.content.Context;
import android.os.Build;

import com.ixdetec.baseframe.storage.DeviceInfo;

public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return DeviceInfo.getIdentity(context);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
