/*
 * Receives the emojis loaded for a tab, identified by its code.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

public interface FaceDataListener {

	void onInitFaceData(String tabCode, List<Emoji> emojis);
}
