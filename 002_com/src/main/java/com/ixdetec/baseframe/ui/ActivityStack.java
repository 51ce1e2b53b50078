/*
 * Keeps one process-wide stack of activities. push creates the stack on first use and appends to
 * it, and remove drops a given activity by equality.
 */
package com.ixdetec.baseframe.ui;

import android.app.Activity;

import java.util.Stack;

/**
 *  Activity 堆栈
 */
public final class ActivityStack {

	private static Stack<StackableActivity> activities;

	private static final ActivityStack instance = new ActivityStack();

	private ActivityStack() {

	}
	
	public static ActivityStack getInstance() {
		return instance;
	}

	public  void push(StackableActivity c) {
		if (activities == null) {
			activities = new Stack<StackableActivity>();
		}
		activities.add(c);
	}

	public void remove(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activity = null;
		}
	}
}
