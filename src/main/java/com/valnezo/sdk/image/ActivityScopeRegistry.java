/*
 * Keeps one ScopeHolder per activity, so that a registered scope can be looked up from its
 * activity.
 */
package com.valnezo.sdk.image;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Maps each activity to the holder of its registered scopes.
 * 
 */
public class ActivityScopeRegistry {
	/**
	 * Keys and holders are both weak, so an entry returns nothing once the activity or its holder
	 * is no longer referenced elsewhere.
	 */
	private final WeakHashMap<Activity, WeakReference<ScopeHolder>> registry = new WeakHashMap<Activity, WeakReference<ScopeHolder>>();
	
	public void register(final ActivityScope scope) { 
		final Activity activity = scope.getActivity();
		final WeakReference<ScopeHolder> previous = registry.get(activity);
		final ScopeHolder outer = previous != null ? previous.get() : null;
		// A missing or collected holder is replaced by a new one; otherwise the existing holder
		// takes the scope.
		if (outer == null) {
			registry.put(activity, new WeakReference<ScopeHolder>(new ScopeHolder(scope)));
		} else {
			outer.setScope(scope);
		}
	}
	
	/**
	 * Returns null when the activity has no live holder.
	 */
	public ActivityScope lookup(final Activity activity) {
		final WeakReference<ScopeHolder> previous = registry.get(activity);
		final ScopeHolder ref = previous != null ? previous.get() : null;
		return ref == null ? null : ref.getScope();
	}

	/**
	 * Removes scope from its activity's holder.
	 */
	public void unregister(final ActivityScope scope) {
		final Activity activity = scope.getActivity();
		final WeakReference<ScopeHolder> previous = registry.get(activity);
		final ScopeHolder outer = previous != null ? previous.get() : null;
		if (outer != null) {
			outer.clearScope(scope);
		}
	}
}
