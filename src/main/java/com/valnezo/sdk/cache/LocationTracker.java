package com.valnezo.sdk.cache;

import android.content.Context;

import com.valnezo.sdk.helper.LocationHelper;

/**
 * The location updates of the first generation's worker; reports the first fix like LocationHelper.
 */
public final class LocationTracker extends LocationHelper {

    public LocationTracker(Context context) {
        super(context);
    }
}
