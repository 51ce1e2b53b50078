/*
 * A callback with a single method, onReloadDefaultPackage, which takes no arguments and returns
 * nothing.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

public interface ReloadListener {

	void onReloadDefaultPackage();
}
