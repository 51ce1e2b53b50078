package com.ixdetec.bqmmsdk.download;

import java.io.Serializable;
import java.util.List;

/**
 * A GIF split into PNG frames: the frame files and their delays in milliseconds, kept in the
 * prefs file of its package. The frame files are named after the GIF's guid and the frame index.
 * The two decoders name the same fields differently (gif guid or guid, package guid or package
 * id, frame delays or delays).
 */
public class GifDecodeResult implements Serializable {

	private static final long serialVersionUID = 3150372948118120557L;
	private String guid;
	private String packageId;
	private String path;
	private List<String> framePaths;
	private List<Integer> delays;
	private int frameCount;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setGifGuid(String guid) {
		this.guid = guid;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setPackageGuid(String packageId) {
		this.packageId = packageId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFramePrefix() {
		return guid;
	}

	public List<String> getFramePaths() {
		return framePaths;
	}

	public List<String> getFrames() {
		return framePaths;
	}

	public void setFramePaths(List<String> framePaths) {
		this.framePaths = framePaths;
	}

	public List<Integer> getDelays() {
		return delays;
	}

	public List<Integer> getFrameDelays() {
		return delays;
	}

	public void setDelays(List<Integer> delays) {
		this.delays = delays;
	}

	public void setFrameDelays(List<Integer> delays) {
		this.delays = delays;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}
}
