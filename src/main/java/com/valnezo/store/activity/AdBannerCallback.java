/*
 * Turns the "index" ad banner response into the banner header of DTStorePackageListActivity,
 * writing straight into the activity's package-private fields. A failure hides the loading view,
 * shows the failed view and clears adLoaded. A success converts the EmojiBanner into an
 * AdBannerInfoBean. Unless the activity is already destroyed, it then builds one ImageView page
 * and one radio dot per package, installs the pager adapter, click and page listeners, and queues
 * the first auto-advance message. adLoaded and listLoaded are shared with CategoryListCallback,
 * and whichever of the two callbacks finishes last with both flags set starts the shop-page visit
 * timer.
 */
package com.valnezo.store.activity;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.executor.TaskCallback;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.api.model.EmojiBanner;
import com.ixdetec.bqmmsdk.bean.AdBannerInfoBean;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;

import java.util.ArrayList;
import java.util.List;

final class AdBannerCallback extends ResponseCallback {

    private DTStorePackageListActivity activity;

    AdBannerCallback(DTStorePackageListActivity activity) {
        // ExecType.UI is requested because both result methods below touch views directly.
        super(TaskCallback.ExecType.UI);
        this.activity = activity;
    }

    @Override
    public final void onFailure(int callbackCode, String callbackMessage) {
        // The loading view is hidden first so that only the failed view remains on screen.
        activity.emptyView.hide();
        activity.failedView.setVisibility(View.VISIBLE);
        // Clearing adLoaded stops CategoryListCallback from starting the visit timer for this
        // attempt.
        activity.adLoaded = false;
    }

    @Override
    public final void onSuccess(Object data, long totalPage) {
        EmojiBanner adBannerData = (EmojiBanner) data;
        // 8 is View.GONE, so a failed view left over from an earlier attempt disappears.
        activity.failedView.setVisibility(8);
        Activity activityContext = activity.context;
        AdBannerInfoBean adBannerInfoBean = new AdBannerInfoBean();
        adBannerInfoBean.setGuid(adBannerData.getGuid());
        adBannerInfoBean.setBannerName(adBannerData.getBannerName());
        adBannerInfoBean.setCodeField(adBannerData.getCode());
        adBannerInfoBean.setCreatetime(adBannerData.getCreateTime());
        adBannerInfoBean.setUpdatetime(adBannerData.getUpdateTime());
        adBannerInfoBean.setActive(adBannerData.getIsActive());
        // The sticker packages are converted with the activity context; the resulting list is what
        // the banner pages and the click handler index into.
        adBannerInfoBean.setEmojiPackages(DensityUtils.toEmojiPackages(activityContext, adBannerData.getStickerPackages()));
        activity.adBanner = adBannerInfoBean;
        // The loading view is hidden only once the category list has also arrived; if the list
        // comes later, CategoryListCallback hides it when it finds adBanner set.
        if (activity.packageCategories != null && activity.packageCategories.size() > 0) {
            activity.emptyView.hide();
        }
        // case success, banner has items.
        activity.bannerErrorView.setVisibility(8);
        // This list is never null-checked, so the code below assumes the conversion returns a
        // list, possibly empty.
        List list = activity.adBanner.getEmojiPackages();
        // Activity.isDestroyed only exists from API 17, so on older versions the check is skipped
        // by short-circuit and the views are built regardless.
        if (Build.VERSION.SDK_INT < 17 || !activity.context.isDestroyed()) {
            activity.emojiPackages = list;
            // introTexts and bannerUrls are parallel to the package list, so page index i maps to
            // package i, intro i and dot i.
            activity.introTexts = new String[list.size()];
            ArrayList arrayList = new ArrayList<>();
            String[] bannerUrls = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                bannerUrls[i] = ((EmojiPackage) list.get(i)).getBanner();
                activity.introTexts[i] = ((EmojiPackage) list.get(i)).getIntro();
            }
            // set banner intro
            if (activity.introTexts.length > 0) {
                activity.bannerText.setText(activity.introTexts[0]);
            }
            // Old dots are removed first so that a reload through the retry button does not append
            // a second row.
            activity.bannerPointGroup.removeAllViews();
            activity.bannerPointButtons = new RadioButton[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // -1 is MATCH_PARENT in both directions, so each image fills its page, stretched
                // by FIT_XY.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                ImageLoader.with(imageView).placeholder("bqmm_ui_image_bg").load(bannerUrls[i]);
                arrayList.add(imageView);
                RadioButton radioButton = new RadioButton(activity.context);
                radioButton.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
                radioButton.setButtonDrawable(DrawableFactory.createOvalStateDrawable());
                // The dot's width and height in pixels are both taken from
                // ResourceConfig.maxRetry.
                int size = ResourceConfig.maxRetry;
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(size, size);
                // Each dot gets a 10 dp left margin, rounded to whole pixels.
                layoutParams.leftMargin = Math.round(DensityUtils.dpToPxScaled(10.0F));
                activity.bannerPointGroup.addView(radioButton, layoutParams);
                // Only the first dot starts checked, matching setCurrentItem(0) below.
                if (i == 0) {
                    radioButton.setChecked(true);
                }
                activity.bannerPointButtons[i] = radioButton;
            }
            // With more than two packages the adapter reports Integer.MAX_VALUE pages and wraps by
            // modulo, so advancing one page at a time never reaches an end.
            activity.bannerPager.setAdapter(activity.new BannerPagerAdapter(arrayList));
            activity.bannerPager.setCurrentItem(0);
            // Every page's listener opens the package at currentBannerIndex, which the page change
            // listener keeps up to date.
            activity.bindBannerClickListeners(arrayList);
            activity.bannerPager.setOnPageChangeListener(activity.new BannerPageChangeListener(arrayList));
            //定时轮播图片，需要在主线程里面修改 UI
            activity.handler.sendEmptyMessageDelayed(0, 4000L);
        }
        // adLoaded is set even when the destroyed-activity check skipped the view setup.
        activity.adLoaded = true;
        // listLoaded being true means the category list finished first, so this callback starts
        // the timer; clearing firstResume lets later onResume calls restart it.
        if (activity.listLoaded) {
            EventManager.pageStart(EventManager.EventType.visitTimeOnShopPage.toString());
            activity.firstResume = false;
        }
    }
}
