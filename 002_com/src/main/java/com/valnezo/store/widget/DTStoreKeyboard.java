/*
 * Hosts an emoji keyboard: it builds the keyboard layout, binds its pager, tab strip, store button
 * and badge, and fills the pager with tabs from the emoji package manager. Special tabs
 * (favorites, an optional unicode emoji tab and a leading home tab) are added before the list goes
 * to the pager adapter. The view observes the package manager and takes refresh notifications;
 * reloads run only while the window has focus and are otherwise deferred until focus returns.
 * Promotion tab items are loaded the first time the view becomes visible while attached, and
 * visibility changes drive keyboard open, close and timing analytics.
 */
package com.valnezo.store.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnezo.app.json.model.AdvertItem;
import com.valnezo.a.promotion.PromotionClient;
import com.valnezo.app.promotion.config.model.Config;
import com.valnezo.app.promotion.config.model.TabConfig;
import com.valnezo.task.AsyncCallback;
import com.valnezo.store.DTStoreManager;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.activity.DTStorePackageListActivity;
import com.valnezo.store.api.StoreCallback;
import com.valnezo.store.api.endpoint.PackageCheckApi;
import com.valnezo.store.api.model.PackageUpdateInfo;
import com.valnezo.store.overlay.InputHelper;
import com.ixdetec.baseframe.util.Logger;
import com.ixdetec.bqmmsdk.adapter.EmojiTabPagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.emoji.recommend.BigEmojiFragment;
import com.ixdetec.bqmmsdk.emoji.recommend.EmojiFragment;
import com.ixdetec.bqmmsdk.emoji.recommend.EmojiInserter;
import com.ixdetec.bqmmsdk.emoji.recommend.FaceFragment;
import com.ixdetec.bqmmsdk.emoji.recommend.PackageCallback;
import com.ixdetec.bqmmsdk.emoji.recommend.PackageDownloadListener;
import com.ixdetec.bqmmsdk.emoji.recommend.PackageListener;
import com.ixdetec.bqmmsdk.emoji.recommend.PackageTabStrip;
import com.ixdetec.bqmmsdk.emoji.recommend.RecommendFragment;
import com.ixdetec.bqmmsdk.emoji.recommend.SmallEmojiFragment;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.packages.EmojiDataManager;
import com.ixdetec.bqmmsdk.packages.EmojiPackageManager;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.resourceutil.ResourceIds;
import com.ixdetec.bqmmsdk.storage.CacheManager;
import com.ixdetec.bqmmsdk.sync.EmojiSyncManager;
import com.ixdetec.bqmmsdk.view.LayoutFactory;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

// -------------------------------
// store keyboard
// -------------------------------

