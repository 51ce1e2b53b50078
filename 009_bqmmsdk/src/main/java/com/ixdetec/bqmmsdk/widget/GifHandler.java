/*
 * Applies GIF bytes to a GifMovieView on the looper's thread. A message with what 1 and non-null
 * bytes clears the current drawable, then passes the bytes to setResource.
 */
package com.ixdetec.bqmmsdk.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class GifHandler extends Handler {
	final GifMovieView view;

	GifHandler(GifMovieView view, Looper looper) {
		super(looper);
		this.view = view;
	}

	/**
	 * Any other message code, or a null payload, is ignored.
	 */
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if (message.obj == null)
				return;
			view.setImageDrawable(null);
			view.setResource((byte[]) message.obj);
			break;
		}
	}
}
