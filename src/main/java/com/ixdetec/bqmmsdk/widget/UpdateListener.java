/*
 * Declares one package-visible callback, update, taking no arguments.
 */
package com.ixdetec.bqmmsdk.widget;

interface UpdateListener {

	void update();
}
