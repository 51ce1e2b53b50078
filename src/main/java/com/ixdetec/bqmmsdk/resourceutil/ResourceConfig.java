/*
 * Static values shared across threads: maxRetry, two volatile counters, and a log tag built from
 * FileDownloader's class name.
 */
package com.ixdetec.bqmmsdk.resourceutil;

import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.download.FileDownloader;

public final class ResourceConfig {
  public final static String TAG = AppUtils.getClassName(FileDownloader.class);
  public static int maxRetry = 10;
  public volatile static int loadingCount = 0;
  public volatile static int pendingCount = 0;
}
