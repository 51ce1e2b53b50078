package com.ixdetec.baseframe.ui;

/**
 * The keyboard page base under the name the older pages use; see BaseFragment.
 */
public abstract class SupportFragment extends BaseFragment {
}
