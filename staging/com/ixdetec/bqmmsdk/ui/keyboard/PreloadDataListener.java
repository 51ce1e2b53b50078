package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

public interface PreloadDataListener {

	void onInitPreloadData(String tabCode, List<Emoji> emojis);
}
