/*
 * Shows the sticker store: a banner pager in the list header and an expandable list of package
 * categories, each group listing its packages with inline adverts. c() builds the views and starts
 * two independent network loads, one for banner data and one for categories; each success fills
 * its own part, and the visit-time event ends only once both have succeeded. A worker thread
 * gathers the guids of installed packages and hands them to the handler, which recomputes every
 * package's download state and then creates or refreshes the list adapter. Download progress
 * arrives through a listener registered while the page is resumed and repaints only the visible
 * button, while a scheduled executor posts messages that advance the banner every four seconds.
 */
package com.valnezo.store.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.base.promotion.config.model.BannerItem;
import com.valnezo.base.promotion.config.model.PrefKeys;
import com.valnezo.base.promotion.config.model.PromotionConfig;
import com.valnezo.a.promotion.PromotionClient;
import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.app.json.model.AdvertItem;
import com.valnezo.task.AsyncCallback;
import com.valnezo.task.MainThread;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.widget.video.AssetDrawable;
import com.valnezo.store.DTStoreManager;
import com.valnezo.store.api.endpoint.AdBannerApi;
import com.valnezo.store.api.endpoint.CategoryApi;
import com.valnezo.store.api.StoreCallback;
import com.valnezo.store.api.ResultCallback;
import com.valnezo.store.api.model.StoreResponse;
import com.valnezo.store.api.model.StoreCategory;
import com.valnezo.store.view.item.StoreItem;
import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.adapter.PackageExpandableAdapter;
import com.ixdetec.bqmmsdk.view.DrawableLoader;
import com.ixdetec.bqmmsdk.view.HeaderBarFactory;
import com.ixdetec.bqmmsdk.bean.AdBannerInfoBean;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.download.task.DownloadListener;
import com.ixdetec.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmsdk.download.DownloadTask.DownloadState;
import com.ixdetec.bqmmsdk.download.EmojiPackageRepository;
import com.ixdetec.bqmmsdk.packages.EmojiPackageManager;
import com.ixdetec.bqmmsdk.packages.EmojiDataManager;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.view.status.EmptyView;
import com.ixdetec.bqmmsdk.view.status.PackageGridView;
import com.ixdetec.bqmmsdk.helper.CacheManager;
import com.ixdetec.bqmmsdk.helper.ImageLoader;
import com.ixdetec.bqmmsdk.helper.PackageParser;
import com.ixdetec.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmsdk.widget.ResourceUtils;
import com.ixdetec.bqmmsdk.resourceutil.ResourceIds;
import com.ixdetec.bqmmsdk.resourceutil.strings.StringKeys;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the list's child-click handler and as an Observer of EmojiPackageManager, whose
 * notifications rerun the installed-package scan. Download states live on each EmojiPackage as
 * strings: "0" not downloaded, "1" downloaded, "2" downloading.
 */
