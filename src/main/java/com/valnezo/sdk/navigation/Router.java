package com.valnezo.sdk.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.valnezo.sdk.ValnezoCore;

/**
 * Opens an app promotion's link with whatever app handles it.
 */
public final class Router {

	private Router() {
	}

	/**
	 * Sends an ACTION_VIEW intent for the action URI, logging open_suc or open_fail to ValnezoCore
	 * under the given page and source.
	 */
	public static void open(Activity activity, String action, String page, String source) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
			// The handling app is started in a new task, separate from the calling activity's
			// task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			ValnezoCore.logAdEvent(page, "open_suc", source, null, null);
		} catch (ActivityNotFoundException e) {
			// Only a missing handler is caught here; it is logged as a failure rather than thrown.
			ValnezoCore.logAdEvent(page, "open_fail", source, null, null);
		}
	}
}
