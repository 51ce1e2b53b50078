/*
 * Queries the server for preload categories only when the cached recommendations have expired. It
 * turns the category coded "recommend" into stored packages, saves the new validity and then tells
 * the local package manager. All of this work happens in the API callback, not in runInitTasks
 * itself.
 */
package com.ixdetec.bqmmsdk.manager;

import android.util.Log;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.LocalPackageManager;
import com.ixdetec.bqmmsdk.utils.EmojiBeanConverter;
import com.ixdetec.bqmmsdk.utils.SdkCacheManager;
import com.ixdetec.sop.api.category.PreloadCategoryApi;
import com.ixdetec.sop.api.client.ApiCallback;
import com.ixdetec.sop.api.models.ApiResult;
import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * What the keyboard starts once its local packages are loaded: the query of the recommended
 * packages, when the last one has expired. The result is stored and the keyboard told.
 */
public class InitTaskManager {

	private static InitTaskManager instance;

	public static synchronized InitTaskManager getInstance() {
		if (instance == null) {
			instance = new InitTaskManager();
		}
		return instance;
	}

	public void runInitTasks() {
		// The request is skipped while the stored expiry is at or after now; an expiry of zero or
		// any past time lets it through.
		if (SdkCacheManager.getInstance().getRecommendPackagesExpireTime() >= System.currentTimeMillis()) {
			return;
		}
		new PreloadCategoryApi().loadPreloadCategories(new ApiCallback<PackageCategory>() {
			@Override
			public void onSuccess(ApiResult<PackageCategory> apiResult) {
				// The list and the single data field are merged so that a result in either shape
				// is scanned.
				List<PackageCategory> categories = new ArrayList<PackageCategory>();
				if (apiResult.getDataList() != null) {
					categories.addAll(apiResult.getDataList());
				}
				if (apiResult.getData() != null) {
					categories.add(apiResult.getData());
				}
				for (PackageCategory category : categories) {
					// If several categories carry this code, each one overwrites the stored
					// packages, so the last one wins; with none, the old packages stay.
					if ("recommend".equals(category.getCodeField())) {
						List<EmojiPackage> packages = EmojiBeanConverter.convertPackagesWithFlag(
								BQMM.getInstance().getApplicationContext(), category.getEmoticonPackages(), false);
						SdkCacheManager.getInstance().setRecommendPackages(packages);
					}
				}
				// expires_in is in seconds; the stored validity is in milliseconds.
				SdkCacheManager.getInstance().setRecommendPackagesExpireTime(apiResult.getExpiresIn() * 1000);
				// The manager is told even when no recommend category was found.
				LocalPackageManager.getInstance().onRecommendLoaded();
			}

			@Override
			public void onError(Throwable throwable) {
				// Failures are only logged and the expiry is left untouched, so the next call
				// tries again.
				Log.w("InitTaskManager", "recommended packages: " + throwable);
			}
		});
	}
}
