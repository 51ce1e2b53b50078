package com.ixdetec.bqmmsdk.resource;

import android.content.Context;

/**
 * Looks up the id of a resource by its type and name in the host's package, 0 when there is none.
 */
public class ResourceHelper {

	public static int getIdentifier(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
