/*
 * Shows a full-screen search panel in its own window over the activity and logs when that window
 * is added or removed. The constructor adds the window at once, and onDestroy removes it. The
 * inputEnabled flag, switched by enableInput and disableInput, decides three things: whether
 * onShow hides the activity's soft keyboard, whether onHide shows it for the panel's edit text,
 * and whether onDestroy hides it before the window goes.
 */
package com.valnezo.sdk.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.image.ActivityScope;
import com.valnezo.sdk.f.panel.SearchPanel;

import java.util.HashMap;

public class GifSearchPopup extends ActivityScope {
	private final SearchPanel searchView;
	private boolean windowAdded = false;
	private boolean inputEnabled = false;

	public GifSearchPopup(Activity activity) {
		super(activity);

		this.searchView = new SearchPanel(this);
		showWindow();
	}

	public void showWindow() {
		// windowAdded keeps the same view from being added twice, which WindowManager rejects, and
		// lets hideWindow skip removing a view that was never added.
		if (!windowAdded) {
			windowAdded = true;
			// Flags of 0 leave the window focusable so the panel can take key input; MATCH_PARENT
			// on both sides covers the whole activity.
			WindowManager.LayoutParams pl = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
					0,
					PixelFormat.TRANSLUCENT);
			pl.width = WindowManager.LayoutParams.MATCH_PARENT;
			pl.height = WindowManager.LayoutParams.MATCH_PARENT;
			activity.getWindowManager().addView(searchView, pl);
			ValnezoCore.logEvent("trigerGifSearchWindow", new HashMap<String, String>());
		}
	}

	private void hideWindow() {
		if (windowAdded) {
			windowAdded = false;
			getActivity().getWindowManager().removeView(searchView);
			ValnezoCore.logEvent("dismissGifSearchWindow", new HashMap<String, String>());
		}
	}

	@Override
	public void onShow() {
		if (inputEnabled) {
			InputMethodManager imm = (InputMethodManager)
					activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onHide() {
		if (inputEnabled) {
			InputMethodManager imm = (InputMethodManager)
					activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(searchView.getEditText(), 0);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (inputEnabled) {
			InputMethodManager imm = (InputMethodManager)
					activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// Runs before hideWindow so the edit text is still attached when its window token
				// is read.
				imm.hideSoftInputFromWindow(searchView.getEditText().getWindowToken(), 0);
			}
		}
		hideWindow();
	}

	public void enableInput() {
		if (!this.inputEnabled) {
			this.inputEnabled = true;
		}
	}

	public void disableInput() {
		if (this.inputEnabled) {
			this.inputEnabled = false;
		}
	}
}
