package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixdetec.bqmmsdk.sdk.BQMM;

/**
 * The host's resources looked up by name, so the host can restyle the SDK. A name the host does
 * not define gives the default.
 */
public final class ColorResources {

	public static int getResourceId(String type, String name) {
		Context context = BQMM.getInstance().getApplicationContext();
		if (context == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getColor(String name, int defaultColor) {
		int id = getResourceId("color", name);
		if (id == 0) {
			return defaultColor;
		}
		return BQMM.getInstance().getApplicationContext().getResources().getColor(id);
	}

	public static Drawable getDrawable(String name, Drawable defaultDrawable) {
		int id = getResourceId("drawable", name);
		if (id == 0) {
			return defaultDrawable;
		}
		return BQMM.getInstance().getApplicationContext().getResources().getDrawable(id);
	}
}
