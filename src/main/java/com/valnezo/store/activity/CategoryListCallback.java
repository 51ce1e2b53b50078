/*
 * Handles the category list response for DTStorePackageListActivity on the thread type its caller
 * chooses; loadCategoryList passes UI. A failure shows the failed view, counts a fail event,
 * clears listLoaded and logs the code and message. A non-empty success refills the shared
 * packageCategories list in place and registers the activity as an EmojiPackageManager observer.
 * It then starts refreshDownloadStates, whose message to PackageListHandler builds or refreshes
 * the list adapter.
 */
package com.valnezo.store.activity;

import android.app.Activity;
import android.view.View;

import com.valnezo.executor.TaskCallback;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.remote.DataCallback;
import com.valnezo.store.api.model.Category;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;

import java.util.ArrayList;
import java.util.List;

final class CategoryListCallback extends DataCallback {

    private DTStorePackageListActivity activity;

    CategoryListCallback(DTStorePackageListActivity activity, TaskCallback.ExecType execType) {
        super(execType);
        this.activity = activity;
    }

    @Override
    public final void onFailure(int callbackCode, String callbackMessage) {
        activity.emptyView.hide();
        activity.failedView.setVisibility(View.VISIBLE);
        // The fail event is counted here only; the banner failure path counts nothing.
        EventManager.countEvent(EventManager.EventType.loadShopPageFail.toString());
        activity.listLoaded = false;
        Logger.log("errorcode =" + callbackCode + " " + callbackMessage + " when getCategoryList");
    }

    @Override
    public final void onSuccess(Object data, long totalPage) {
        List list = (List) data;
        activity.failedView.setVisibility(8);
        // The list is cleared before the size check, so a null or empty response leaves it empty,
        // with listLoaded unchanged and the loading view still shown.
        activity.packageCategories.clear();
        if (list != null && list.size() > 0) {
            Activity activityContext = activity.context;
            // Each Category is converted with the activity context into the bean type that
            // PackageCategoryAdapter reads.
            List categoryBeans = new ArrayList<>();
            for (int i1 = 0; i1 < list.size(); i1++) {
                categoryBeans.add(DensityUtils.toCategoryBean(activityContext, (Category) list.get(i1)));
            }
            // The list is filled in place rather than replaced, because the adapter, once created,
            // holds this same list object.
            activity.packageCategories.addAll(categoryBeans);
            // This mirrors the check in AdBannerCallback: the loading view goes away only after
            // both responses have succeeded.
            if (activity.adBanner != null) {
                activity.emptyView.hide();
            }
            activity.listLoaded = true;
            // Once registered, EmojiPackageManager notifications reach update(), which recomputes
            // download states.
            EmojiPackageManager.getInstance().addObserver(activity);
            activity.refreshDownloadStates();
            EventManager.countEvent(EventManager.EventType.loadShopPageSuccess.toString());
            // listLoaded was set just above, so this in effect tests adLoaded, meaning the banner
            // finished first.
            if (activity.listLoaded && activity.adLoaded) {
                EventManager.pageStart(EventManager.EventType.visitTimeOnShopPage.toString());
                activity.firstResume = false;
            }
        }
    }
}
