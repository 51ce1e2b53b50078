package com.valnezo.sdk.image;

import android.app.Activity;

/**
 * A scope bound to a single activity.
 * 
 */
public abstract class ActivityScope {
	/**
	 * Set by attach, which only this package can call. It is null until attached.
	 */
	protected ScopeHolder scope;
	protected final Activity activity;
	
	public ActivityScope(final Activity activity) {
		this.activity = activity;
	}

	/**
	 * Stores the holder this scope belongs to.
	 */
	void attach(final ScopeHolder scope) {
		this.scope = scope;
	}

	/**
	 * Returns the activity that this scope is associated with.
	 */
	public Activity getActivity() { return activity; }

	public abstract void onShow();
	public abstract void onHide();
	protected abstract void onDestroy();
}
