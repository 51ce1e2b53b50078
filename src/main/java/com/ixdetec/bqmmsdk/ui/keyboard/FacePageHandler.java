/*
 * Passes the emoji list carried in msg.obj to the fragment's setupPages, and drops it if the
 * fragment is gone or detached.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Builds the fragment's pages on the main thread once FaceDataLoader has read the emojis.
 */
final class FacePageHandler extends Handler {

	/**
	 * Weak, so a queued message does not keep a finished fragment reachable.
	 */
	private final WeakReference<FacePageFragment> fragmentRef;

	FacePageHandler(FacePageFragment fragment) {
		fragmentRef = new WeakReference<FacePageFragment>(fragment);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		FacePageFragment fragment = fragmentRef.get();
		// Messages with any other what code are ignored.
		if (fragment == null || msg.what != 74599) {
			return;
		}
		if (fragment.getActivity() != null) {
			fragment.setupPages((List<Emoji>) msg.obj);
		}
	}
}
