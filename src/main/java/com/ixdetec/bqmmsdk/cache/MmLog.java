package com.ixdetec.bqmmsdk.cache;

import com.ixdetec.baseframe.utils.Logger;

/**
 * The cache's debug log, written through the SDK's Logger.
 */
public final class MmLog {

	public static void d(String message) {
		Logger.debug(message);
	}
}
