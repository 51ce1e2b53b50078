/*
 * Supplies a random per-install identifier and a connectivity check through static methods; the
 * public fields are instance state that neither static method reads.
 */
package com.ixdetec.baseframe.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * deviceinfo
 * 
 */
public class DeviceInfo {

    /**
     * The first call stores a random UUID under "identity" in the default preferences, and later
     * calls return that value until the preferences are cleared.
     */
    public static String getIdentity(Context context) {

        final SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);
        String identity = config.getString("identity", null);
        if (identity == null) {
            identity = UUID.randomUUID().toString();
            config.edit().putString("identity", identity).commit();
        }
        return identity;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return info != null && info.isConnected();
    }

    public boolean enabled;

    public boolean visible;

    public int mode;

    public int limit;

    public int total;

    public int index;

    public int count;
}
