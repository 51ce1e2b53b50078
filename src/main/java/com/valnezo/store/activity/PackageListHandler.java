/*
 * Drives the store activity from the main thread using the activity's package-private fields,
 * which it holds through a strong reference. Message 0 moves the banner one page forward, relying
 * on the adapter's large count and modulo to wrap. REFRESH_EVENT_DATA recomputes every package's
 * downstate from three sources in turn, then creates the adapter and expands every group on the
 * first run, or notifies the existing adapter on later runs.
 */
package com.valnezo.store.activity;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmsdk.adapter.PackageCategoryAdapter;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;

import java.util.List;

/**
 * Runs on the main thread. what 0 advances the banner by one page, and REFRESH_EVENT_DATA
 * reapplies download states.
 */
final class PackageListHandler extends Handler {

    private DTStorePackageListActivity activity;

    PackageListHandler(DTStorePackageListActivity activity) {
        // The no-argument Handler constructor binds to the constructing thread's looper, here the
        // main thread that creates the activity.
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // For example, with 3 pages and current item 5, this moves to 6, which the adapter
                // shows as page 6 % 3 = 0.
                activity.bannerPager.setCurrentItem(activity.bannerPager.getCurrentItem() + 1);
                return;
            case DTStorePackageListActivity.REFRESH_EVENT_DATA:
                {
                    List showingPackageGuids = (List) msg.obj;
                    for (int i1 = 0; i1 < activity.packageCategories.size(); i1++) {
                        PackageCategoryBean packageCategoryBean = activity.packageCategories.get(i1);
                        for (int i2 = 0; i2 < packageCategoryBean.getEmojiPackages().size(); i2++) {
                            EmojiPackage ep;
                            // States are applied in order, and the last to match wins: reset to
                            // "0" unless already "2", then "2" if EmojiPrefs records
                            // "downloading", then "1" if the GUID is among the showing packages. A
                            // package that is both downloading and showing therefore ends as "1".
                            if ((ep = (EmojiPackage) packageCategoryBean.getEmojiPackages().get(i2)).getDownstate() == null || !ep.getDownstate().equals("2")) {
                                ((EmojiPackage) packageCategoryBean.getEmojiPackages().get(i2)).setDownstate("0");
                            }
                            EmojiPrefs.getInstance();
                            String s;
                            if ((s = EmojiPrefs.getPackageDownState(ep.getGuid())) != null && s.equals("downloading")) {
                                ep.setDownstate("2");
                            }
                            if (showingPackageGuids.contains(ep.getGuid())) {
                                ep.setDownstate("1");
                            }
                        }
                    }
                    // The first refresh creates the adapter on the shared packageCategories list;
                    // later refreshes only notify it, since that list is updated in place.
                    if (activity.adapter == null) {
                        activity.adapter = new PackageCategoryAdapter(activity, activity.packageCategories);
                        activity.listView.setAdapter(activity.adapter);
                        // Every group is expanded, which is the layout that getFlatListPosition
                        // assumes when it locates a row.
                        for (int i1 = 0; i1 < activity.packageCategories.size(); i1++) {
                            activity.listView.expandGroup(i1);
                        }
                    } else {
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
                }
            default:
                break;
        }
    }
}
