/*
 * State of a detail-page DownloadTask: running, finished or failed.
 */
package com.ixdetec.bqmmsdk.utils;

public enum DownloadState {
    DOWNLOADING, SUCCESS, FAIL
}
