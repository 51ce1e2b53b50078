package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.utils.EmojiBeanConverter;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.AdBannerInfo;
import com.ixdetec.sop.api.sdk.ResultCallback;

/**
 * Loads the ad banner packages shown at the top of the package list.
 */
final class AdBannerCallback implements ResultCallback<AdBannerInfo> {
    private AdBannerInfo adBannerInfo;
    final EmojiPackageList list;

    AdBannerCallback(EmojiPackageList list) {
        this.list=list;
    }

    /**
     * A thrown error or a nonzero error code both hide the loading view and show the failure
     * layout.
     */
    @Override
    public void onError(Throwable arg1) {
        this.list.emptyView.setVisibility(View.GONE);
        this.list.failedLoadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(ApiResponseObject<AdBannerInfo> response) {
        if (response.getErrorCode().intValue() == 0) {
            // On success the loading view is left as it is; only the failure layout is hidden.
            this.list.failedLoadView.setVisibility(View.GONE);
            AdBannerInfo data = response.getData();
            list.adBannerInfo = EmojiBeanConverter.convertAdBanner(list, data);
            list.setupBanner(list.adBannerInfo.getEmojiPackages());
        } else {
            this.list.emptyView.setVisibility(View.GONE);
            this.list.failedLoadView.setVisibility(View.VISIBLE);
            KJLoger.debug("errorcode=" + response.getErrorCode() + " when getAdBanner");
        }
    }
}
