package com.ixdetec.bqmmsdk.sdk.setup;

import android.content.Context;

import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.sdk.SdkConfig;

/**
 * Starts the shared engine (database, caches, event upload) with the facade's credentials.
 */
public class SdkInitializer {

	public static void init(Context context) {
		SdkManager.getInstance().init(context, SdkConfig.getAppId(), SdkConfig.getAppId(),
				SdkConfig.getAppSecret());
	}
}
