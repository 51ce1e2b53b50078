package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

import java.util.List;

public interface PackageDataListener {

	void onPackageAllDownload();

	void onInitDataFinish(List<EmojiPackage> recommendPackage);
}
