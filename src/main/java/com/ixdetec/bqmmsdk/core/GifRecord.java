package com.ixdetec.bqmmsdk.core;

import java.util.List;

/**
 * A stored GIF's frames as the GIF view reads them.
 */
public interface GifRecord {

	List<String> getFrames();

	int getFrameCount();
}
