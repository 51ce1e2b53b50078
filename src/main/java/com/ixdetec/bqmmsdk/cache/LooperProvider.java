package com.ixdetec.bqmmsdk.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread with a looper, for the engine's work off the main thread.
 */
public final class LooperProvider {

	private static HandlerThread thread;
	private static Handler handler;

	public static synchronized Looper getLooper() {
		if (thread == null) {
			thread = new HandlerThread("bqmm-background");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return thread.getLooper();
	}

	public static void post(Runnable task) {
		getLooper();
		handler.post(task);
	}
}
