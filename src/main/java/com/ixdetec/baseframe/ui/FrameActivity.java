/*
 * Gives subclasses a fixed startup order: onCreate calls initialize, starts a thread that runs
 * initHolder, then calls initView and initData without waiting for it. The thread then posts a
 * message holding a weak reference to the activity, and the shared static handler calls
 * onThreadDataReady on the handler's thread unless the activity has already been collected.
 */
package com.ixdetec.baseframe.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Base class for activities, offering some built-in initialisation hooks.
 */

public abstract class FrameActivity extends FragmentActivity
		implements Initializable, View.OnClickListener {

	private static ActivityHolder holder;
	private static Handler handler;

	static {
		handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				// Only messages with this code, as posted from the thread in onCreate, carry an
				// ActivityHolder in obj; all others are ignored.
				if (msg.what == 0x37210) {
					((ActivityHolder) msg.obj).ping();
				}
			}
		};
	}

	/**
	 * APIs
	 */
	@Override
	public void initialize() {}
	public void initView() {}
	public void onClick(View tag) {};
	public void initHolder() {
		holder = new ActivityHolder(this);
	}
	public void initData() {}
	/**
	 * Called on the main thread once initHolder has run on its own thread.
	 */
	public void onThreadDataReady() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initialize();
		final FrameActivity $app = this;
		new Thread(new Runnable() {
			@Override
			public final void run() {
				$app.initHolder();
				handler.obtainMessage(0x37210, new ActivityHolder($app)).sendToTarget();
			}
		}).start();
		// These can run while the background thread is still inside initHolder, so they cannot
		// rely on holder being set.
		$app.initView();
		$app.initData();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds a weak reference to the activity
	 */
	static final class ActivityHolder {
		private WeakReference<FrameActivity> activityRef;
		ActivityHolder(FrameActivity $activity) {
			activityRef = new WeakReference<FrameActivity>($activity);
		}
		final void ping() {
			FrameActivity $app = activityRef.get();
			if ($app != null) {
				$app.onThreadDataReady();
			}
		}
	}
}
