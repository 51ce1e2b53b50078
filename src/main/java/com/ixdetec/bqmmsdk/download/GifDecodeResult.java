package com.ixdetec.bqmmsdk.download;

import com.ixdetec.bqmmsdk.core.GifRecord;
import com.ixdetec.bqmmsdk.gif.GifFrameSet;

import java.util.List;

/**
 * The frame set the two decoders write, under the names they use (gif guid, package guid, delays,
 * frames); the frame files are named after the GIF's guid and the frame index.
 */
public class GifDecodeResult extends GifFrameSet implements GifRecord {

	private static final long serialVersionUID = 3150372948118120557L;

	public void setGifGuid(String guid) {
		setGuid(guid);
	}

	public void setPackageGuid(String packageId) {
		setPackageId(packageId);
	}

	public String getFramePrefix() {
		return getGuid();
	}

	public List<String> getFrames() {
		return getFramePaths();
	}

	public List<Integer> getDelays() {
		return getFrameDurations();
	}

	public List<Integer> getFrameDelays() {
		return getFrameDurations();
	}

	public void setDelays(List<Integer> delays) {
		setFrameDurations(delays);
	}

	public void setFrameDelays(List<Integer> delays) {
		setFrameDurations(delays);
	}
}
