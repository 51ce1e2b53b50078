package com.valnezo.account.holder;

import android.content.Context;

import com.valnezo.util.PrefStore;

/**
 * The account's preference file, on the context kept by ContextHolder; apart from PrefStore's own
 * file, whose event log keys have the same names.
 */
public final class Prefs extends PrefStore {

	public enum Key implements PrefStore.PrefKey {
		DEVICE_IDENTITY,
		OPEN_ID,
		EVENT_UPLOAD_TIME,
		DT_LOG_READ_HEAD,
		DT_LOG_WRITE_HEAD,
		DT_LOG_READ_POINTER,
		DT_LOG_WRITE_POINTER;

		@Override
		public String getKey() {
			return name();
		}
	}

	private Prefs(Context context) {
		super("valnezo_account", context);
	}

	public static Prefs getInstance() {
		return new Prefs(ContextHolder.get());
	}
}
