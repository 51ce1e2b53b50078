/*
 * Declares one callback that receives a page position and page count.
 */
package com.ixdetec.bqmmsdk.emojikeyboard;

public interface OnTopPageChangedListener {

	void onTopPageChanged(int position, int pageCount);
}
