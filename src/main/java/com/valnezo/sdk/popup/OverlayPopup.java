/*
 * Builds an AdPopup for the given ad and shows it at once in a full-screen translucent window
 * attached to the activity; onDestroy removes that window, and onShow and onHide do nothing.
 */
package com.valnezo.sdk.popup;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.valnezo.app.promotion.data.model.AdInfo;
import com.valnezo.sdk.image.ActivityScope;
import com.valnezo.sdk.f.panel.AdPopup;

public class OverlayPopup extends ActivityScope {
	private final AdPopup adPopup;

	public OverlayPopup(Activity activity, AdInfo ad, String page, String source, String adGroup, String instId) {
		super(activity);

		this.adPopup = new AdPopup(this, ad, page, source, adGroup, instId);
		// FLAG_ALT_FOCUSABLE_IM on a focusable window means it need not interact with the input
		// method and may be placed over it.
		WindowManager.LayoutParams pl = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				PixelFormat.TRANSLUCENT);
		pl.width = WindowManager.LayoutParams.MATCH_PARENT;
		pl.height = WindowManager.LayoutParams.MATCH_PARENT;
		activity.getWindowManager().addView(adPopup, pl);
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onDestroy() {
		activity.getWindowManager().removeView(adPopup);
	}
}
