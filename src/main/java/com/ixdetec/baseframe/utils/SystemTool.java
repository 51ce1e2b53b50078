/*
 * Reports whether a network is available, as DeviceInfo.isNetworkAvailable decides.
 */
package com.ixdetec.baseframe.utils;

import android.content.Context;

import com.ixdetec.baseframe.storage.DeviceInfo;

public class SystemTool {

    public static boolean checkNet(Context context) {
        return DeviceInfo.isNetworkAvailable(context);
    }
}
