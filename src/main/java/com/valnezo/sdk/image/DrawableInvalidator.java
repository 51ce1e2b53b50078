/*
 * Batches invalidateSelf calls onto the main looper. register queues a weak reference and posts a
 * message only when none is pending. The handler drains the queue in slices and re-posts itself
 * while work remains.
 */
package com.valnezo.sdk.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DrawableInvalidator {
	private static ConcurrentLinkedQueue<WeakReference<Drawable>> pending = new ConcurrentLinkedQueue<WeakReference<Drawable>>();
	private static AtomicBoolean scheduled = new AtomicBoolean(false);
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		public final void handleMessage(Message msg) {
			Drawable drawable;
			WeakReference<Drawable> reference;
			// 每次最多刷新 50 个，剩余的延后处理
			for (int i = 0; i < 50
					&& (reference = pending.poll()) != null;) {
				if ((drawable = reference.get()) != null) {
					drawable.invalidateSelf();
					i++;
				}
			}
			// The flag is cleared before the queue is checked, so a racing register either posts
			// its own message or is caught by this re-post.
			scheduled.set(false);
			boolean more = pending.size() > 0 && scheduled.compareAndSet(false, true);
			if (more) {
				// The 30 ms pause gives the main thread room for other work between slices.
				sendEmptyMessageDelayed(0, 30);
			}
		}
	};

	public static void register(Drawable d) {
		pending.add(new WeakReference<Drawable>(d));
		if (scheduled.compareAndSet(false, true)) {
			handler.sendEmptyMessage(0);
		}
	}
}
