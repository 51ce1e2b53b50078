package com.ixdetec.bqmmsdk.gif;

import java.io.Serializable;
import java.util.List;

/**
 * A GIF split into PNG frames: the frame files and how long each shows, in milliseconds, kept in
 * the prefs file of its package under the GIF's guid.
 */
public class GifFrameSet implements Serializable {

	private static final long serialVersionUID = -2715260334532471875L;
	private String guid;
	private String packageId;
	private List<String> framePaths;
	private List<Integer> frameDurations;
	private int frameCount;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public List<String> getFramePaths() {
		return framePaths;
	}

	public void setFramePaths(List<String> framePaths) {
		this.framePaths = framePaths;
	}

	public List<Integer> getFrameDurations() {
		return frameDurations;
	}

	public void setFrameDurations(List<Integer> frameDurations) {
		this.frameDurations = frameDurations;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}
}
