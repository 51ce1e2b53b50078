/*
 * Opens the given action through Router as soon as it is built, then removes itself from
 * ValnezoCore's keyboard registry after a delay; its lifecycle callbacks do nothing.
 */
package com.valnezo.sdk.popup;

import android.app.Activity;

import com.valnezo.app.promotion.data.model.ActionInfo;
import com.valnezo.task.MainThread;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.image.ActivityScope;
import com.valnezo.sdk.navigation.Router;

public class AutoDismissPopup extends ActivityScope {
	public AutoDismissPopup(Activity activity, String page, String source, ActionInfo action) {
		super(activity);
		Router.open(activity, action.action, page, source);
		// 500 * 3 gives a 1500 ms delay before unregistering.
		MainThread.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ValnezoCore.unregisterKeyboard(AutoDismissPopup.this);
			}
		}, 500 * 3);
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onDestroy() {
	}
}
