package com.valnezo.store.resource;

import android.content.Context;
import android.content.res.Resources;

import com.ixdetec.bqmmsdk.manager.SdkManager;

/**
 * Drawable ids of the store screens, looked up by name in the host app's package.
 */
public class StoreResources {
    private static StoreResources instance;
    /**
     * getIdentifier gives 0 for a name that is not found.
     */
    public final int backRes, addRes;

    private StoreResources(Context context) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        backRes = res.getIdentifier("dt_back", "drawable", packageName);
        addRes = res.getIdentifier("dt_setting", "drawable", packageName);
    }

    public static void initialize(Context context) {
        instance = new StoreResources(context);
    }

    /**
     * Falls back to SdkManager's context when initialize has not run yet.
     */
    public static StoreResources getInstance() {
        if (instance == null) {
            initialize(SdkManager.getInstance().getContext());
        }
        return instance;
    }
}
