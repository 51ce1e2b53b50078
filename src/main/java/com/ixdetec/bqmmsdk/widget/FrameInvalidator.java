package com.ixdetec.bqmmsdk.widget;

/**
 * Redraws what shows an animated span when its next frame is due.
 */
public interface FrameInvalidator {

	void invalidate();
}
