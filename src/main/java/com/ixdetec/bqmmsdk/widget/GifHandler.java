/*
 * Runs on the given looper. A message with what 1 and a non-null byte array clears the view's
 * current drawable and loads those bytes into it; all other messages are ignored.
 */
package com.ixdetec.bqmmsdk.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class GifHandler extends Handler {
	GifHandler(GifMovieView view, Looper looper) {
		super(looper);
		gifView = view;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (msg.obj == null) {
				return;
			}
			gifView.setImageDrawable(null);
			gifView.setResource((byte[]) msg.obj);
			break;
		}
	}

	final GifMovieView gifView;
}
