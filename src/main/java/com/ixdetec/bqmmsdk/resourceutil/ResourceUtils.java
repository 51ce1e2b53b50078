package com.ixdetec.bqmmsdk.resourceutil;

import android.content.Context;

import com.ixdetec.bqmmsdk.resource.ResourceHelper;

/**
 * Looks up resources by name: an id by type and name (0 when there is none), a colour with its
 * default.
 */
public class ResourceUtils {

	public static int getResourceId(Context context, String type, String name) {
		return ResourceHelper.getIdentifier(context, type, name);
	}

	public static int getResourceId(String type, String name) {
		return com.ixdetec.bqmmsdk.widget.ResourceHelper.getResourceId(type, name);
	}

	/**
	 * The colour of that name, or the default when the host has none.
	 */
	public static int getColor(String name, int defaultValue) {
		return com.ixdetec.bqmmsdk.widget.ResourceHelper.getColor2(name, defaultValue);
	}

	/**
	 * The string of that name, or the default when the host has none.
	 */
	public static String getString(String name, String defaultValue) {
		return com.ixdetec.bqmmsdk.widget.ResourceHelper.getString(name, defaultValue);
	}
}
