package com.valnezo.api;

/**
 * Receives the answer of a yes/no check.
 */
public interface BoolCallback {
	void onResult(boolean result);
}