public class DTStoreKeyboard extends RelativeLayout implements PackageCallback,
        PackageDownloadListener, PackageListener, Observer {

    private List<Emoji> emojiList = new ArrayList<Emoji>();
    private EmojiDataManager config;
    private RelativeLayout storeButton;
    private EmojiTabPagerAdapter pagerAdapter;
    /**
     * Key of the tab to restore after a reload, as produced by tabTypeAt: "0" for home, "1", "3"
     * for a default package with no guid, otherwise the package guid, or "" when there are no
     * packages.
     */
    private String currentTab;
    /**
     * Replaced by a new inserter on every refreshPager, so a listener given to setKeyBoardListener
     * lasts only until the next reload.
     */
    private EmojiInserter listener;
    private Context context;
    private ViewPager viewPager;
    private boolean hasPendingData = false;
    /**
     * Set after the first promotion load attempt, even when no config was available, so the three
     * item lists are filled at most once.
     */
    private boolean tabsLoaded = false;
    private PackageTabStrip tabStrip;
    private boolean windowFocused = false;
    private View keyboardView;
    private ImageView newBadge;
    private boolean showGifButton = true;
    /**
     * Tab list the pager shows, with the special tabs added by loadPackages; tabTypeAt and
     * indexOfTab search it by position.
     */
    private List<EmojiPackage> packages;
    /**
     * These three lists are handed to the pager adapter in setupKeyboard and filled later in
     * onVisibilityChanged.
     */
    private ArrayList<AdvertItem> emojiTabItems= new ArrayList<AdvertItem>();
    /**
     * Recommended packages; loadPackages replaces them from the manager, and onInitDataFinish can
     * replace them between reloads.
     */
    private List<EmojiPackage> recommendPackages;
    private ArrayList<AdvertItem> recommendTabItems= new ArrayList<AdvertItem>();
    private ArrayList<AdvertItem> collectTabItems= new ArrayList<AdvertItem>();
    /**
     * Result of the last new-package check; null after a failed check, so the store button then
     * records no seen package.
     */
    private PackageUpdateInfo storeInfo;
    /**
     * Face emojis keyed by package id; a later entry for the same id replaces the earlier one.
     */
    private Map<String, List<Emoji>> faceDataCache = new HashMap<String, List<Emoji>>();

    private Map<String, List<Emoji>> preloadDataCache = new HashMap<String, List<Emoji>>();
    /**
     * True from detach until initKeyboard, while refreshByNotify ignores notifications.
     */
    private boolean detached;
    /**
     * 0 right after attach, 1 once window focus has been gained, so the first focus after
     * attaching does not trigger a reload.
     */
    private int focusState;
    /**
     * Set when a reload was requested without window focus; cleared at the start of every
     * loadPackages.
     */
    private boolean needsRefresh;
    private boolean attached = false;
    /**
     * Kept so refreshPager can remove the previous listener before adding a new one, leaving only
     * one registered.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    InputHelper overlayHelper;


    /**
     * Casts the context to FragmentActivity, which throws for any other context. Views are not
     * bound here.
     */
    public DTStoreKeyboard(Context context) {
        super(context);

        setupKeyboard(context, ((FragmentActivity) context)
                .getSupportFragmentManager());
    }

    /**
     * Binds views right away because no XML inflation will call onFinishInflate.
     */
    public DTStoreKeyboard(Context context, FragmentManager manager) {
        super(context);
        setupKeyboard(context, manager);
        bindViews();

    }

    /**
     * Inflated from XML; view binding waits for onFinishInflate.
     */
    public DTStoreKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupKeyboard(context, ((FragmentActivity) context)
                .getSupportFragmentManager());
    }

    public DTStoreKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupKeyboard(context, ((FragmentActivity) context)
                .getSupportFragmentManager());
    }

    /**
     * Called when the package manager notifies observers. The current tab key is saved first so
     * refreshPager can reselect the same tab after the list is rebuilt.
     */
    @Override
    public void update(Observable observable, Object data) {

        int currentTabIndex = viewPager.getCurrentItem();

        currentTab = tabTypeAt(packages, currentTabIndex);
        // Without window focus the reload is only flagged; onWindowFocusChanged runs it once focus
        // returns.
        if (windowFocused) {
            loadPackages();
        } else {
            needsRefresh = true;
        }
    }

    /**
     * Builds the adapter and layout and adds the layout as the only child added here. Field
     * initializers have already run, so showGifButton is true and the layout includes the GIF
     * button.
     */
    private void setupKeyboard(Context context, FragmentManager manager) {
        this.context = context;

        pagerAdapter = new EmojiTabPagerAdapter(manager, 1, this.context,
                emojiTabItems, recommendTabItems, collectTabItems);

        keyboardView = LayoutFactory.createKeyboard(context, showGifButton);

        config = EmojiDataManager.getInstance();

        addView(keyboardView);
    }

    /**
     * Registers for package manager updates and clears detached. It must be called after each
     * attach to get updates again, because onDetachedFromWindow removes the observer.
     */
    public void initKeyboard() {
        EmojiPackageManager.getInstance().addObserver(this);
        detached = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Looks up the child views by ids stored in the layout's tag map. Each key must be present,
     * because a missing one unboxes null and throws. loadPackages needs viewPager and tabStrip, so
     * it runs only after they are bound.
     */
    private void bindViews() {

        //预初始化
        EmojiPackageManager.getInstance().preInit();
        EmojiSyncManager.getInstance().preInit();
        Map<String, Integer> keyboardTag = (Map<String, Integer>) keyboardView
                .getTag();
        storeButton = (RelativeLayout) keyboardView
                .findViewById(keyboardTag.get("keyboardButtonStore"));
        viewPager = (ViewPager) keyboardView.findViewById(keyboardTag
                .get("keyboardParentViewPager"));
        newBadge = (ImageView) keyboardView.findViewById(keyboardTag
                .get("keyboardImageViewEmojiNew"));
        tabStrip = (PackageTabStrip) keyboardView.findViewById(keyboardTag
                .get("pagerSlidingTabStrip"));

        // The tab strip reports top-page changes back through onTopPageChanged.
        tabStrip.setTabListener(this);

        if (showGifButton) {
            ((RelativeLayout) keyboardView.findViewById(keyboardTag
                    .get("SearchGifButton")))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            DTStoreManager.trackEvent(
                                    EmojiEvent.EventType.clickGIFButton
                                            .toString());
                            ValnezoStore.showValnezoPopup((Activity) context);
                        }

                    });
        }


        // Starts the asynchronous new-package check; its result only toggles the badge, so the
        // tabs do not wait for it.
        loadStoreInfo();


        loadPackages();

        storeButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        getContext().startActivity(
                                new Intent(getContext(),
                                        DTStorePackageListActivity.class));

                        // Visibility is read before the badge may be hidden, so the tracked isNew
                        // flag reflects what the user saw.
                        boolean badgeShown = newBadge.getVisibility() == View.VISIBLE;
                        // Stores the new package id as seen, so later checks in loadStoreInfo keep
                        // the badge hidden until a different id arrives.
                        if (null != storeInfo && storeInfo.getNewCount() != 0) {
                            CacheManager.getInstance().setSeenPackageId(storeInfo.getNewPackageId());
                            newBadge.setVisibility(View.GONE);
                        }


                        BQMMEventParam hide = new BQMMEventParam();
                        BQMMEventParam index = new BQMMEventParam();
                        if (badgeShown) {
                            hide.setIsNew("1");
                        } else {
                            hide.setIsNew("0");
                        }
                        // The store button counts as tab index 0 in the tab-click event.
                        index.setIndex(0);
                        DTStoreManager.trackEvent(
                                EmojiEvent.EventType.clickShopTab.toString(), hide);
                        DTStoreManager.trackEvent(
                                EmojiEvent.EventType.clickTabAt.toString(), index);


                    }
                });


    }


    /**
     * Always reports that search mode is off.
     */
    public boolean getIsInSearchMode(){
        return false;
    }


    /**
     * Rebuilds the tab list: manager packages plus the special tabs, then a home tab at index 0
     * only when there is recommended content. Example: manager gives [A, B], unicode emoji is on
     * and A is the default package; addSpecialTabs yields [emoji, favorites, B], recommended
     * packages exist, so home is inserted to give [home, emoji, favorites, B].
     */
    private void loadPackages() {
        needsRefresh = false;
        packages = EmojiPackageManager.getInstance().getPackages();



        // addSpecialTabs inserts into the list it receives in place.
        packages = addSpecialTabs(packages);
        recommendPackages = EmojiPackageManager.getInstance().getRecommendPackages();



        // With neither recommended packages nor recommended promotion items, a leading home tab is
        // dropped.
        if (!hasItems(recommendPackages) && !hasItems(recommendTabItems)){//不显示首页
            if(hasItems(packages)) {
                if (packages == null)
                    Logger.log("");
                if("0".equals(packages.get(0).getTab_type()))
                    packages.remove(0);
            }
        }else {
            // Otherwise a home tab (tab type "0") is added at index 0 unless one is already there,
            // so at most one is inserted.
            if(packages.size()==0 || !"0".equals(packages.get(0).getTab_type())) {
                EmojiPackage recomandPackage = new EmojiPackage();//添加首页
                recomandPackage.setTab_type("0");
                packages.add(0,recomandPackage);
            }
        }

        refreshPager();

    }

    /**
     * Inserts the favorites tab (type "-1") at index 0. When unicode emoji is enabled, it then
     * removes the first default package and inserts a unicode emoji tab (type "2", marked as
     * default and downloaded) at index 0, ahead of favorites.
     */
    private List<EmojiPackage> addSpecialTabs(List<EmojiPackage> list) {
        EmojiPackage favoritePackage = new EmojiPackage();
        favoritePackage.setTab_type("-1");
        list.add(0, favoritePackage);

        if (EmojiCache.getInstance().isUnicodeEmojiEnabled()) {
            //删除默认的表情包，因为我们需要定义为emoji表情包
            EmojiPackage defaultPackage = findDefaultPackage(list);
            if (defaultPackage != null) {
                list.remove(defaultPackage);
            }
            //定义一个默认的emoji表情包
            EmojiPackage emojiPackage = new EmojiPackage();
            emojiPackage.setGuid("defatul_unicode_emoji");
            emojiPackage.setIsDefaultPackage("0");
            emojiPackage.setIshaddown(true);
            emojiPackage.setTab_type("2");
            list.add(0, emojiPackage);
        }

        return list;
    }


    /**
     * Pushes the current tab list to the adapter and reconnects the pager and tab strip. On the
     * first call the adapter is installed; on later calls the data change is notified and the
     * saved tab is reselected.
     */
    private void refreshPager() {
        createListener();
        pagerAdapter.setPackages(packages);
        pagerAdapter.setCallback(this);
        pagerAdapter.setListener(this);
        pagerAdapter.setCustomPackages(recommendPackages);

        if (viewPager.getAdapter() != null) {
            // Finds where the saved tab sits in the rebuilt list; -1 leaves the pager's position
            // unchanged.
            int tabIndex = indexOfTab(packages, currentTab);
            // The index is also published in a static field, where code outside this view can read
            // it.
            ResourceIds.currentTabIndex = tabIndex;

            pagerAdapter.notifyDataSetChanged();
            if (tabIndex != -1) {
                viewPager.setCurrentItem(tabIndex);
            }

        } else {
            // Only one page on each side of the current tab is kept alive off screen.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);
        }

        // Removing before adding keeps repeated refreshes from stacking page listeners.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerAdapter.setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabStrip.setViewPager(viewPager);
        tabStrip.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a key from tabTypeAt back to a position: "1" matches the first tab of type "1", "0" is
     * always position 0, "3" matches the first default package, and any other key is compared with
     * package guids. Returns -1 for null or for no match.
     */
    private int indexOfTab(List<EmojiPackage> list, String tab) {
        if (tab == null) return -1;
        switch (tab) {
            case "1":
                for (int i = 0; i < list.size(); i++) {
                    if ("1".equals(list.get(i).getTab_type())) {
                        return i;
                    }
                }
                break;
            case "0":
                return 0;
            case "3":
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getIsDefaultPackage() != null && list.get(i).getIsDefaultPackage().equals("0")) {
                        return i;
                    }
                }
                break;
            default:
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getGuid() != null && list.get(i).getGuid().equals(tab)) {
                        return i;
                    }
                }
                break;
        }
        return -1;
    }

    /**
     * True only for a non-null, non-empty list.
     */
    private <T> boolean hasItems(List<T> list) {
        return list != null && list.size() > 0;
    }

    /**
     * The callback runs on the UI thread, so it can change the badge directly. The badge shows
     * when the new package id differs from the stored seen id, hides when they are equal, and is
     * left unchanged when the id is null.
     */
    private void loadStoreInfo() {

        new PackageCheckApi().checkNewPackage(new StoreCallback<PackageUpdateInfo>(AsyncCallback.ExecType.UI) {

            @Override
            public void onSuccess(PackageUpdateInfo info, long code) {

                storeInfo = info;
                String nDownId = CacheManager.getInstance().getSeenPackageId();
                if (null != storeInfo.getNewPackageId() && !storeInfo.getNewPackageId().equals(nDownId)) {
                    newBadge.setVisibility(View.VISIBLE);
                } else if (null != storeInfo.getNewPackageId() && storeInfo.getNewPackageId().equals(nDownId)) {
                    newBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Clearing the info makes the store button skip recording a seen package after a
                // failed check.
                storeInfo = null;
                Logger
                        .log("errorcode ="
                                + errorCode
                                + " "
                                + message
                                + " when getErrorCode");
            }
        });
    }

    /**
     * Returns the first package whose default flag is "0", or null.
     */
    private EmojiPackage findDefaultPackage(List<EmojiPackage> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsDefaultPackage() != null && list.get(i).getIsDefaultPackage().equals("0")) {
                return list.get(i);
            }
        }
        return null;
    }

    private void createListener() {
        listener = new EmojiInserter(EmojiCache.getInstance());
    }

    /**
     * Entry point for initialization notifications. It is ignored while detached; otherwise it
     * updates the default package's download flag and then reloads now or on the next focus.
     */
    public void refreshByNotify(String action) {

        if (detached) {
            return;
        }

        handleInitEvent(action);

        if (windowFocused) {
            loadPackages();
        } else {
            needsRefresh = true;
        }
    }


    /**
     * Gives the restore key for position i. An index past the end is clamped to the last tab, for
     * example 7 in a list of 5 becomes 4. An empty or null list gives "".
     */
    private String tabTypeAt(List<EmojiPackage> packages, int i) {
        if (hasItems(packages)) {
            if (i >= packages.size()) {
                i = packages.size() - 1;
            }
            if ("0".equals(packages.get(i).getTab_type())) {
                return "0";
            } else if ("1".equals(packages.get(i).getTab_type())) {
                return "1";
            } else if (TextUtils.equals(packages.get(i).getIsDefaultPackage(), "0") && packages.get(i).getGuid() == null) {
                return "3";
            } else {
                return packages.get(i).getGuid();
            }
        }
        return "";
    }

    /**
     * action must be non-null, since equals is called on it. Success marks the default package as
     * not downloaded and failure marks it downloaded. When packages is still null, the manager's
     * list is taken as is, without special tabs.
     */
    private void handleInitEvent(String action) {
        if (action.equals("keyboard_init")) {// 初始化完成
            if (packages == null) {
                packages = EmojiPackageManager.getInstance().getPackages();
            } else {
                EmojiPackage emojiPackage = findDefaultPackage(packages);
                if (emojiPackage != null) {
                    emojiPackage.setIshaddown(false);
                }
            }
        } else if (action .equals(  "keyboard_init_fail")) {// 初始化失败
            if (packages == null) {
                packages = EmojiPackageManager.getInstance().getPackages();
            } else {
                EmojiPackage emojiPackage = findDefaultPackage(packages);
                if (emojiPackage != null) {
                    emojiPackage.setIshaddown(true);
                }
            }
        }
    }

    /**
     * The listener is replaced again on the next refreshPager.
     */
    public void setKeyBoardListener(EmojiInserter listener) {
        this.listener = listener;
    }

    public void showKeyboard() {
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        if (this.getVisibility() != View.GONE) {
            this.setVisibility(View.GONE);
        }
    }

    public boolean isKeyboardVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPackageAllDownload() {

    }


    /**
     * Only stores the list; it is shown on the next reload, and loadPackages overwrites it from
     * the manager.
     */
    public void onInitDataFinish(List<EmojiPackage> downloadedPackages) {
        recommendPackages = downloadedPackages;
    }

    /**
     * The whole cache map is passed to the adapter each time, not just the new entry.
     */
    public void onInitFaceData(String downloadPackageId, List<Emoji> inputFaceEmojiList) {
        faceDataCache.put(downloadPackageId, inputFaceEmojiList);
        if (pagerAdapter != null) {
            pagerAdapter.setRecommendEmojis(faceDataCache);
        }
    }

    /**
     * When the top tab changes, the previous tab's fragment is moved to its last page and the next
     * tab's to its first, so swiping across a tab border lands on the adjacent page. Example:
     * index 2 of 5 sets tab 1 to its last page and tab 3 to its first. With a single tab nothing
     * changes.
     */
    @Override
    public void onTopPageChanged(int index, int totalCount) {
        if (pagerAdapter != null) {
            // instantiateItem returns the adapter's fragment for that position, creating it if
            // needed.
            if (index > 0 && index < totalCount - 1) {
                Fragment page = (Fragment) pagerAdapter.instantiateItem(viewPager, index - 1);
                pauseFragment(page);
                page = (Fragment) pagerAdapter.instantiateItem(viewPager, index + 1);
                resumeFragment(page);
            } else if (index == 0 && totalCount > 1) {
                Fragment page = (Fragment) pagerAdapter.instantiateItem(viewPager, 1);
                resumeFragment(page);
            } else if (index == totalCount - 1 && totalCount > 1) {
                Fragment page = (Fragment) pagerAdapter.instantiateItem(viewPager, index - 1);
                pauseFragment(page);
            }
        }
    }

    /**
     * The first matching type wins; any other fragment type is left unchanged.
     */
    private void pauseFragment(Fragment page) {
        if (page instanceof RecommendFragment) {
            ((RecommendFragment) page).selectLastPage();
        } else if (page instanceof SmallEmojiFragment) {
            ((SmallEmojiFragment) page).selectLastPage();
        } else if (page instanceof FaceFragment) {
            ((FaceFragment) page).showLastPage();
        } else if (page instanceof BigEmojiFragment) {
            ((BigEmojiFragment) page).selectLastPage();
        } else if (page instanceof EmojiFragment) {
            ((EmojiFragment) page).showLastPage();
        }
    }

    /**
     * Same type dispatch as pauseFragment, but moves the fragment to its first page.
     */
    private void resumeFragment(Fragment page) {
        if (page instanceof RecommendFragment) {
            ((RecommendFragment) page).selectFirstPage();
        } else if (page instanceof SmallEmojiFragment) {
            ((SmallEmojiFragment) page).selectFirstPage();
        } else if (page instanceof FaceFragment) {
            ((FaceFragment) page).showFirstPage();
        } else if (page instanceof BigEmojiFragment) {
            ((BigEmojiFragment) page).selectFirstPage();
        } else if (page instanceof EmojiFragment) {
            ((EmojiFragment) page).showFirstPage();
        }

    }

    /**
     * Keyed by package id like the face cache; the full map goes to the adapter on each call.
     */
    @Override
    public void onInitPreloadData(String downloadPackageId, List<Emoji> downLoadEmojiList) {

        preloadDataCache.put(downloadPackageId, downLoadEmojiList);
        if (pagerAdapter != null) {
            pagerAdapter.setDownloadedEmojis(preloadDataCache);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Resets so the first focus gain after this attach does not reload.
        focusState = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Stops observer updates and makes refreshByNotify ignore notifications until initKeyboard
        // runs again.
        EmojiPackageManager.getInstance().deleteObserver(this);
        detached = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        windowFocused = hasWindowFocus;
        if (hasWindowFocus) {
            // Runs a deferred reload only if focus was already gained once since attach and a
            // reload is pending.
            if (focusState > 0 && needsRefresh) {
                loadPackages();
            }
            // Later focus gains can now run deferred reloads.
            focusState = 1;
            invalidate();

        }

    }

    /**
     * Closes the keyboard visit timer when the whole window goes away, not only when this view is
     * hidden.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.GONE) {
            DTStoreManager.endTiming(EmojiEvent.EventType.visitTimeOnKeyboard.toString());
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Open handling runs only while attached: promotion tabs are loaded once, the overlay is
     * attached, the package manager is refreshed, and open analytics are sent. Every non-visible
     * change ends the visit timer and tracks a close, attached or not.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {


        if (visibility == View.VISIBLE) {
            if (attached) {

                // 首次显示时加载推广标签数据
                if (!tabsLoaded) {

                    // Each of the three promotion tabs is optional; a missing tab leaves its list
                    // empty.
                    Config config = PromotionClient.getConfig();
                    if (config != null) {
                        TabConfig recommendConfig = config.getTab("innerRecommendTab");


                        if (recommendConfig != null) {
                            recommendTabItems.addAll(recommendConfig
                                    .getItems(getContext()));
                        }

                        TabConfig emojiConfig = config
                                .getTab("innerEmojiTab");
                        if (emojiConfig != null) {
                            emojiTabItems.addAll(emojiConfig
                                    .getItems(getContext()));
                        }

                        TabConfig collectConfig = config
                                .getTab("innerCollectTab");
                        if (collectConfig != null) {
                            collectTabItems.addAll(collectConfig
                                    .getItems(getContext()));
                        }
                    }


                    tabsLoaded = true;
                }

                // The overlay follows the view that changed, except when the change comes from the
                // activity's decor view. This casts the context to Activity.
                if (changedView != ((Activity) getContext()).getWindow().getDecorView() && overlayHelper != null) {
                    overlayHelper.attach(changedView);
                    pagerAdapter.resumeCurrent();
                }

                // Asks the package manager to refresh; any reload that follows reaches this view
                // through update.
                EmojiPackageManager.getInstance().refresh();

                DTStoreManager.startTiming(
                     EmojiEvent.EventType.visitTimeOnKeyboard.toString());
                DTStoreManager.trackEvent(
                       EmojiEvent.EventType.openKeyboard.toString());
            }
        } else {
            // Same decor view check as on show, so the overlay is detached from the view it was
            // attached to.
            if (changedView != ((Activity) getContext()).getWindow().getDecorView() && overlayHelper != null) {
                overlayHelper.detach(changedView);
            }
            DTStoreManager.endTiming(
                    EmojiEvent.EventType.visitTimeOnKeyboard.toString());
            DTStoreManager.trackEvent(
                   EmojiEvent.EventType.closeKeyboard.toString());

        }

        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * While the overlay animates, each draw asks for another, so the view redraws every frame
     * until the animation ends.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (overlayHelper != null && overlayHelper.isAnimating()) {
            this.invalidate();
        }
    }

    /**
     * Returns the current inserter, which changes on every reload.
     */
    public EmojiInserter getListener() {
        return listener;
    }
}
