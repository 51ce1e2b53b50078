package com.valnezo.api;

import com.ixdetec.baseframe.bean.Promotion;

/**
 * Receives the promotion found for a GIF.
 */
public interface SearchCallback {
	void onResult(Promotion result);
}
