package com.ixdetec.bqmmsdk.ui.keyboard;

/**
 * The owner of a FacePageFragment, set on it by the keyboard.
 */
public interface IFaceFragmentListener {
}
