/*
 * Handles the ad-banner response for the package list. On error code 0 it hides both error views,
 * converts the API data into adBannerInfo and passes its emoji packages to setupBanner. On a
 * failing code or a thrown error it hides the loading view and shows the failed-load view.
 */
package com.ixdetec.bqmmsdk.ui.store;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.utils.EmojiBeanConverter;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.AdBannerInfo;
import com.ixdetec.sop.api.sdk.ApiCallback;

final class EmojiPackageListAdBannerCallback
        implements ApiCallback<AdBannerInfo>
{
    final EmojiPackageList packageList;

    EmojiPackageListAdBannerCallback(EmojiPackageList packagelist)
    {
        packageList = packagelist;
    }

    @Override
    public final void onResponse(ApiResponseObject<AdBannerInfo> response)
    {
        // 8 is View.GONE and 0 is View.VISIBLE.
        if (response.getErrorCode().intValue() == 0)
        {
            // Hidden so a success after an earlier failure clears the failure view.
            packageList.failedLoadView.setVisibility(8);
            // The banner is stored before its packages are shown.
            packageList.adBannerInfo = EmojiBeanConverter.convertAdBanner(packageList, response.getData());
            packageList.bannerErrorView.setVisibility(8);
            packageList.setupBanner(packageList.adBannerInfo.getEmojiPackages());
            return;
        } else
        {
            // The loading view is hidden so only the failure view remains.
            packageList.emptyView.setVisibility(8);
            packageList.failedLoadView.setVisibility(0);
            // Logs the numeric code, for example "errorcode=5 when getAdBanner".
            KJLoger.debug((new StringBuilder("errorcode=")).append(response.getErrorCode()).append(" when getAdBanner").toString());
            return;
        }
    }

    @Override
    public final void onError(Throwable throwable)
    {
        // Same visibility changes as a failing code, but nothing is logged.
        packageList.emptyView.setVisibility(8);
        packageList.failedLoadView.setVisibility(0);
    }
}
