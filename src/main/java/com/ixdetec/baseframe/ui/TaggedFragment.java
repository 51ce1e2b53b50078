package com.ixdetec.baseframe.ui;

import android.support.v4.app.Fragment;

/**
 * A fragment that a pager can keep for reuse under a key of its own.
 */
public abstract class TaggedFragment extends Fragment {

	/**
	 * The key under which this fragment may be reused; null when it has none.
	 */
	public String getCacheTag() {
		return getCacheKey();
	}

	public abstract String getCacheKey();
}
