/*
 * Batches invalidateSelf calls onto the main looper: any thread can queue a weak reference, and
 * the scheduled flag keeps one message in flight.
 */
package com.valnezo.sdk.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class InvalidateQueue {
	private static ConcurrentLinkedQueue<WeakReference<Drawable>> pendingQueue = new ConcurrentLinkedQueue<WeakReference<Drawable>>();
	private static AtomicBoolean scheduled = new AtomicBoolean(false);
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Invalidate at most 50 drawables per pass, then reschedule the rest.
			int n = 0;
			// Cleared references are dropped without counting toward the 50.
			while (n < 50) {
				WeakReference<Drawable> drawableRef = pendingQueue
						.poll();
				if (drawableRef == null) break;
				Drawable drawable = drawableRef.get();
				if (drawable != null) {
					drawable.invalidateSelf();
					n++;
				}
			}
			boolean hasPending = pendingQueue.size() > 0;
			// The flag is cleared before the queue is checked again, so a drawable added after the
			// first check, whose scheduleInvalidate saw the flag still set, is not left waiting.
			if (!hasPending) {
				scheduled.set(false);
				hasPending = pendingQueue.size() > 0 && scheduled.compareAndSet(false, true);
			}
			if (hasPending) {
				// Any remaining work waits 30 ms.
				sendEmptyMessageDelayed(0, 30);
			}
		}
	};

	public static void scheduleInvalidate(Drawable drawable) {
		pendingQueue.add(new WeakReference<Drawable>(drawable));
		if (scheduled.compareAndSet(false, true)) {
			handler.sendEmptyMessage(0);
		}
	}
}
