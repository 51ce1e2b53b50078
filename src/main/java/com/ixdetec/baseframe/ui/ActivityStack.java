/*
 * Keeps a process-wide static stack of Initializable objects; push appends an element and pop
 * removes the given activity.
 */
package com.ixdetec.baseframe.ui;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {

	private static Stack<Initializable> stack;
	private static final ActivityStack instance;
	static {
		instance = new ActivityStack();
	}
	
	public static ActivityStack getInstance () { return instance; }
	
	private ActivityStack() {}
	
	public static void push(Initializable element) {
		if (null == stack) {
			stack = new Stack<Initializable> ();
		}
		stack.add(element);
	}
	
	/**
	 * Needs an earlier push, since only push creates the stack.
	 */
	public static void pop(Activity element) {
		stack.remove(element);
	}
	
}