public class DTStorePackageListActivity extends KJActivity implements
        ExpandableListView.OnChildClickListener, Observer {
    private View rootView;
    /**
     * Shown when either load fails; its retry button reruns both loads.
     */
    PackageGridView failedLayout;
    /**
     * Loading/empty indicator; hidden once data arrives or a load fails, and put into state 2 on
     * retry.
     */
    EmptyView emptyLayout;
    /**
     * Banner error image inside the list header, hidden when banner data loads.
     */
    ImageView errorImageView;

    private ExpandableListView expandableListView;
    private ViewPager bannerViewPager;
    private RadioGroup radioGroup;
    /**
     * One radio indicator per banner page, added in the same order as the pager images, so a page
     * index modulo the image count selects its button.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private int currentItem;
    /**
     * True until the first idle scroll state and again after each drag, so the next idle state
     * starts exactly one new auto-scroll executor.
     */
    private boolean isContinue = true;
    /**
     * Auto-scroll executor; replaced on idle-after-drag and in onRestart, shut down on drag and in
     * onStop.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Category list owned by this activity: loadCategories clears and refills it in place, and the
     * adapter, the download listener and the button updates all index into it as
     * [category][package].
     */
    List<PackageCategoryBean> packageCategories = new ArrayList<PackageCategoryBean>();
    private EmojiDataManager packageManager;
    /**
     * Packages shown as banner pages after the promotion banners, kept for the click handlers.
     */
    private List<EmojiPackage> emojiPackages;
    /**
     * Promotion banners from the "bannerPage" config page; they occupy the first pager slots, and
     * bannerUrls holds the tracked URL for each banner at the same index.
     */
    private BannerItem[] banners;
    private String[] bannerUrls;
    /**
     * Rows per group as shown in the list: StoreItem(j) stands for package j of the category and
     * StoreItem(advert) for an inserted advert, so a row index differs from a package index once
     * adverts are inserted.
     */
    private ArrayList<List<StoreItem>> packageGroupList;
    private PackageExpandableAdapter packageListAdapter;
    /**
     * Stays true until both loads have succeeded; while it is true onResume skips ending the
     * visit-time event.
     */
    boolean visitPaused = true;
    /**
     * Set by a successful banner load and cleared by a failed one; together with packFinish it
     * decides when the visit-time event ends.
     */
    boolean bannerFinish;
    boolean packFinish;

    /**
     * Held in a field so the same instance can be added in onResume and removed in onPause.
     */
    private DownloadListener downloadListener = new DownloadStateListener(this);

    /**
     * 异步获取数据
     */
    private Handler handler = new Handler() {
        // Runs on the thread that created the activity, the main thread. Message 74502 carries the
        // installed-guid list from startPackageThread; message 0, which is also what the bare
        // obtainMessage() in BannerAutoScrollTask sends, advances the banner by one page.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 74502:
                    // The list is built by collectDownloadedGuids, so the unchecked cast matches
                    // what is sent.
                    List<String> guids = (List<String>) msg.obj;
                    updateDownloadStates(guids);
                    break;
                case 0:
                    bannerViewPager.setCurrentItem(bannerViewPager
                            .getCurrentItem() + 1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the activity weakly so the download repository's reference does not keep a finished
     * activity alive; each event is dropped if the activity or its adapter is gone.
     */
    private static class DownloadStateListener extends DownloadListener {
        WeakReference<DTStorePackageListActivity> activityRef = null;

        DownloadStateListener(DTStorePackageListActivity activity) {
            activityRef = new WeakReference<DTStorePackageListActivity>(
                    activity);
        }

        @Override
        public void onStateChanged(DownloadTask task) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            DTStorePackageListActivity activity = activityRef.get();

            if (activity.packageListAdapter == null) {
                return;
            }

            // Locates the package as "category@package" text, e.g. "1@3" parses to x=1, y=3;
            // packages not in the current categories are ignored.
            String indices = activity.findPackageIndex(task.getPackage()
                    .getGuid());
            if (indices == null) {
                return;
            }

            int x = Integer.valueOf(indices.split("@")[0]);
            int y = Integer.valueOf(indices.split("@")[1]);

            // Each branch writes the new state into the package model first, then repaints the
            // button if its row is on screen.
            if (task.state.equals(DownloadState.DOWNLOADING)) {
                float progress = task.getProgress() / task.getMax();
                // A progress of 0 is stored as -1, the same marker used for no progress, so
                // updateDownloadButton leaves the percentage text unchanged for it.
                if (task.getProgress() == 0) {
                    progress = -1;
                }
                activity.packageCategories.get(x).getEmojiPackages().get(y)
                        .setDownloadpro(progress);
                activity.packageCategories.get(x).getEmojiPackages().get(y)
                        .setDownstate("2");
                activity.updateDownloadButton(x, y, task, true, progress);
            } else if (task.state.equals(DownloadState.DONE)) {
                activity.packageCategories.get(x).getEmojiPackages().get(y)
                        .setDownstate("1");
                activity.packageCategories.get(x).getEmojiPackages().get(y)
                        .setDownloadpro(-1);
                activity.updateDownloadButton(x, y, task, false, -1);
            } else if (task.state.equals(DownloadState.FAIL)) {
                activity.packageCategories.get(x).getEmojiPackages().get(y)
                        .setDownstate("0");
                activity.packageCategories.get(x).getEmojiPackages().get(y)
                        .setDownloadpro(-1);
                activity.updateDownloadButton(x, y, task, false, -1);
            }
        }
    }

    /**
     * Repaints the DownloadButton of package y in category x. Because y is a package index, it is
     * first mapped to adIndex, the row that holds StoreItem y, since adverts inserted before it
     * shift rows down; e.g. with an advert at row 0, package 0 sits at row 1.
     */
    private void updateDownloadButton(int x, int y, DownloadTask task,
                                      boolean isDown, float downloadpro) {

        int firstVisiblePosition = expandableListView
                .getFirstVisiblePosition();
        int lastVisiblePosition = expandableListView.getLastVisiblePosition();

        // A -1 from getFlatPosition means an earlier group reported -1 children, so no position
        // can be computed.
        if (getFlatPosition(x, y) == -1) {
            return;
        }

        List<StoreItem> adList = packageGroupList.get(x);
        int adIndex = -1;
        for (int i = 0; i < adList.size(); i++) {
            if (adList.get(i).index != null
                    && adList.get(i).index.intValue() == y) {
                adIndex = i;
                break;
            }
        }

        // No row refers to this package, so there is nothing to repaint.
        if (adIndex == -1) {
            return;
        }

        // 不可见范围内不执行
        if (getFlatPosition(x, adIndex) > lastVisiblePosition
                || getFlatPosition(x, adIndex) < firstVisiblePosition) {
            return;
        }
        // Only on-screen rows are touched. The row is found by a view id equal to its flat
        // position, then the button by a fixed child id; if that child is missing or not a
        // DownloadButton the call ends.
        View view = expandableListView.findViewById(getFlatPosition(x, adIndex));
        View childView = view.findViewById(570425348);
        if (childView == null || !(childView instanceof DownloadButton)) {
            return;
        }
        DownloadButton downloadButton = (DownloadButton) childView;
        // Downloading mode keeps the button disabled and sets the percentage only when the stored
        // progress is not -1, e.g. a progress of 0.37 is shown as 37.
        if (isDown) {
            // 正在下载中
            downloadButton.setButtonMode(1);
            if (packageCategories.get(x).getEmojiPackages().get(y)
                    .getDownloadpro() != -1) {
                downloadButton.setProgressText(StringKeys.downloadProgress,
                        Math.round(downloadpro * 100));
                downloadButton.setProgressColor(ResourceUtils.getColor(
                        "bqmm_download_button_progress_color",
                        Color.WHITE));
                downloadButton
                        .setProgressBackground(ResourceUtils
                                .getColor(
                                        "bqmm_download_button_progress_background_color",
                                        Color.WHITE));
            }
            childView.setEnabled(false);
        } else {
            // Done shows a disabled "downloaded" button in the downloaded colours; fail re-enables
            // it with the download label and colours so it can be pressed again.
            if (task.state.equals(DownloadState.DONE)) {
                // 下载完成
                childView.setEnabled(false);

                downloadButton.setProgressText(
                        StringKeys.downloadCompleted, 0);
                downloadButton.setText(StringKeys.downloaded);
                downloadButton.setTextColor(ResourceUtils.getColor(
                        "bqmm_download_button_text_color_downloaded",
                        0xffBCBCBC));
                downloadButton
                        .setBorderColor(ResourceUtils
                                .getColor(
                                        "bqmm_download_button_border_color_downloaded",
                                        0xffBCBCBC));
                childView.setBackgroundColor(ResourceUtils.getColor(
                        "bqmm_download_button_background_color_downloaded",
                        Color.WHITE));
                downloadButton.setButtonMode(0);
            } else if (task.state.equals(DownloadState.FAIL)) {
                // 下载失败
                downloadButton.setButtonMode(0);
                childView.setEnabled(true);
                downloadButton.setText(StringKeys.download);
                downloadButton.setTextColor(ResourceUtils.getColor(
                        "bqmm_download_button_text_color_download",
                        0xff1AC6DF));
                ((DownloadButton) childView)
                        .setBorderColor(ResourceUtils
                                .getColor(
                                        "bqmm_download_button_border_color_download",
                                        0xffBCBCBC));
                childView.setBackgroundColor(ResourceUtils.getColor(
                        "bqmm_download_button_background_color_download",
                        Color.WHITE));
            }
        }
    }

    /**
     * Linear search over all categories for the first package with this guid, returning "i@j" or
     * null when absent; equals is called on each package's guid, so those guids must be non-null.
     */
    private String findPackageIndex(String guid) {
        for (int i = 0; i < packageCategories.size(); i++) {
            for (int j = 0; j < packageCategories.get(i).getEmojiPackages()
                    .size(); j++) {
                if (packageCategories.get(i).getEmojiPackages().get(j).getGuid()
                        .equals(guid)) {
                    return i + "@" + j;
                }
            }
        }
        return null;
    }

    /**
     * Converts a (group, child-row) pair into an ExpandableListView flat position, relying on
     * every group being expanded. Starting from 2, each earlier group adds one for its group row
     * plus its child count; e.g. x=1, y=3 with 4 children in group 0 gives 2+1+4+3 = 10.
     */
    private int getFlatPosition(int x, int y) {
        // list position of a child: the leading rows, then each earlier group row and its children
        int flatPosition = 2;
        for (int i = 0; i < x; i++) {
            flatPosition = flatPosition + 1;
            // A child count of -1 aborts with -1, which callers treat as no position.
            if (packageListAdapter.getChildrenCount(i) == -1) {
                return -1;
            }
            flatPosition = flatPosition + packageListAdapter.getChildrenCount(i);
        }
        return flatPosition + y;
    }

    @Override
    public void a() {
        rootView = HeaderBarFactory.createRootView(this);
        setContentView(rootView);
        MainThread.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
    }

    @Override
    public void b() {
        super.b();
    }

    @Override
    public void c() {
        // Every view is found by an id looked up in Map<String,Integer> tags: the root view's tag
        // maps names to ids for the title bar, list and status layouts, and the title bar's own
        // tag maps the back, settings and title views.
        super.c();
        @SuppressWarnings("unchecked")
        Map<String, Integer> rootViewTagMap = (Map<String, Integer>) rootView
                .getTag();
        View titleView = findViewById(rootViewTagMap
                .get("storeListViewTitleView"));
        @SuppressWarnings("unchecked")
        Map<String, Integer> titleViewTagMap = (Map<String, Integer>) titleView
                .getTag();

        LinearLayout btnBack = (LinearLayout) rootView.findViewById(titleViewTagMap
                .get("titleViewButtonBack"));
        btnBack.setClickable(true);
        ImageView rightButton = (ImageView) rootView.findViewById(titleViewTagMap
                .get("titleViewImageViewAdd"));
        rightButton.setClickable(true);
        TextView title = (TextView) rootView.findViewById(titleViewTagMap
                .get("titleViewTextViewText"));

        expandableListView = (ExpandableListView) rootView.findViewById(rootViewTagMap
                .get("storeListExpandableListView"));
        failedLayout = (PackageGridView) rootView.findViewById(rootViewTagMap
                .get("storeListFailedlLoadLayout"));
        emptyLayout = (EmptyView) rootView.findViewById(rootViewTagMap
                .get("storeListEmptyLayout"));

        // Back closes the page and logs the back click.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                DTStoreManager.logEvent(EmojiEvent.shopPage.clickBackButtonOnShopPage.toString());
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a(a_4, DTStorePackageSettingActivity.class);
                DTStoreManager.logEvent(EmojiEvent.shopPage.clickSettingButtonOnShopPage.toString());
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        title.setText(StringKeys.storeTitle);

        // Retry puts the empty view in state 2, reruns both loads and hides the failure layout; a
        // failing load callback shows it again.
        failedLayout.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setState(2);
                reloadAll();
                failedLayout.setVisibility(View.GONE);
            }
        });

        // Transparent divider and selector, so rows draw without separators or a press highlight.
        expandableListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        expandableListView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // The banner header and the footer are added here, before any adapter exists;
        // updateDownloadStates attaches the adapter later.
        View header = HeaderBarFactory.createHeaderView(this);
        @SuppressWarnings("unchecked")
        Map<String, Integer> headerTagMap = (Map<String, Integer>) header.getTag();
        expandableListView.addHeaderView(header);

        // Footer: a 106x14 dp image centred, with 10 dp above and below.
        RelativeLayout footer = new RelativeLayout(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        int width = DensityUtil.dp2px(106);
        int height = DensityUtil.dp2px(14);
        int padding = DensityUtil.dp2px(10);
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(AssetDrawable.loadFromAssets(this, "dt_icon_shop_footer.png"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.alignWithParent = true;
        lp.topMargin = padding;
        lp.bottomMargin = padding;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);
        footer.addView(imageView);
        expandableListView.addFooterView(footer);

        // Banner views live inside the header and are found through the header's own id map.
        errorImageView = (ImageView) header.findViewById(headerTagMap
                .get("bannerImageViewError"));
        bannerViewPager = (ViewPager) header.findViewById(headerTagMap
                .get("bannerViewPager"));
        radioGroup = (RadioGroup) header.findViewById(headerTagMap
                .get("bannerRadioGroupPoints"));

        expandableListView.setOnChildClickListener(this);
        loadData();
    }

    /**
     * Set up banners and selected packages
     */
    private void setupBanners(List<EmojiPackage> packages) {
        // Stops early on API 17 and above when a_4.isDestroyed() is true. Pages are built in two
        // runs: promotion banners from config first, each with a tracked open URL and
        // success/failure ad events on image load, then one page per package from the banner data.
        if (Build.VERSION.SDK_INT >= 17 && a_4.isDestroyed()) {
            return;
        }
        // Clears indicators from any earlier run so radio buttons and pages stay one-to-one.
        radioButtons.clear();
        radioGroup.removeAllViews();
        ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
        // first stays true only until a button is checked, so exactly one indicator starts
        // checked, whichever run adds the first page.
        boolean first = true;
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                ResourceIds.BANNER_RADIO_SIZE, ResourceIds.BANNER_RADIO_SIZE);
        lp.leftMargin = DisplayUtils.dpToPx(this, 10);

        PromotionConfig config = PromotionClient.getConfig();
        if (config != null) {
            PrefKeys key = config.getPage("bannerPage");
            if (key != null) {
                // Replaces the banners field; bindBannerClicks uses its length to split promotion
                // pages from package pages.
                banners = key.banners;
                if (banners != null) {
                    bannerUrls = new String[banners.length];
                    for (int i = 0; i < banners.length; i++) {
                        final BannerItem banner = banners[i];
                        final String guid = banner.promotionInfo.guid;
                        // The tracked URL is computed once per banner and reused for the load
                        // events and the click.
                        final String url = Navigator.trackOpen(guid, "shop_banner", null, null);
                        bannerUrls[i] = url;
                        ImageView bannerView = new ImageView(this);
                        bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
                        bannerView.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        ImageLoader.with(bannerView).placeholder("bqmm_ui_image_bg").
                                onSuccess(new Runnable() {
                                            @Override
                                            public void run() {
                                                ValnezoCore.logAdEvent(guid, "open_suc", "shop_banner", null, url);
                                            }
                                        }
                                ).onFailure(new Runnable() {
                                            @Override
                                            public void run() {
                                                ValnezoCore.logAdEvent(guid, "open_fail", "shop_banner", null, url);
                                            }
                                        }
                                ).load(banner.image.url);
                        imageViews.add(bannerView);
                        RadioButton radioButton = new RadioButton(this);
                        radioButton.setBackgroundDrawable(DrawableLoader
                                .createButtonDrawable());
                        radioButton.setButtonDrawable(DrawableLoader
                                .createButtonDrawable());
                        radioGroup.addView(radioButton, lp);
                        if (i == 0) {
                            radioButton.setChecked(true);
                            first = false;
                        }
                        radioButtons.add(radioButton);
                    }
                }
            }
        }

        this.emojiPackages = packages;
        // This local array shadows the banners field and holds only the package banner image URLs.
        String[] banners = new String[emojiPackages.size()];
        for (int i = 0; i < emojiPackages.size(); i++) {
            banners[i] = emojiPackages.get(i).getBanner();
        }
        for (int i = 0; i < emojiPackages.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ImageLoader.with(imageView)
                    .placeholder("bqmm_ui_image_bg").load(banners[i]);
            imageViews.add(imageView);

            RadioButton radioButton = new RadioButton(a_4);
            radioButton
                    .setBackgroundDrawable(DrawableLoader.createButtonDrawable());
            radioButton.setButtonDrawable(DrawableLoader.createButtonDrawable());
            radioGroup.addView(radioButton, lp);
            if (first && i == 0) {
                first = false;
                radioButton.setChecked(true);
            }
            radioButtons.add(radioButton);
        }

        // Page 0 is selected, clicks are bound, page changes are tracked, and a first advance is
        // queued for 4 seconds later.
        bannerViewPager.setAdapter(new BannerPagerAdapter(imageViews));
        bannerViewPager.setCurrentItem(0);
        bindBannerClicks(imageViews);
        bannerViewPager.setOnPageChangeListener(new BannerPageChangeListener(
                imageViews));
        handler.sendEmptyMessageDelayed(0, 4000);
    }

    /**
     * Pages with an index below banners.length open their promotion action; later pages map to
     * package i - banners.length, e.g. with 2 banners page 3 opens package 1. With no banners
     * every page maps to package i.
     */
    private void bindBannerClicks(ArrayList<ImageView> imageViews) {
        for (int i = 0; i < imageViews.size(); i++) {
            final int finalIndex;
            final BannerItem banner;
            final String url;
            final EmojiPackage emojiPackage;
            if (this.banners != null && i < this.banners.length) {
                banner = this.banners[i];
                url = this.bannerUrls[i];
                emojiPackage = null;
                finalIndex = -1;
            } else {
                banner = null;
                url = null;
                if (this.banners == null) {
                    finalIndex = i;
                } else {
                    finalIndex = i - this.banners.length;
                }
                emojiPackage = emojiPackages.get(finalIndex);
            }
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A banner without an open action does nothing on click.
                    if (banner != null && banner.promotionInfo != null && banner.promotionInfo.open != null) {
                        Navigator.openAction(DTStorePackageListActivity.this, banner.promotionInfo.open,
                                banner.promotionInfo.guid, "shop_banner_adclick", null, url);
                    } else if (emojiPackage != null) {
                        // Before the detail page opens, the package state is set from local files:
                        // "1" if any file exists for its guid, otherwise "0". The package travels
                        // in the intent under "EmojiPackages", and the click is logged with the
                        // package-relative index.
                        packageManager = EmojiDataManager.getInstance();
                        if (packageManager.getPackageFiles(emojiPackage.getGuid()).size() > 0) {
                            emojiPackage
                                    .setDownstate("1");
                        } else {
                            emojiPackage
                                    .setDownstate("0");
                        }
                        Intent intent = new Intent(
                                DTStorePackageListActivity.this,
                                DTStorePackageDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("EmojiPackages", emojiPackage);
                        intent.putExtras(bundle);
                        DTStorePackageListActivity.this.a(DTStorePackageListActivity.this, intent);
                        BQMMEventParam parameter = new BQMMEventParam();
                        parameter.setPackageId(emojiPackage.getGuid());
                        parameter.setIndex(finalIndex);
                        DTStoreManager.logEventWithParams(EmojiEvent.
                                shopPage.clickShopBanner.toString(), parameter);
                    }
                }
            });
        }
    }

    private void loadData() {
        reloadAll();
    }

    /**
     * Both loads run independently and may complete in either order; each checks the other's
     * result before hiding the empty view or ending the visit event.
     */
    private void reloadAll() {
        loadBanner();
        loadCategories();
    }

    AdBannerInfoBean adBannerData;

    /**
     * Load banners.
     */
    private void loadBanner() {
        // Fetches the "index" banner set. handleBanner parses it, hides the failure and error
        // views, and posts setupBanners to the main handler; it ends the visit-time event only if
        // categories have already finished.
        new AdBannerApi().fetchAdBanner("index", new StoreCallback() {
            public void handleBanner(StoreResponse storeResponse, long cost) {
                failedLayout.setVisibility(View.GONE);
                // adBannerData is read again by loadCategories to decide whether to hide the empty
                // view.
                adBannerData = PackageParser.parseBanner(a_4, storeResponse);
                if (packageCategories != null && packageCategories.size() > 0) {
                    emptyLayout.hide();
                }
                errorImageView.setVisibility(View.GONE);
                MainThread.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupBanners(adBannerData.getEmojiPackages());
                    }
                });
                bannerFinish = true;
                if (packFinish) {
                    DTStoreManager.logEnd(EmojiEvent.shopPage.visitTimeOnShopPage.toString());
                    visitPaused = false;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                emptyLayout.hide();
                failedLayout.setVisibility(View.VISIBLE);
                // Failure shows the retry layout and holds back the visit-time end until a later
                // success.
                bannerFinish = false;
            }

            @Override
            public void onSuccess(Object o, long cost) {
                // Delegates to handleBanner with the response cast to StoreResponse.
                handleBanner((StoreResponse) o, cost);
            }
        });
    }

    /**
     * Load categories.
     */
    private void loadCategories() {
        // Categories are fetched with the UI execution type. A non-empty result refills the list
        // in place, subscribes to package changes, starts the installed-package scan, logs
        // success, and ends the visit event if banners already finished; an empty or null result
        // leaves the list cleared and runs none of these steps.
        new CategoryApi().getCategories(new ResultCallback(AsyncCallback.ExecType.UI) {
            public void handleCategories(List<StoreCategory> result, long cost) {
                failedLayout.setVisibility(View.GONE);
                packageCategories.clear();
                if (result != null && result.size() > 0) {
                    packageCategories.addAll(PackageParser.parseCategories(a_4, result));
                    if (adBannerData != null) {
                        emptyLayout.hide();
                    }
                    packFinish = true;
                    // Observable.addObserver ignores an observer that is already added, so
                    // repeated successes subscribe only once; onDestroy removes it.
                    EmojiPackageManager.getInstance().addObserver(DTStorePackageListActivity.this);
                    refreshPackages();
                    reportLoadResult(true);
                    if (packFinish && bannerFinish) {
                        DTStoreManager.logEnd(EmojiEvent.shopPage.visitTimeOnShopPage.toString());
                        visitPaused = false;
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                emptyLayout.hide();
                failedLayout.setVisibility(View.VISIBLE);
                reportLoadResult(false);
                // Failure logs the error code and message and clears packFinish.
                packFinish = false;
                Logger.log("errorcode =" + code + " " + msg
                        + " when getCategoryList");
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object o, long cost) {
                handleCategories((List<StoreCategory>) o, cost);
            }
        });
    }

    private void reportLoadResult(boolean succeed) {
        if (succeed) {
            DTStoreManager.logEvent(EmojiEvent.shopPage.loadShopPageSuccess.toString());
        } else {
            DTStoreManager.logEvent(EmojiEvent.shopPage.loadShopPageFail.toString());
        }
    }

    @Override
    public void d() {
        super.d();
    }

    /**
     * Runs collectDownloadedGuids off the main thread and passes the list back as message 74502,
     * which the handler turns into an updateDownloadStates call on its own thread.
     */
    private void startPackageThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Message message = new android.os.Message();
                message.obj = collectDownloadedGuids();
                message.what = 74502;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * Refresh packages, reset the states
     */
    private void refreshPackages() {
        // Called after categories load and on each package-manager notification; the refresh
        // itself finishes later, when the handler receives the result.
        startPackageThread();
    }

    /**
     * Recomputes each package's state with a fixed precedence: anything not "2" resets to "0", a
     * cache state of "downloading" gives "2", and presence in guids gives "1", which overrides
     * both. For example, a package marked "2" that is now installed ends as "1".
     */
    private void updateDownloadStates(List<String> guids) {
        for (int i = 0; i < packageCategories.size(); i++) {
            PackageCategoryBean category = packageCategories.get(i);
            for (int j = 0; j < category.getEmojiPackages().size(); j++) {
                EmojiPackage emojiPackage = category.getEmojiPackages().get(j);
                if (emojiPackage.getDownstate() == null
                        || !emojiPackage.getDownstate().equals("2")) {
                    category.getEmojiPackages().get(j).setDownstate("0");
                }
                String downloadState = CacheManager.getInstance().getTaskState(emojiPackage.getGuid());
                if (downloadState != null && downloadState.equals("downloading")) {
                    emojiPackage.setDownstate("2");
                }
                if (guids.contains(emojiPackage.getGuid())) {
                    emojiPackage.setDownstate("1");
                }
            }
        }
        // The adapter and row lists are built only once; later calls just notify the adapter that
        // states changed.
        if (packageListAdapter == null) {
            packageGroupList = new ArrayList<List<StoreItem>>();
            for (int i = 0; i < packageCategories.size(); i++) {
                ArrayList<StoreItem> item = new ArrayList<StoreItem>();
                packageGroupList.add(item);
                PackageCategoryBean bean = packageCategories.get(i);
                for (int j = 0; j < bean.getEmojiPackages().size(); j++) {
                    // Each row starts as a reference to its package index j.
                    item.add(new StoreItem(j));
                }
            }

            PrefKeys innerStorePage = PromotionClient.getConfig() == null ? null
                    : PromotionClient.getConfig().getPage("innerStorePage");
            if (innerStorePage != null) {
                // Adverts go to group 0 when positionType is "hot" and to group 1 otherwise, and
                // are skipped if that group does not exist. They are walked in reverse so adverts
                // with the same position end up in list order.
                ArrayList<AdvertItem> adverts = innerStorePage.getAdverts(this);
                for (int i = adverts.size() - 1; i >= 0; i--) {
                    AdvertItem advert = adverts.get(i);
                    int index;
                    if (TextUtils.equals(advert.positionType, "hot")) {
                        index = 0;
                    } else {
                        index = 1;
                    }
                    if (index < packageGroupList.size()) {
                        List<StoreItem> groupList = packageGroupList.get(index);
                        int pos;
                        // advertPosition is 1-based and clamped: 0 or less inserts first, 1..size
                        // inserts at position-1, and a larger value appends; e.g. with 5 rows, 3
                        // goes to index 2 and 9 to index 5.
                        if (advert.advertPosition <= 0) {
                            pos = 0;
                        } else if (advert.advertPosition <= groupList.size()) {
                            pos = advert.advertPosition - 1;
                        } else {
                            pos = groupList.size();
                        }
                        groupList.add(pos, new StoreItem(advert));
                    }
                }
            }

            packageListAdapter = new PackageExpandableAdapter(this, packageCategories, packageGroupList);
            expandableListView.setAdapter(packageListAdapter);
            // Every group is expanded, which getFlatPosition relies on when it counts all children
            // of earlier groups.
            for (int i = 0; i < packageCategories.size(); i++) {
                expandableListView.expandGroup(i);
            }
        } else {
            packageListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the worker thread; returns the guid of every package EmojiPackageManager currently
     * holds, which updateDownloadStates treats as downloaded.
     */
    private List<String> collectDownloadedGuids() {
        List<EmojiPackage> packages = EmojiPackageManager.getInstance().getPackages();
        List<String> guids = new ArrayList<String>();
        for (int i = 0; i < packages.size(); i++) {
            guids.add(packages.get(i).getGuid());
        }
        return guids;
    }

    @Override
    public void update(Observable observable, Object data) {
        refreshPackages();
    }

    /**
     * Pager over the banner ImageViews. With more than two images it reports Integer.MAX_VALUE
     * pages and maps each position modulo the image count, e.g. page 7 of 3 images shows image 1,
     * so paging forward keeps cycling; zero images give zero pages.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private ArrayList<ImageView> images;

        public BannerPagerAdapter(ArrayList<ImageView> images) {
            this.images = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An ImageView may still be attached to a page created earlier, so it is detached from
            // its old parent before being added.
            View view = images.get(position % images.size());
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // With one or two images, endless paging would need the same ImageView on two live
            // pages at once, so only the real count is used.
            if (images.size() == 1 || images.size() == 2) {
                return images.size();
            } else if (images.size() > 2) {
                return Integer.MAX_VALUE;
            } else {
                return 0;
            }
        }

        /**
         * Overload taking a View container; it turns a negative remainder positive by adding the
         * size, e.g. -1 with 3 images gives 2, and with a single image it shuts down the
         * auto-scroll executor.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            if (images.size() == 1) {
                scheduledExecutorService.shutdown();
            }
            if (null != images && images.size() > 0)
                position %= images.size();

            if (position < 0) {
                position = images.size() + position;
            }

            ImageView view = images.get(position);
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            ((ViewPager) container).addView(view);
            return view;
        }

        /**
         * No pager state is saved, so the page position is not restored from saved state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Runs on the scheduled executor's thread and only sends an empty message (what 0) to the
     * handler, so the page advance happens on the main thread; the weak reference lets a finished
     * activity be collected.
     */
    private static class BannerAutoScrollTask implements Runnable {
        private WeakReference<DTStorePackageListActivity> activityRef;

        public BannerAutoScrollTask(DTStorePackageListActivity activity) {
            activityRef = new WeakReference<DTStorePackageListActivity>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                synchronized (activityRef.get().bannerViewPager) {
                    activityRef.get().handler.obtainMessage().sendToTarget();
                }
            }
        }

    }

    /**
     * Keeps the indicator in step with the page and pauses auto-scroll while the user drags.
     */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        private ArrayList<ImageView> images;

        public BannerPageChangeListener(ArrayList<ImageView> images) {
            this.images = images;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // resume auto scrolling once the user let go
                    if (isContinue) {
                        // Idle after a drag, or the first idle, starts a fresh single-thread
                        // executor that fires every 4 seconds after an initial 4-second delay.
                        isContinue = false;
                        scheduledExecutorService = Executors
                                .newSingleThreadScheduledExecutor();
                        scheduledExecutorService
                                .scheduleAtFixedRate(new BannerAutoScrollTask(
                                                DTStorePackageListActivity.this), 4, 4,
                                        TimeUnit.SECONDS);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // Dragging stops the executor and drops any pending advance message, so the
                    // page does not jump under the finger.
                    isContinue = true;
                    if (scheduledExecutorService != null) {
                        scheduledExecutorService.shutdown();
                        handler.removeMessages(0);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Reduces the unbounded page index to an image index, e.g. page 8 of 3 images checks
            // radio button 2.
            pos = pos % images.size();
            radioButtons.get(pos).setChecked(true);
            currentItem = pos;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(DTStorePackageListActivity.this,
                DTStorePackageDetailActivity.class);
        Bundle bundle = new Bundle();
        // Rows that hold an advert have no package index and are left unhandled by returning
        // false. Package rows open the detail activity with the package found through the row's
        // index rather than childPosition, since adverts shift rows.
        StoreItem storeItem = packageGroupList.get(groupPosition).get(childPosition);
        if (storeItem.index == null) {
            return false;
        }
        bundle.putSerializable("EmojiPackages", packageCategories
                .get(groupPosition).getEmojiPackages().get(storeItem.index.intValue()));
        intent.putExtras(bundle);
        a(DTStorePackageListActivity.this, intent);
        return false;
    }

    /**
     * Restarts the banner auto scroll.
     */
    @Override
    protected void onRestart() {
        // Starts a new auto-scroll executor on return, matching the shutdown in onStop.
        super.onRestart();
        if (handler != null) {
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(
                    new BannerAutoScrollTask(this), 4, 4,
                    TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Download events reach this page only between onResume and onPause.
        EmojiPackageRepository.getInstance().addListener(downloadListener);
        // Once both loads have succeeded, resuming ends the visit-time event that onPause started.
        if (!visitPaused) {
            DTStoreManager.logEnd(EmojiEvent.shopPage.visitTimeOnShopPage.toString());
        }
    }

    private boolean storePageStarted = false;

    /**
     * Runs the store-page promotion at most once per activity instance.
     */
    public void e() {
        if (!storePageStarted) {
            storePageStarted = true;
            storePageTask.run();
        }
    }

    private Runnable storePageTask = new Runnable() {
        @Override
        public void run() {
            // Looks up the "storePage" promotion; if it should be shown, it opens its action when
            // one is set and then records that it was shown.
            PromotionConfig config = PromotionClient.getConfig();
            if (config != null) {
                PrefKeys storePage = config.getPage("storePage");
                if (storePage != null) {
                    PromotionInfo promotionInfo = storePage.getPromotionInfo(DTStorePackageListActivity.this);
                    if (promotionInfo != null && promotionInfo.shouldShow(DTStorePackageListActivity.this)) {
                        if (promotionInfo.open != null) {
                            Navigator.openAction(DTStorePackageListActivity.this, promotionInfo.open,
                                    promotionInfo.guid, "shop", null, null);
                        }
                        promotionInfo.recordShown(DTStorePackageListActivity.this);
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops listening for downloads and starts timing the visit-time event until the next
        // resume.
        EmojiPackageRepository.getInstance().removeListener(downloadListener);
        DTStoreManager.logStart(EmojiEvent.shopPage.visitTimeOnShopPage.toString());
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before super.onDestroy so package-manager notifications no longer reach
        // this activity.
        EmojiPackageManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Stops auto-scroll while the page is hidden; onRestart creates a new executor.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        super.onStop();
    }
}
