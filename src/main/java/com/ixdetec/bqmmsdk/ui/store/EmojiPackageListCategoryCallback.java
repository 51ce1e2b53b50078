/*
 * Handles the category-list reply for EmojiPackageList. On success it swaps in the newly converted
 * categories, hides the failure and empty views, and refreshes the packages. On an error code or a
 * thrown error it shows the failure view and hides the empty view.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.utils.EmojiBeanConverter;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;
import com.ixdetec.sop.api.sdk.ApiCallback;

final class EmojiPackageListCategoryCallback implements ApiCallback<PackageCategory> {
	final EmojiPackageList packageList;

	EmojiPackageListCategoryCallback(EmojiPackageList packageList) {
		this.packageList = packageList;
	}

	@Override
	public final void onResponse(ApiResponseObject<PackageCategory> response) {
		if (response.getErrorCode() == 0) {
			packageList.failedLoadView.setVisibility(View.GONE);
			// The old list object is emptied before the field is replaced, so any other holder of
			// that object sees it empty.
			packageList.categories.clear();
			packageList.categories = EmojiBeanConverter.convertCategories(packageList, response.getDataList());
			packageList.emptyView.dismiss();
			// The refresh runs only after the new categories are in place.
			packageList.refreshPackages();
		} else {
			// Only error code 0 counts as success; any other code is logged with its value.
			packageList.failedLoadView.setVisibility(View.VISIBLE);
			packageList.emptyView.setVisibility(View.GONE);
			KJLoger.debug("errorcode =" + response.getErrorCode() + " when getCategoryList");
		}
	}

	@Override
	public final void onError(Throwable e) {
		// A thrown error gets the same views as an error code, but the log message has no code.
		packageList.emptyView.setVisibility(View.GONE);
		packageList.failedLoadView.setVisibility(View.VISIBLE);
		KJLoger.debug("onError when getCategoryList");
	}
}
