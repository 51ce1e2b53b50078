/*
 * Callback interface for emoji package events: one call delivers the initial package list, another
 * reports that all packages have downloaded.
 */
package com.ixdetec.bqmmsdk.emojikeyboard;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

import java.util.List;

public interface PackageListener {

	/**
	 * 初始化完成
	 */
	public void onInitDataFinish(List<EmojiPackage> packages);

	public void onPackageAllDownload();
}
