/*
 * Handles the category list response for the package list screen. On a zero error code it hides
 * the failure view, replaces categories with the converted data, dismisses the empty view and
 * refreshes the packages. A thrown error or a nonzero code hides the empty view and shows the
 * failure view, which the refresh listener hides again on retry.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.utils.EmojiBeanConverter;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;
import com.ixdetec.sop.api.sdk.ResultCallback;

final class PackageCategoryCallback implements ResultCallback<PackageCategory> {
    final EmojiPackageList list;

    PackageCategoryCallback(EmojiPackageList list) {
        this.list=list;
    }

    @Override
    public void onError(Throwable arg1) {
        this.list.emptyView.setVisibility(View.GONE);
        this.list.failedLoadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(ApiResponseObject<PackageCategory> response) {
        if (response.getErrorCode().intValue() == 0) {
            this.list.failedLoadView.setVisibility(View.GONE);
            // The old list is cleared before the field is pointed at the list convertCategories
            // returns, so anything still holding the old reference sees an empty list.
            this.list.categories.clear();
            this.list.categories = EmojiBeanConverter.convertCategories(list, response.getDataList());
            this.list.emptyView.dismiss();
            // refreshPackages runs last, once categories holds the new data.
            list.refreshPackages();
        } else {
            this.list.failedLoadView.setVisibility(View.VISIBLE);
            this.list.emptyView.setVisibility(View.GONE);
            KJLoger.debug("errorcode =" + response.getErrorCode() + " when getCategoryList");
        }
    }
}
