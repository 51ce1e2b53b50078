package com.valnezo.store.cache;

import android.content.Context;

import com.valnezo.store.resource.StoreResources;
import com.valnezo.store.theme.ThemeConfig;
import com.ixdetec.bqmmsdk.ui.TitleBarLayout;

/**
 * Resolves, once per start, the resources that the store's screens and views look up by name.
 */
public class StoreCache {

    public static void init(Context context) {
        TitleBarLayout.initialize(context);
        StoreResources.initialize(context);
        ThemeConfig.initialize(context);
    }
}
