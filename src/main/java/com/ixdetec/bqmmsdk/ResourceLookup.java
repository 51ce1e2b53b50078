/*
 * Adds findId, which passes the type and name through to the inherited getResourceId lookup.
 */
package com.ixdetec.bqmmsdk;

import android.content.Context;

import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;

/**
 * Another generation's name for ResourceUtils.
 */
public class ResourceLookup extends ResourceUtils {

	public static int findId(Context context, String type, String name) {
		return getResourceId(context, type, name);
	}
}
