package com.valnezo.account.holder;

import android.content.Context;

/**
 * Keeps the application context given at init for the SDK's stores.
 */
public final class ContextHolder {
	private static Context context;

	public static void init(Context cxt) {
		context = cxt.getApplicationContext() != null ? cxt.getApplicationContext() : cxt;
	}

	public static Context get() {
		return context;
	}
}
