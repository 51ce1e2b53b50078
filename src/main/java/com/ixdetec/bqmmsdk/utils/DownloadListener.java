package com.ixdetec.bqmmsdk.utils;

/**
 * Told each state change of a package download.
 */
public abstract class DownloadListener {

	public abstract void onDownloadStateChanged(DownloadProgress progress);
}
