package com.ixdetec.bqmmsdk.sdk.gif;

import com.ixdetec.bqmmsdk.stats.events.ViewStatistics;

/**
 * Counts each GIF shown; the counts go out as viewGIF events.
 */
public enum GifRequestRegistry {
	INSTANCE;

	public void register(String gifGuid) {
		ViewStatistics.gifViewCounter.log(gifGuid);
	}
}
