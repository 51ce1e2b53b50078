/*
 * Starts showing a GIF in a DTImageView: it logs a view event, loads the image and queries
 * promotion info whose answer is tied to this load.
 */
package com.valnezo.sdk.image;

import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.codec.GifEntry;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.widget.DTImageView;

import java.util.HashMap;

/**
 * Controls the display operation of a {@link DTImageView}.
 * 
 */
public class GifViewLoader { 
	/**
	 * Does nothing when key has no GifEntry. The request id is taken before load so the promotion
	 * callback carries this load's id.
	 */
	public static void showGif(final String key, final String gifId, final DTImageView view2, final int width, final int height, final DTOutcomeListener listener) {
		GifEntry entry = GifEntry.find(key);
		if (entry != null) {
			final String sessionId = entry.getSessionId();
			HashMap<String,String> params = new HashMap<String,String>(2);
			params.put("session_id", sessionId);
			params.put("gif_id", gifId);
			ValnezoCore.logEvent("viewGIF", params);
			final int requestId = view2.nextRequestId();
			view2.load(sessionId, entry.getUrl(), gifId, width, height, listener);
			ValnezoCore.queryPromotionInfo(gifId, new GifViewCallback(view2, requestId));
		}
	}
}
