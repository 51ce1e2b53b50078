/*
 * Shows the emoji store: a banner pager in the list header, an expandable list of package
 * categories and a footer image, all built in code. initWidget fires two independent requests,
 * banner and categories, whose callbacks fill the package-private fields here; PackageListHandler
 * then applies download states and creates the adapter on the main thread. Banner auto-scroll runs
 * on a single-thread scheduler whose BannerRefreshTask posts message 0 every 4 seconds; dragging
 * stops it and the next idle restarts it. Download progress reaches DownloadStateObserver through
 * DownloadNotifier, but only between onResume and onPause, and it updates both the package fields
 * and the visible row's button.
 */
package com.valnezo.store.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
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

import com.valnezo.executor.TaskCallback;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.widget.search.AssetDrawable;
import com.valnezo.store.remote.api.AdBannerApi;
import com.valnezo.store.remote.api.CategoryApi;
import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.bqmmsdk.adapter.PackageCategoryAdapter;
import com.ixdetec.bqmmsdk.bean.AdBannerInfoBean;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.download.DownloadNotifier;
import com.ixdetec.bqmmsdk.download2.DownloadObserver;
import com.ixdetec.bqmmsdk.download2.DownloadTask;
import com.ixdetec.bqmmsdk.loader.view.FailedLoadView;
import com.ixdetec.bqmmsdk.loader.view.LoadErrorView;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.StringIds;
import com.ixdetec.bqmmsdk.ui.TitleBarLayout;
import com.ixdetec.bqmmsdk.widget.ProgressButton;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DTStorePackageListActivity extends KJActivity implements ExpandableListView.OnChildClickListener, Observer {

    /**
     * PackageListHandler reapplies download states for it. Message what 0 is reserved for
     * advancing the banner.
     */
    static final int REFRESH_EVENT_DATA = 74502;

    /**
     * The banner views are looked up from the header in initWidget and are null before it runs.
     */
    ViewPager bannerPager;
    RadioGroup bannerPointGroup;
    /**
     * There is one dot per banner package, indexed like introTexts and emojiPackages;
     * AdBannerCallback fills it.
     */
    RadioButton[] bannerPointButtons;
    TextView bannerText;

    ExpandableListView listView;
    LoadErrorView emptyView;
    FailedLoadView failedView;

    /**
     * Intro texts in banner page order; onPageSelected shows the entry for the selected page.
     */
    String[] introTexts;
    List<EmojiPackage> emojiPackages;
    /**
     * Set only on a banner success; a non-null value tells CategoryListCallback that the banner
     * side is done.
     */
    AdBannerInfoBean adBanner;
    /**
     * This same list object is handed to PackageCategoryAdapter, so callbacks clear and refill it
     * instead of assigning a new list.
     */
    List<PackageCategoryBean> packageCategories = new ArrayList<PackageCategoryBean>();
    /**
     * The adapter stays null until the first REFRESH_EVENT_DATA message; DownloadStateObserver
     * ignores updates until then.
     */
    PackageCategoryAdapter adapter;
    private EmojiDao emojiStore;
    private View rootView;
    /**
     * A new scheduler is created on each idle restart and in onRestart; it is shut down on drag,
     * in onStop, and when the adapter has a single page.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Holds the selected page modulo the page count; banner clicks read it to pick the package.
     */
    private int currentBannerIndex;
    /**
     * While true, the next idle scroll state starts a new scheduler; it is cleared once one
     * starts, so repeated idle events do not stack schedulers.
     */
    private boolean autoScrollEnabled = true;
    /**
     * Stays true until both requests have succeeded; until then onResume leaves the visit timer to
     * the callbacks.
     */
    boolean firstResume = true;
    ImageView bannerErrorView;
    boolean adLoaded;
    boolean listLoaded;

    /**
     * Registered with DownloadNotifier in onResume and removed in onPause.
     */
    private DownloadObserver downloadObserver = new DownloadStateObserver(this);

    /**
     * Handler's no-argument constructor binds to the looper of the creating thread, here the main
     * thread that builds the activity.
     */
    Handler handler = new PackageListHandler(this);

    /**
     * Maps a group and child index to a flat list position, assuming every group is expanded, as
     * PackageListHandler does. Example: if group 0 has 3 children, child 1 of group 1 gives 2,
     * plus 1 for the group row, plus 3 children, plus 1 for the child index, which is 7.
     */
    private int getFlatListPosition(int groupPosition, int childPosition) {
        // flat position of the first child of group 0: after the list header and the group row
        int flatListPos = 2;
        for (int i = 0; i < groupPosition; i++) {
            flatListPos++;
            // -1 serves as a "no position" result, and updateDownloadButton skips the row when it
            // sees it.
            if (adapter.getChildrenCount(i) == -1) {
                return -1;
            }
            flatListPos += adapter.getChildrenCount(i);
        }
        flatListPos += childPosition;
        return flatListPos;
    }

    /**
     * Builds the root view tree in code: a vertical layout holding the title bar, a failed view
     * that starts hidden, and a RelativeLayout in which the loading view sits on top of the list.
     * Each view id is stored under a name in a map kept as the root's tag, and initWidget looks
     * views up by those same names.
     */
    @Override
    public final void setRootView() {
        // step 1: 设置视图
        Map<String, Integer> ids_map = new HashMap<String, Integer>();

        //new LinearLayout
        LinearLayout linearLayout0 = new LinearLayout(this);
        int linearLayout0Id = 520093697;
        linearLayout0.setId(linearLayout0Id);
        // The map keys are the contract with initWidget; renaming one here without renaming it
        // there breaks the lookup.
        ids_map.put("storeListViewRoot", linearLayout0Id);

        //new LinearLayout属性
        LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout0.setOrientation(LinearLayout.VERTICAL);
        linearLayout0.setBackgroundColor(0xFFFFFFFF);
        linearLayout0.setLayoutParams(layoutParams0);

        //title view
        View titleView = TitleBarLayout.createTitleBarView(this);
        int titleViewId = 520093698;
        titleView.setId(titleViewId);
        ids_map.put("storeListViewTitleView", titleViewId);

        linearLayout0.addView(titleView);

        FailedLoadView failedLoadView = new FailedLoadView(this);
        int failedLoadViewId = 520093699;
        failedLoadView.setId(failedLoadViewId);
        ids_map.put("storeListFailedlLoadLayout", failedLoadViewId);
        LinearLayout.LayoutParams failedLoadViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        failedLoadView.setLayoutParams(failedLoadViewLayoutParams);
        // The failed view stays hidden until a callback's onFailure shows it.
        failedLoadView.setVisibility(View.GONE);

        linearLayout0.addView(failedLoadView);

        //new RelativeLayout
        RelativeLayout relativeLayout0 = new RelativeLayout(this);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        relativeLayout0.setLayoutParams(layoutParams4);

        ExpandableListView storeListView = new ExpandableListView(this);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        storeListView.setDivider(null);
        storeListView.setVerticalScrollBarEnabled(false);
        storeListView.setScrollingCacheEnabled(true);
        storeListView.setGroupIndicator(null);
        int storeListViewId = 520093700;
        storeListView.setId(storeListViewId);
        ids_map.put("storeListExpandableListView", storeListViewId);
        storeListView.setLayoutParams(layoutParams5);

        relativeLayout0.addView(storeListView);

        LoadErrorView loadErrorView = new LoadErrorView(this);
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadErrorView.setId(520093701);
        ids_map.put("storeListEmptyLayout", 520093701);
        loadErrorView.setLayoutParams(layoutParams6);

        // It is added after the list so it draws above the list inside the RelativeLayout while
        // loading.
        relativeLayout0.addView(loadErrorView);

        linearLayout0.addView(relativeLayout0);


        // The id map travels as the root's tag because initWidget reads it back from rootView.
        linearLayout0.setTag(ids_map);
        rootView = linearLayout0;
        // rootView must be set here, since initWidget reads its tag and would otherwise
        // dereference null.
        setContentView(rootView);
    }

    @Override
    public final void initData() {
        super.initData();
    }

    /**
     * Finds the views using the id maps, wires the back, settings and reload buttons, builds the
     * banner header and the footer, and finally starts both requests. The header must exist before
     * any callback runs, since the callbacks write straight into the banner views.
     */
    @Override
    public final void initWidget() {
        super.initWidget();

        // 获取组件实例
        Map<String, Integer> ids_map = (Map<String, Integer>) rootView.getTag();

        View view_titleView = findViewById(ids_map.get("storeListViewTitleView"));
        // The title bar carries its own name-to-id map as its tag, which the three lookups below
        // depend on.
        Map<String, Integer> ids_map_view_titleView = (Map<String, Integer>) view_titleView.getTag();

        LinearLayout linearLayout_titleViewButtonBack = (LinearLayout) rootView.findViewById(ids_map_view_titleView.get("titleViewButtonBack"));
        linearLayout_titleViewButtonBack.setClickable(true);

        ImageView imageView_titleViewImageViewAdd = (ImageView) rootView.findViewById(ids_map_view_titleView.get("titleViewImageViewAdd"));
        imageView_titleViewImageViewAdd.setClickable(true);

        TextView textView2 = (TextView) rootView.findViewById(ids_map_view_titleView.get("titleViewTextViewText"));
        listView = (ExpandableListView) rootView.findViewById(ids_map.get("storeListExpandableListView"));
        failedView = (FailedLoadView) rootView.findViewById(ids_map.get("storeListFailedlLoadLayout"));
        emptyView = (LoadErrorView) rootView.findViewById(ids_map.get("storeListEmptyLayout"));

        // step 2: 设置Activity的一些属性
        LinearLayout linearLayout_xh = linearLayout_titleViewButtonBack;

        linearLayout_xh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                EventManager.countEvent(EventManager.EventType.clickBackButtonOnShopPage.toString());
            }
        });

        ImageView imgView_xh = imageView_titleViewImageViewAdd;
        imgView_xh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DTStorePackageListActivity.showActivity(context, DTStorePackageSettingActivity.class);
                EventManager.countEvent(EventManager.EventType.clickSettingButtonOnShopPage.toString());
            }
        });
        imgView_xh.setVisibility(View.VISIBLE);

        TextView textViewTitle = textView2;

        textViewTitle.setText(StringIds.storeTitle);

        failedView.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload shows the loading view and re-sends both requests, even if only one of
                // them failed, then hides the failed view.
                emptyView.showLoading(2);
                loadData();
                failedView.setVisibility(View.GONE);
            }

        });

        // Transparent divider and selector remove row separators and the press highlight.
        listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // construct banner view
        Map<String, Integer> bannerIdsMap = new HashMap<String, Integer>();
        //new RelativeLayout
        RelativeLayout relativeLayout0 = new RelativeLayout(this);
        relativeLayout0.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        //new ImageView
        ImageView imageView0 = new ImageView(this);
        int errorImageViewId = 553648129;
        imageView0.setId(errorImageViewId);
        bannerIdsMap.put("bannerImageViewError", errorImageViewId);
        // The banner is 1/1.8 of the screen width tall, truncated to int; for example 1080 px wide
        // gives 600 px. The pager below uses the same height.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth(this) / 1.8));
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView0.setLayoutParams(layoutParams1);
        // A grey placeholder sits under the pager at the same size until AdBannerCallback hides it
        // on success.
        imageView0.setBackgroundColor(0xDDBCBCBC);

        relativeLayout0.addView(imageView0);

        //new ViewPager
        ViewPager viewPager0 = new ViewPager(this);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenWidth(this) / 1.8));
        int viewPagerId0 = 553648130;
        viewPager0.setId(viewPagerId0);
        bannerIdsMap.put("bannerViewPager", viewPagerId0);

        viewPager0.setLayoutParams(layoutParams2);

        relativeLayout0.addView(viewPager0);

        //new LinearLayout
        LinearLayout linearLayout0 = new LinearLayout(this);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The text and dot container is aligned to the pager's bottom edge, so it overlays the
        // images.
        layoutParams3.addRule(RelativeLayout.ALIGN_BOTTOM, viewPager0.getId());
        linearLayout0.setOrientation(LinearLayout.VERTICAL);
        linearLayout0.setLayoutParams(layoutParams3);

        //new TextView
        TextView textView0 = new TextView(this);
        int textViewId0 = 553648131;
        textView0.setId(textViewId0);
        bannerIdsMap.put("bannerTextViewText", textViewId0);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textView0.setGravity(Gravity.CENTER);
        textView0.setTextColor(0xFFFFFFFF);
        textView0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The intro TextView starts GONE; callbacks set its text but nothing in this document
        // makes it visible.
        textView0.setVisibility(View.GONE);

        textView0.setLayoutParams(layoutParams4);

        linearLayout0.addView(textView0);

        //new RadioGroup
        RadioGroup radioGroup0 = new RadioGroup(this);
        int radioGroupId0 = 553648132;
        radioGroup0.setId(radioGroupId0);
        bannerIdsMap.put("bannerRadioGroupPoints", radioGroupId0);
        // This later call replaces the vertical orientation set above, so the text and the dots
        // end up side by side.
        linearLayout0.setOrientation(LinearLayout.HORIZONTAL);
        // The dot row is 10 dp high, the same unit as each dot's left margin.
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(DensityUtils.dpToPxScaled(10)));

        radioGroup0.setGravity(Gravity.CENTER_HORIZONTAL);
        radioGroup0.setOrientation(LinearLayout.HORIZONTAL);

        radioGroup0.setLayoutParams(layoutParams5);
        linearLayout0.addView(radioGroup0);
        relativeLayout0.addView(linearLayout0);
        //end element

        relativeLayout0.setTag(bannerIdsMap);
        View headerView = relativeLayout0;
        Map<String, Integer> ids_map_header = (Map<String, Integer>) headerView.getTag();
        // The header becomes flat list position 0, which is why getFlatListPosition starts
        // counting at 2.
        listView.addHeaderView(headerView);
        // footer space
        RelativeLayout relativeLayout1 = new RelativeLayout(this);
        relativeLayout1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // The footer image is 106 x 14 dp with 10 dp margins above and below, converted to rounded
        // pixels.
        int width = Math.round(DensityUtils.dpToPxScaled(106));
        int height = Math.round(DensityUtils.dpToPxScaled(14));
        int topBottomPadding = Math.round(DensityUtils.dpToPxScaled(10));
        ImageView imgBlank = new ImageView(this);
        imgBlank.setImageDrawable(AssetDrawable.create(this, "dt_icon_shop_footer.png"));
        RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(width, height);
        imgLp.alignWithParent = true;
        imgLp.topMargin = topBottomPadding;
        imgLp.bottomMargin = topBottomPadding;
        imgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgBlank.setLayoutParams(imgLp);
        relativeLayout1.addView(imgBlank);
        listView.addFooterView(relativeLayout1);

        // Banner views are found through the header's own id map, within the header.
        bannerErrorView = (ImageView) headerView.findViewById(ids_map_header.get("bannerImageViewError"));
        bannerPager = (ViewPager) headerView.findViewById(ids_map_header.get("bannerViewPager"));
        bannerPointGroup = (RadioGroup) headerView.findViewById(ids_map_header.get("bannerRadioGroupPoints"));
        bannerText = (TextView) headerView.findViewById(ids_map_header.get("bannerTextViewText"));
        listView.setOnChildClickListener(this);

        // step 3: 加载数据
        loadData();
    }

    /**
     * The two requests run independently and may finish in either order, so the callbacks
     * coordinate through adLoaded and listLoaded.
     */
    private void loadData() {
        loadAdBanner();
        loadCategoryList();
    }

    private void loadAdBanner() {
        AdBannerApi api = new AdBannerApi();
        // "index" selects which banner the API fetches.
        api.fetchAdBanner("index", new AdBannerCallback(this));
    }

    /**
     * Serves a fixed list of banner ImageViews at positions that may exceed the list size, mapping
     * each position back by modulo so the pager can keep scrolling forward.
     */
    final class BannerPagerAdapter extends PagerAdapter {

        private ArrayList<ImageView> pages;

        public BannerPagerAdapter(ArrayList<ImageView> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are reused across positions, and a View can have only one parent, so it is
            // detached from any previous parent before being added again.
            View view = pages.get(position % pages.size());
            // if view already has a parent, remove
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // One or two pages are shown as they are, more than two report Integer.MAX_VALUE for
            // endless forward scrolling, and an empty list reports 0.
            if (pages.size() == 1 || pages.size() == 2) {
                return pages.size();
            }
            if (pages.size() > 2) {
                return Integer.MAX_VALUE;
            }
            return 0;
        }

        /**
         * This older View-based overload also wraps positions; for example, with 3 pages, position
         * -1 becomes -1 % 3 = -1 and then 3 + -1 = 2.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (pages.size() == 1) {
                // With a single page there is nothing to rotate, so the auto-scroll scheduler is
                // stopped.
                scheduler.shutdown();
            }
            if (pages != null && pages.size() > 0) {
                position %= pages.size();
            }
            if (position < 0) {
                position = pages.size() + position;
            }
            ImageView view = pages.get(position);
            // if view already has a parent, remove
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no pager state across recreation.
            return null;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // matches a page to its object.
            if (arg0 == arg1) {
                return true;
            }
            return false;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Tracks the banner pager's scroll state to pause auto-scroll while the user drags and resume
     * it afterwards, and syncs the intro text, dot and current index on each page change.
     */
    final class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

        private ArrayList<ImageView> pages;

        public BannerPageChangeListener(ArrayList<ImageView> pages) {
            this.pages = pages;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // On idle, a new scheduler posts every 4 seconds after an initial 4-second
                    // delay, and the flag is cleared so later idle events do not start another
                    // one.
                    if (autoScrollEnabled) {
                        autoScrollEnabled = false;
                        scheduler = Executors.newSingleThreadScheduledExecutor();
                        scheduler.scheduleAtFixedRate(new BannerRefreshTask(DTStorePackageListActivity.this), 4, 4, TimeUnit.SECONDS);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // A drag re-arms the flag and drops the scheduler and any queued message 0, so
                    // the pager does not jump while it is being dragged.
                    autoScrollEnabled = true;
                    if (scheduler != null) {
                        scheduler.shutdown();
                        handler.removeMessages(0);
                    }
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Adapter positions run past the page count, so they are reduced by modulo; for
            // example, with 3 pages, position 7 becomes 1.
            position %= pages.size();
            // set banner intro
            bannerText.setText(introTexts[position]);
            bannerPointButtons[position].setChecked(true);
            currentBannerIndex = position;
        }
    }

    /**
     * Gives every banner page the same listener, which opens the package at currentBannerIndex;
     * since a click lands on the page being shown, that index matches it. Before the detail screen
     * opens, the package's downstate is set to "1" if the local EmojiDao has it by GUID and to "0"
     * otherwise, and the click is counted with that GUID and index.
     */
    final void bindBannerClickListeners(ArrayList<ImageView> pages) {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmojiPackage pack = emojiPackages.get(currentBannerIndex);
                    emojiStore = EmojiDao.getInstance();
                    //是否已经下载
                    if (emojiStore.getEmojiPackagesByGuid(pack.getGuid()).size() > 0) {
                        pack.setDownstate("1");
                    } else {
                        pack.setDownstate("0");
                    }
                    Intent intent = new Intent(DTStorePackageListActivity.this, DTStorePackageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EmojiPackages", pack);
                    intent.putExtras(bundle);
                    DTStorePackageListActivity.launchActivity(DTStorePackageListActivity.this, intent);

                    BQMMEventParam param = new BQMMEventParam();
                    param.setPackageId(pack.getGuid());
                    param.setIndex(currentBannerIndex);
                    EventManager.countEventWithParam(EventManager.EventType.clickShopBanner.toString(), param);
                }
            });
        }
    }

    private void loadCategoryList() {
        CategoryApi api = new CategoryApi();
        // ExecType.UI makes CategoryListCallback run where it can touch views.
        api.getCategories(new CategoryListCallback(this, TaskCallback.ExecType.UI));
    }

    /**
     * Runs on the scheduler thread and posts a message with the default what of 0 to the
     * activity's handler, so the page advance itself happens on the main thread. A WeakReference
     * keeps the scheduler from holding the activity alive.
     */
    static final class BannerRefreshTask implements Runnable {

        private WeakReference<DTStorePackageListActivity> ref;

        public BannerRefreshTask(DTStorePackageListActivity activity) {
            ref = new WeakReference<DTStorePackageListActivity>(activity);
        }

        @Override
        public void run() {
            if (ref.get() != null) {
                synchronized (ref.get().bannerPager) {
                    ref.get().handler.obtainMessage().sendToTarget();
                }
            }
        }
    }

    @Override
    public final void afterInit() {
        super.afterInit();
    }

    /**
     * Reads the GUIDs of the packages EmojiPackageManager reports as showing on a new background
     * thread, then hands them to the handler as REFRESH_EVENT_DATA, so the state changes and
     * adapter work happen on the main thread.
     */
    final void refreshDownloadStates() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<EmojiPackage> showingPackages = EmojiPackageManager.getInstance().getShowingPackages();
                List<String> showingPackageGuids = new ArrayList<String>();
                Message message;
                for (int i = 0; i < showingPackages.size(); i++) {
                    showingPackageGuids.add(showingPackages.get(i).getGuid());
                }

                message = new Message();
                message.obj = showingPackageGuids;
                message.what = REFRESH_EVENT_DATA;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * onStop shut the scheduler down, so a new one is started here; the flag is cleared so the
     * next idle event does not start a second one.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (handler != null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new BannerRefreshTask(DTStorePackageListActivity.this), 4, 4, TimeUnit.SECONDS);
            autoScrollEnabled = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        EmojiDownloader.getInstance();
        // Download updates are observed only while the activity is in the foreground; onPause
        // removes the observer.
        DownloadNotifier.getInstance().addObserver(downloadObserver);
        // On the first resume the callbacks start the visit timer once both requests succeed;
        // afterwards each resume restarts it, pairing with pageEnd in onPause.
        if (!firstResume) {
            EventManager.pageStart(EventManager.EventType.visitTimeOnShopPage.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EmojiDownloader.getInstance();
        DownloadNotifier.getInstance().deleteObserver(downloadObserver);
        EventManager.pageEnd(EventManager.EventType.visitTimeOnShopPage.toString());
    }

    @Override
    protected void onDestroy() {
        // Removes the observer that CategoryListCallback added on success.
        EmojiPackageManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Stops auto-scroll while the screen is not visible; onRestart starts a new scheduler.
        if (scheduler != null) {
            scheduler.shutdown();
        }
        super.onStop();
    }

    // modify button's data and look
    static void updateDownloadButton(DTStorePackageListActivity activity, int groupIndex, int childIndex, DownloadTask task, boolean downloading, float progress) {
        int firstVisiblePo = activity.listView.getFirstVisiblePosition();
        int lastVisiblePo = activity.listView.getLastVisiblePosition();
        View button;
        if (activity.getFlatListPosition(groupIndex, childIndex) != -1
                && activity.getFlatListPosition(groupIndex, childIndex) <= lastVisiblePo
                && activity.getFlatListPosition(groupIndex, childIndex) >= firstVisiblePo
                && (button = activity.listView.findViewById(activity.getFlatListPosition(groupIndex, childIndex)).findViewById(570425348)) != null
                && button instanceof ProgressButton) {
            if (downloading) {
                ((ProgressButton) button).setMode(1);
                // A download progress of -1 marks a task with no progress yet, so the progress bar
                // is left unchanged until real progress arrives.
                if (((EmojiPackage) activity.packageCategories.get(groupIndex).getEmojiPackages().get(childIndex)).getDownloadpro() != -1.0F) {
                    ((ProgressButton) button).setProgress(StringIds.downloading, Math.round(progress * 100.0F));
                    ((ProgressButton) button).setGradientStartColor(ResourceHelper.getColor2("bqmm_download_button_progress_color", 0xFFFFFFFF));
                    ((ProgressButton) button).setProgressColor(ResourceHelper.getColor2("bqmm_download_button_progress_background_color", 0xFFFFFFFF));
                }
                button.setEnabled(false);
                return;
            }
            if (task.state.equals(DownloadTask.DownloadState.DONE)) {
                button.setEnabled(false);
                ((ProgressButton) button).setProgress(StringIds.downloadFinished, 0.0F);
                ((ProgressButton) button).setText(StringIds.downloaded);
                ((ProgressButton) button).setTextColor(ResourceHelper.getColor2("bqmm_download_button_text_color_downloaded", 0xFFBCBCBC));
                ((ProgressButton) button).setStrokeColor(ResourceHelper.getColor2("bqmm_download_button_border_color_downloaded", 0xFFBCBCBC));
                button.setBackgroundColor(ResourceHelper.getColor2("bqmm_download_button_background_color_downloaded", 0xFFFFFFFF));
                ((ProgressButton) button).setMode(0);
                return;
            }
            // A task that is neither downloading, finished nor failed leaves the button unchanged.
            if (task.state.equals(DownloadTask.DownloadState.FAIL)) {
                ((ProgressButton) button).setMode(0);
                button.setEnabled(true);
                ((ProgressButton) button).setText(StringIds.download);
                ((ProgressButton) button).setTextColor(ResourceHelper.getColor2("bqmm_download_button_text_color_download", 0xFF1AC6DF));
                ((ProgressButton) button).setStrokeColor(ResourceHelper.getColor2("bqmm_download_button_border_color_download", 0xFFBCBCBC));
                button.setBackgroundColor(ResourceHelper.getColor2("bqmm_download_button_background_color_download", 0xFFFFFFFF));
            }
        }
    }

    /**
     * Receives download task updates and writes them into the matching EmojiPackage in
     * packageCategories and its on-screen button. Only the first package with the task's GUID is
     * matched; its position is encoded as "group@child" and parsed back, so group 1 child 3 gives
     * "1@3", then 1 and 3.
     */
    static final class DownloadStateObserver extends DownloadObserver {

        private WeakReference<DTStorePackageListActivity> ref = null;

        DownloadStateObserver(DTStorePackageListActivity activity) {
            ref = new WeakReference<DTStorePackageListActivity>(activity);
        }

        @Override
        public final void notifyUpdate(DownloadTask task) {
            if (ref == null || ref.get() == null) {
                return;
            }
            DTStorePackageListActivity activity = ref.get();
            // A null adapter means the list has not been built yet, so there is no row to update.
            if (activity.adapter == null) {
                return;
            }
            String packageGuid = task.getEmojiPackage().getGuid();
            String packagePosition = null;
            for (int i = 0; i < activity.packageCategories.size(); i++) {
                for (int j = 0; j < activity.packageCategories.get(i).getEmojiPackages().size(); j++) {
                    if (((EmojiPackage) activity.packageCategories.get(i).getEmojiPackages().get(j)).getGuid().equals(packageGuid)) {
                        packagePosition = i + "@" + j;
                        break;
                    }
                }
                if (packagePosition != null) {
                    break;
                }
            }
            // Tasks for packages that are not in any category are ignored.
            if (packagePosition == null) {
                return;
            }

            int groupIndex = Integer.valueOf(packagePosition.split("@")[0]);
            int childIndex = Integer.valueOf(packagePosition.split("@")[1]);
            if (task.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
                // A progress of 0 is stored as -1, the no-progress marker that
                // updateDownloadButton checks for.
                float progress = task.getProgress() / task.getMaxProgress();
                if (task.getProgress() == 0) {
                    progress = -1;
                }
                ((EmojiPackage) activity.packageCategories.get(groupIndex).getEmojiPackages().get(childIndex)).setDownloadpro(progress);
                ((EmojiPackage) activity.packageCategories.get(groupIndex).getEmojiPackages().get(childIndex)).setDownstate("2");
                updateDownloadButton(activity, groupIndex, childIndex, task, true, progress);
            } else if (task.state.equals(DownloadTask.DownloadState.DONE)) {
                ((EmojiPackage) activity.packageCategories.get(groupIndex).getEmojiPackages().get(childIndex)).setDownstate("1");
                ((EmojiPackage) activity.packageCategories.get(groupIndex).getEmojiPackages().get(childIndex)).setDownloadpro(-1);
                updateDownloadButton(activity, groupIndex, childIndex, task, false, -1);
            } else if (task.state.equals(DownloadTask.DownloadState.FAIL)) {
                ((EmojiPackage) activity.packageCategories.get(groupIndex).getEmojiPackages().get(childIndex)).setDownstate("0");
                ((EmojiPackage) activity.packageCategories.get(groupIndex).getEmojiPackages().get(childIndex)).setDownloadpro(-1);
                updateDownloadButton(activity, groupIndex, childIndex, task, false, -1);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called when EmojiPackageManager notifies its observers; this recomputes every package's
        // download state.
        refreshDownloadStates();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Opens the detail screen with the clicked package under the same "EmojiPackages" key as
        // banner clicks, but without updating its downstate first.
        Intent intent = new Intent(this, DTStorePackageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EmojiPackages", (Serializable) packageCategories.get(groupPosition).getEmojiPackages().get(childPosition));
        intent.putExtras(bundle);
        startActivity(intent);
        return false;
    }
}
