package com.ixdetec.bqmmsdk.packages;

import com.ixdetec.bqmmsdk.sdk.SdkConfig;

/**
 * The language the host set ("Chinese" or "English"), null when none was set.
 */
public class LocaleHelper {

    public static String getLanguage() {
        return SdkConfig.getLanguage();
    }
}
