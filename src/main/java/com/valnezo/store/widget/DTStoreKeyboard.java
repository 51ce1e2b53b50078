/*
 * Builds an emoji keyboard entirely in code: a bottom tab bar with a store button, an optional
 * search button and a tab strip, and a ViewPager of package pages above it. Package changes from
 * EmojiPackageManager arrive through update, which records the selected tab as a tag.
 * assemblyPackageData then rebuilds the tab list (unicode default, collection and recommend tabs),
 * and assemblyKeyBoardView hands it to the adapter and reselects the tab by that tag. When nothing
 * is downloaded yet, a category, package and quick-download chain fetches the default package, and
 * failures or watcher events call refreshByNotify. init must run before initWidget, and
 * initKeyboard's observers stay registered until onDetachedFromWindow.
 */
package com.valnezo.store.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.executor.TaskCallback.ExecType;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.ui.state.DisplayState;
import com.valnezo.sdk.widget.search.AssetDrawable;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.remote.api.CategoryApi;
import com.valnezo.store.remote.api.CheckPackageApi;
import com.valnezo.store.remote.api.PackageApi;
import com.valnezo.store.api.model.Category;
import com.valnezo.store.api.model.PackageCheck;
import com.valnezo.store.api.model.StickerPackage;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.activity.DTStorePackageListActivity;
import com.valnezo.store.overlay.InputHelper;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.adapter.EmojiTabPagerAdapter;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.download2.DownloadObserver;
import com.ixdetec.bqmmsdk.download2.DownloadTask;
import com.ixdetec.bqmmsdk.download2.PreloadNotifier;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.emojikeyboard.BigEmojiFragment;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiFragmentListener;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiGridFragment;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiKeyboardFragment;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiSender;
import com.ixdetec.bqmmsdk.view.emojikeyboard.TopPageChangedListener;
import com.ixdetec.bqmmsdk.emojikeyboard.PackageListener;
import com.ixdetec.bqmmsdk.emojikeyboard.RecommendFragment;
import com.ixdetec.bqmmsdk.emojikeyboard.SlidingTabStrip;
import com.ixdetec.bqmmsdk.loader.view.FailedLoadView;
import com.ixdetec.bqmmsdk.widget.GifImageView;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Keyboard view with a bottom tab bar and a ViewPager of package pages. It observes
 * EmojiPackageManager for package list changes. A rebuild runs only while the window has focus;
 * otherwise isDataChanged is set and the rebuild waits for the next focus gain.
 */
public class DTStoreKeyboard extends RelativeLayout implements PackageListener,
        TopPageChangedListener, EmojiFragmentListener, Observer {
    /**
     * Mirrors the last onWindowFocusChanged value; update and refreshByNotify defer the rebuild
     * while it is false.
     */
    private boolean hasWindowFocus = false;
    /**
     * Read by both createView and initWidget, so the search button is built and wired from the
     * same value; the field initializer runs before the constructor body calls init.
     */
    private boolean mIsShowSearchButton = true;
    /**
     * Created lazily by initOnKeyBoardListener during each rebuild unless setKeyBoardListener
     * supplied one first; getListener returns it.
     */
    private EmojiSender mKeyBoardListener;

    /**
     * Set by queryCategoryDefault. Its first package is treated as the default package, both when
     * fetching details and when the watcher matches download tasks by guid.
     */
    private PackageCategoryBean mPackageCategoryBeanDefaultData;
    /**
     * Disabled while the default-package chain runs and re-enabled by its failure callbacks or by
     * the watcher's DONE and FAIL states.
     */
    private RelativeLayout mButtonShop;
    private SlidingTabStrip mPagerSlidingTabStripFaceTabs;
    private EmojiTabPagerAdapter mFaceCategroyAdapter;
    private ViewPager mViewPagerFaceCagetory;
    private Context mContext;
    /**
     * New-emoji badge on the tab bar; shown or hidden by queryIsNewEmoji and hidden again by a
     * store click when the check reported new emojis.
     */
    private ImageView mHadNewEmoji;
    /**
     * Emojis of the default package, filled by queryPackageDetailByID before the quick download
     * starts.
     */
    private List<Emoji> mListEmojis = new ArrayList<Emoji>();
    private EmojiDao dbService;
    private View root;
    /**
     * True from the start of the default-package chain until a failure or a DONE/FAIL task clears
     * it; initDownloadDefaultPackage returns early while it is set.
     */
    private boolean isDownDefaultPackage = false;
    /**
     * The tab list handed to the adapter, so position i here is pager page i; replaced on every
     * assemblyPackageData.
     */
    private List<EmojiPackage> mListEmojiPackages;

    /**
     * Undownloaded recommended packages; a non-empty list makes assemblyPackageData put a
     * recommend tab (type "0") at position 0.
     */
    private List<EmojiPackage> mListRecommendPackages;

    /**
     * Encoded selection from getCheckTag: "0" recommend tab, "1" collection tab, "3" a guid-less
     * default package, otherwise the package guid, or "" for an empty list.
     */
    private String checkTag;

    /**
     * Last new-package check result; null after a failed check, which makes the store click skip
     * saving a timestamp.
     */
    private PackageCheck mNewEmojiTip;
    /**
     * Emoji lists keyed by package guid, filled by onInitFaceData and passed whole to the adapter.
     */
    private Map<String, List<Emoji>> mPackageTabContent = new HashMap<String, List<Emoji>>();
    /**
     * Preload emoji lists keyed by guid, filled by onInitPreloadData and passed to the adapter as
     * its second map.
     */
    private Map<String, List<Emoji>> mPreloadTabContent = new HashMap<String, List<Emoji>>();

    /**
     * 键盘是否销毁
     */
    private boolean isActivityDestory;
    /**
     * Created by initKeyboard and removed from PreloadNotifier by destory.
     */
    private BQMMKeyboardPackageDownWatcher watcher;
    /**
     * Set when a rebuild is skipped for lack of window focus; cleared at the start of
     * assemblyPackageData.
     */
    private boolean isDataChanged;
    /**
     * Gates the pending-package apply and the analytics in onVisibilityChanged.
     */
    private boolean attachedToWindow = false;
    private DisplayState gifButtonClickListener;
    InputHelper overlayHelper;

    /**
     * The context must be a FragmentActivity; the cast throws ClassCastException otherwise.
     */
    public DTStoreKeyboard(Context context) {
        super(context);
        // init builds the view tree and initWidget then looks widgets up in it, so this order is
        // required.
        init(context, ((FragmentActivity) context).getSupportFragmentManager());
        initWidget();
    }

    /**
     * A view built in code gets no onFinishInflate call, so the widgets are wired here directly.
     */
    public DTStoreKeyboard(Context context, FragmentManager fragmentManager) {
        super(context);
        init(context, fragmentManager);
        initWidget();
    }

    /**
     * The context must be a FragmentActivity; the cast throws ClassCastException otherwise.
     */
    public DTStoreKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only init runs here; initWidget is left to onFinishInflate.
        init(context, ((FragmentActivity) context).getSupportFragmentManager());
    }

    /**
     * The context must be a FragmentActivity; the cast throws ClassCastException otherwise.
     */
    public DTStoreKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // As with the two-argument constructor, initWidget is left to onFinishInflate.
        init(context, ((FragmentActivity) context).getSupportFragmentManager());
    }

    /**
     * 添加表情到表情字典中（已存在的不覆盖）
     */
    private void addItemToQuickEmojis(List<Emoji> list) {
        // The first emoji registered for a code wins. If two packages share a code, the entry
        // already in SdkManager's map is kept and later ones are skipped.
        for (Emoji item : list) {
            if (SdkManager.getInstance().getEmojiMap().get(item.getEmoCode()) == null) {
                SdkManager.getInstance().getEmojiMap().put(item.getEmoCode(),
                        item);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The selected tab is captured before the list is replaced. This lets assemblyKeyBoardView
        // reselect the same package by tag even if its index shifts.
        int prevCheckIndex = mViewPagerFaceCagetory.getCurrentItem();
        checkTag = getCheckTag(mListEmojiPackages, prevCheckIndex);
        // The tag above is captured even when the rebuild is deferred, so the later rebuild
        // restores the tab that was selected at this notification.
        if (!hasWindowFocus) {
            isDataChanged = true;
            return;
        }
        assemblyPackageData();
    }

    @Override
    public void onPackageAllDownload() {
    }

    @Override
    public void onInitDataFinish(List<EmojiPackage> listRecommendPackages) {
        // Kept only until the next assemblyPackageData, which reloads it from
        // getUndownloadedRecommended.
        this.mListRecommendPackages = listRecommendPackages;
    }

    public void onInitFaceData(String guid, List<Emoji> listEmojis) {
        // The whole map is handed to the adapter each time, so earlier guids stay available to it.
        mPackageTabContent.put(guid, listEmojis);
        if (mFaceCategroyAdapter != null) {
            mFaceCategroyAdapter.setEmojiMap(mPackageTabContent);
        }
    }

    @Override
    public void onTopPageChanged(int page, int count) {
        if (mFaceCategroyAdapter == null) {
            return;
        }
        // A middle page has both neighbours; page 2 of 5 primes 1 and 3.
        if (page > 0 && page < count - 1) {
            Fragment fragmentLeft = (Fragment) mFaceCategroyAdapter
                    .instantiateItem(mViewPagerFaceCagetory, page - 1);
            changeChildPageLeft(fragmentLeft);
            Fragment fragmentRight = (Fragment) mFaceCategroyAdapter
                    .instantiateItem(mViewPagerFaceCagetory, page + 1);
            changechangeChildPageRight(fragmentRight);

        } else if (page == 0 && count > 1) {
            Fragment fragmentRight = (Fragment) mFaceCategroyAdapter
                    .instantiateItem(mViewPagerFaceCagetory, 1);
            changechangeChildPageRight(fragmentRight);

        } else if (page == count - 1 && count > 1) {
            Fragment fragmentLeft = (Fragment) mFaceCategroyAdapter
                    .instantiateItem(mViewPagerFaceCagetory, page - 1);

            changeChildPageLeft(fragmentLeft);
        }
    }

    /**
     * Moves the left neighbour to its last inner page, so swiping back from the current package
     * continues at the end of the previous one. A fragment of any other type, or null, is left
     * untouched.
     */
    private void changeChildPageLeft(Fragment fragment) {
        if (fragment instanceof RecommendFragment) {
            RecommendFragment tempFragment = (RecommendFragment) fragment;
            tempFragment.scrollToLast();

        } else if (fragment instanceof EmojiGridFragment) {
            EmojiGridFragment tempFragment = (EmojiGridFragment) fragment;
            tempFragment.lastPage();
        } else if (fragment instanceof BigEmojiFragment) {
            BigEmojiFragment tempFragment = (BigEmojiFragment) fragment;
            tempFragment.lastPage();
        } else if (fragment instanceof EmojiKeyboardFragment) {
            EmojiKeyboardFragment tempFragment = (EmojiKeyboardFragment) fragment;
            tempFragment.selectLastPage();
        }
    }

    /**
     * Mirror of changeChildPageLeft: the right neighbour is reset to its first inner page, so
     * swiping forward starts at the beginning of the next package.
     */
    private void changechangeChildPageRight(Fragment fragment) {
        if (fragment instanceof RecommendFragment) {
            RecommendFragment tempFragment = (RecommendFragment) fragment;
            tempFragment.scrollToFirst();

        } else if (fragment instanceof EmojiGridFragment) {
            EmojiGridFragment tempFragment = (EmojiGridFragment) fragment;
            tempFragment.firstPage();
        } else if (fragment instanceof BigEmojiFragment) {
            BigEmojiFragment tempFragment = (BigEmojiFragment) fragment;
            tempFragment.firstPage();
        } else if (fragment instanceof EmojiKeyboardFragment) {
            EmojiKeyboardFragment tempFragment = (EmojiKeyboardFragment) fragment;
            tempFragment.selectFirstPage();
        }
    }

    @Override
    public void onInitPreloadData(String guid, List<Emoji> listEmojis) {
        // Kept separate from mPackageTabContent and handed over whole, so earlier guids stay
        // visible to the adapter.
        mPreloadTabContent.put(guid, listEmojis);
        if (mFaceCategroyAdapter != null) {
            mFaceCategroyAdapter.setSecondEmojiMap(mPreloadTabContent);
        }
    }

    public void onReloadDefaultPackage() {
        // Goes through the same guard, so this does nothing while a default-package chain is
        // already running.
        initDownloadDefaultPackage();
    }
    /**
     * 初始化键盘
     */
    private void init(Context context, FragmentManager fragmentManager) {
        mContext = context;
        // createView must run before initWidget, because initWidget finds every widget through the
        // id map stored in root's tag.
        mFaceCategroyAdapter = new EmojiTabPagerAdapter(
                fragmentManager, 1, mContext);
        root = createView(context);
        // Used by getIncludeDefalutEmojiPackage to load each emoji package's emojis by guid.
        dbService = EmojiDao.getInstance();
        addView(root);
    }

    /**
     * 创建键盘布局，各控件的id以名字为键存放在根布局的tag中
     */
    private View createView(Context context) {
        // Captured once; the layout cannot gain or lose the search button after construction.
        boolean showSearchButton = mIsShowSearchButton;
        // Sizes are given in dp and rounded to whole pixels.
        int tabHeight = Math.round(DensityUtils.dpToPxScaled(34.0F));
        int buttonWidth = Math.round(DensityUtils.dpToPxScaled(50.0F));
        int iconSize = Math.round(DensityUtils.dpToPxScaled(28.0F));
        // View name to id. initWidget reads ids back by these names, and a name missing here
        // unboxes a null Integer in findViewById and throws.
        Map<String, Integer> ids = new HashMap<String, Integer>();

        RelativeLayout box = new RelativeLayout(context);
        box.setId(335544327);
        ids.put("keyboardRelativeLayoutBox", 335544327);
        box.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView topLine = new TextView(context);
        // One pixel high, spanning the full width at the top of the box.
        RelativeLayout.LayoutParams topLineParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        topLine.setBackgroundColor(-1430471492);
        topLineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, box.getId());
        topLine.setLayoutParams(topLineParams);
        box.addView(topLine);

        // 底部的标签栏
        RelativeLayout tabBox = new RelativeLayout(context);
        tabBox.setId(335544329);
        ids.put("keyboardRelativeLayoutBoxTab", 335544329);
        RelativeLayout.LayoutParams tabBoxParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, tabHeight);
        // The tab bar is pinned to the bottom with a fixed height of tabHeight; the other layers
        // are laid out relative to it.
        tabBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tabBox.setLayoutParams(tabBoxParams);
        tabBox.setBackgroundColor(ResourceHelper.getColor2("bqmm_tab_background_color", 582794428));
        box.addView(tabBox);

        // 表情商店按钮
        RelativeLayout storeButton = new RelativeLayout(context);
        storeButton.setId(335544321);
        ids.put("keyboardButtonStore", 335544321);
        // Bar buttons share tabHeight and buttonWidth, and each centres an icon of iconSize square
        // inside.
        RelativeLayout.LayoutParams storeButtonParams = new RelativeLayout.LayoutParams(buttonWidth, tabHeight);
        storeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        storeButton.setLayoutParams(storeButtonParams);
        ImageView storeIcon = new ImageView(context);
        RelativeLayout.LayoutParams storeIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        storeIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        storeIcon.setLayoutParams(storeIconParams);
        storeIcon.setBackgroundDrawable(AssetDrawable.create(context, "bqmm_keyboard_store_bg.png"));
        storeButton.addView(storeIcon);
        tabBox.addView(storeButton);

        // Holds a one-pixel divider followed by the tab strip, placed right of the last bar
        // button.
        LinearLayout tabContainer = new LinearLayout(context);
        tabContainer.setBackgroundColor(0);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams tabContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The tab strip sits right of the search button when it is shown, otherwise right of the
        // store button.
        if (showSearchButton) {
            // 搜索GIF按钮
            RelativeLayout searchButton = new RelativeLayout(context);
            searchButton.setId(335544328);
            ids.put("SearchGifButton", 335544328);
            RelativeLayout.LayoutParams searchButtonParams = new RelativeLayout.LayoutParams(buttonWidth, tabHeight);
            searchButtonParams.addRule(RelativeLayout.RIGHT_OF, storeButton.getId());
            searchButton.setLayoutParams(searchButtonParams);
            ImageView searchIcon = new ImageView(context);
            RelativeLayout.LayoutParams searchIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            searchIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            searchIcon.setLayoutParams(searchIconParams);
            searchIcon.setBackgroundDrawable(AssetDrawable.create(context, "bqmm_search_gif.png"));
            searchButton.addView(searchIcon);
            TextView searchSplitLine = new TextView(context);
            searchSplitLine.setId(335544328);
            ids.put("textViewBottomSplitLine", 335544328);
            RelativeLayout.LayoutParams searchSplitLineParams = new RelativeLayout.LayoutParams(
                    1, RelativeLayout.LayoutParams.MATCH_PARENT);
            searchSplitLine.setBackgroundColor(-723724);
            searchSplitLineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, searchButton.getId());
            searchSplitLine.setLayoutParams(searchSplitLineParams);
            searchButton.addView(searchSplitLine);
            tabBox.addView(searchButton);
            tabContainerParams.addRule(RelativeLayout.RIGHT_OF, searchButton.getId());
        } else {
            tabContainerParams.addRule(RelativeLayout.RIGHT_OF, storeButton.getId());
        }
        tabContainer.setLayoutParams(tabContainerParams);
        TextView tabSplitLine = new TextView(context);
        RelativeLayout.LayoutParams tabSplitLineParams = new RelativeLayout.LayoutParams(
                1, RelativeLayout.LayoutParams.MATCH_PARENT);
        tabSplitLine.setBackgroundColor(-723724);
        tabSplitLineParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tabSplitLine.setLayoutParams(tabSplitLineParams);
        tabContainer.addView(tabSplitLine);

        SlidingTabStrip tabStrip = new SlidingTabStrip(context);
        // Wraps its width to the tabs and uses the bar's full height.
        LinearLayout.LayoutParams tabStripParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, tabHeight);
        tabStrip.setId(335544322);
        ids.put("pagerSlidingTabStrip", 335544322);
        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setBackgroundColor(0);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setTabPaddingLeftRight(Math.round(DensityUtils.dpToPxScaled(10.0F)));
        tabStrip.setDividerColor(0);
        tabStrip.setLayoutParams(tabStripParams);
        tabContainer.addView(tabStrip);
        tabBox.addView(tabContainer);

        TextView bottomSplitLine = new TextView(context);
        bottomSplitLine.setId(335544328);
        ids.put("textViewBottomSplitLine", 335544328);
        RelativeLayout.LayoutParams bottomSplitLineParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        bottomSplitLine.setBackgroundColor(-723724);
        // The layers stack upward: tab bar at the bottom, split line above it, pager box above the
        // line.
        bottomSplitLineParams.addRule(RelativeLayout.ABOVE, tabBox.getId());
        bottomSplitLine.setLayoutParams(bottomSplitLineParams);
        box.addView(bottomSplitLine);

        // 新表情提示
        ImageView newEmojiTip = new ImageView(context);
        newEmojiTip.setId(335544323);
        ids.put("keyboardImageViewEmojiNew", 335544323);
        // The badge is square, 24 dp each way.
        int tipSize = Math.round(DensityUtils.dpToPxScaled(24.0F));
        RelativeLayout.LayoutParams newEmojiTipParams = new RelativeLayout.LayoutParams(tipSize,
                Math.round(DensityUtils.dpToPxScaled(24.0F)));
        newEmojiTipParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        newEmojiTipParams.addRule(RelativeLayout.ALIGN_TOP);
        newEmojiTip.setLayoutParams(newEmojiTipParams);
        newEmojiTip.bringToFront();
        // Hidden until queryIsNewEmoji finds a server timestamp different from the saved one.
        newEmojiTip.setVisibility(View.GONE);
        newEmojiTip.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_newemojitip.png", context));
        tabBox.addView(newEmojiTip);

        // Holds three layers over the same area: the pager, a centred progress view and a failure
        // view that starts hidden.
        RelativeLayout pagerBox = new RelativeLayout(context);
        RelativeLayout.LayoutParams pagerBoxParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pagerBoxParams.addRule(RelativeLayout.ABOVE, bottomSplitLine.getId());
        pagerBox.setLayoutParams(pagerBoxParams);
        box.addView(pagerBox);

        ViewPager pager = new ViewPager(context);
        pager.setId(335544324);
        ids.put("keyboardParentViewPager", 335544324);
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pagerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Fills the pager box; the vertical centring takes effect only if the pager ends up
        // shorter than its box.
        pager.setLayoutParams(pagerParams);
        pagerBox.addView(pager);

        ImageView keyboardIcon = new ImageView(context);
        keyboardIcon.setImageDrawable(AssetDrawable.create(context, "dt_icon_keyboard.png"));
        int keyboardIconWidth = Math.round(DensityUtils.dpToPxScaled(46.0F));
        int keyboardIconHeight = Math.round(DensityUtils.dpToPxScaled(12.0F));
        int keyboardIconMargin = Math.round(DensityUtils.dpToPxScaled(4.0F));
        RelativeLayout.LayoutParams keyboardIconParams = new RelativeLayout.LayoutParams(
                keyboardIconWidth, keyboardIconHeight);
        // If the view with id 335544329 (tabBox) is not found, alignWithParent makes
        // RelativeLayout fall back to the parent edge. The raw id must match tabBox.setId.
        keyboardIconParams.alignWithParent = true;
        keyboardIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        keyboardIconParams.addRule(RelativeLayout.ABOVE, 335544329);
        keyboardIconParams.rightMargin = keyboardIconMargin;
        keyboardIconParams.bottomMargin = keyboardIconMargin;
        keyboardIcon.setLayoutParams(keyboardIconParams);
        box.addView(keyboardIcon);

        GifImageView progress = new GifImageView(context);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progress.setId(335544325);
        ids.put("keyboardGifMovieViewProgress", 335544325);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progress.setLayoutParams(progressParams);
        pagerBox.addView(progress);

        // Starts hidden and fills the pager box.
        FailedLoadView errorLayout = new FailedLoadView(context);
        errorLayout.setId(10000031);
        ids.put("keyboardErrorLayout", 10000031);
        errorLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        errorLayout.setVisibility(View.GONE);
        pagerBox.addView(errorLayout);

        // The id map travels with the view as its tag, which is how initWidget and any other
        // holder of root find the widgets.
        box.setTag(ids);
        return box;
    }

    /**
     * 下载默认包
     */
    private void downloadDefaultPackage() {
        // The flag is set after the query is issued; both failure callbacks and the watcher clear
        // it.
        queryCategoryDefault();
        isDownDefaultPackage = true;
    }

    /**
     * 查询默认包的信息
     */
    private void queryCategoryDefault() {

        CategoryApi api = new CategoryApi();
        // The chain is: category "default", then the guid of its first package, then package
        // detail, then a quick download. Only the first package of the category is used;
        // BQMMKeyboardPackageDownWatcher follows the download state.
        api.getCategoryByCode("default", new ResponseCallback<Category>(ExecType.UI) {
            @Override
            public void onSuccess(Category response, long timestamp) {
                // If conversion gives null the chain stops here: the flag stays set and the store
                // button stays disabled, because only the failure callbacks or the watcher reset
                // them, and the watcher ignores tasks while this field is null.
                mPackageCategoryBeanDefaultData = DensityUtils.toCategoryBean(mContext, response);

                if (mPackageCategoryBeanDefaultData != null) {
                    queryPackageDetailByID(((EmojiPackage) mPackageCategoryBeanDefaultData
                            .getEmojiPackages().get(0)).getGuid());
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                // Clearing the flag allows a retry. "keyboard_init_fail" marks the default package
                // as downloaded again (see modifyDataListByAction).
                Logger.debug("errorcode=" + status + " " + msg + "when getCategoryDetailsByCode");
                isDownDefaultPackage = false;
                // Undoes the disable done in initDownloadDefaultPackage.
                mButtonShop.setEnabled(true);
                refreshByNotify("keyboard_init_fail");
            }
        });
    }

    /**
     * 根据默认包的ID，查询默认包的具体信息
     */
    private void queryPackageDetailByID(String id) {

        PackageApi api = new PackageApi();
        api.getPackage(id, new ResponseCallback<StickerPackage>(ExecType.UI) {
            @Override
            public void onSuccess(StickerPackage p, long timestamp) {
                // The raw list from the API is converted with DensityUtils.toEmojis before it is
                // attached to the default package.
                List emoticonList = p.getEmojis();

                mListEmojis = DensityUtils.toEmojis(emoticonList);
                ((EmojiPackage) mPackageCategoryBeanDefaultData.getEmojiPackages().get(0)).setEmojis(mListEmojis);
                EmojiPackage pack = (EmojiPackage) mPackageCategoryBeanDefaultData
                        .getEmojiPackages().get(0);
                pack.setEmojis(mListEmojis);
                EmojiDownloader.getInstance();
                // The watcher registered with PreloadNotifier in initKeyboard matches tasks
                // against this package's guid to track the download.
                EmojiDownloader.downloadPackageQuick(pack);
            }

            @Override
            public void onFailure(int status, String msg) {
                // Same recovery as a category failure: the flag is cleared so a retry is allowed,
                // and the list is refreshed.
                Logger.debug("errorcode=" + status + " " + msg + " when getPackageDetail");
                isDownDefaultPackage = false;
                mButtonShop.setEnabled(true);
                refreshByNotify("keyboard_init_fail");
            }
        });
    }

    /**
     * <p>初始化Keyboard </p>
     */
    public void initKeyboard() {
        // Registers the watcher and this view as observers. onDetachedFromWindow removes both, so
        // they belong to one attach cycle.
        watcher = new BQMMKeyboardPackageDownWatcher(this);
        EmojiDownloader.getInstance();
        PreloadNotifier.getInstance().addObserver(watcher);
        EmojiPackageManager.getInstance().addObserver(this);
        // Reset so refreshByNotify works again after a detach set the flag.
        isActivityDestory = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initWidget();
    }

    public void setGifButtonClickListener(DisplayState iGifButtonClickListener) {
        gifButtonClickListener = iGifButtonClickListener;
    }

    /**
     * Must run after createView, since every widget is found by the ids in root's tag.
     */
    private void initWidget() {
        // Refreshes recommendations and starts EmojiManager before the first rebuild below reads
        // package data.
        EmojiPackageManager.getInstance().refreshRecommend();
        EmojiManager.getInstance().start();
        // The tag is the name-to-id map stored by createView.
        Map<String, Integer> tag = (Map<String, Integer>) root.getTag();
        mButtonShop = (RelativeLayout) root.findViewById(tag
                .get("keyboardButtonStore"));
        mViewPagerFaceCagetory = (ViewPager) root.findViewById(tag
                .get("keyboardParentViewPager"));
        mHadNewEmoji = (ImageView) root.findViewById(tag
                .get("keyboardImageViewEmojiNew"));
        mPagerSlidingTabStripFaceTabs = (SlidingTabStrip) root.findViewById(tag
                .get("pagerSlidingTabStrip"));
        // Tab changes on the strip call back into onTopPageChanged to prime neighbouring pages.
        mPagerSlidingTabStripFaceTabs.setOnTopPageChangedListener(this);

        // Same flag createView used, so the SearchGifButton id is in the map whenever this branch
        // runs.
        if (mIsShowSearchButton) {
            RelativeLayout searchButton = (RelativeLayout) root
                    .findViewById(tag
                            .get("SearchGifButton"));
            searchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventManager.countEvent(EventManager.EventType.clickGIFButton.toString());
                    // mContext must be an Activity for this cast.
                    ValnezoStore.showValnezoPopup((Activity) mContext);
                }
            });
        }

        // Runs asynchronously; the badge may change after the keyboard is shown.
        queryIsNewEmoji();


        // 开始组装表情包，并显示
        assemblyPackageData();
        // No package downloaded on the device yet, so the default one is fetched.
        if (!BQMMKeyboard.hasDownloadedPackage(mListEmojiPackages)) {
            initDownloadDefaultPackage();
        }
        // 点击表情商店按钮时
        mButtonShop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getContext().startActivity(
                        new Intent(getContext(),
                                DTStorePackageListActivity.class));
                // Read before the badge is hidden below, so the event reports what the user saw
                // when tapping.
                boolean isNew = mHadNewEmoji.getVisibility() == View.VISIBLE;
                // Saving the server timestamp makes the next queryIsNewEmoji find it equal to the
                // saved one and hide the badge.
                if (mNewEmojiTip != null && mNewEmojiTip.getNewEmojiCount() != 0) {
                    EmojiPrefs.getInstance();
                    EmojiPrefs.saveNewEmojiTimestamp(
                            mNewEmojiTip.getNewEmojiCountTimestamp());
                    mHadNewEmoji.setVisibility(View.GONE);
                }

                BQMMEventParam param = new BQMMEventParam();
                BQMMEventParam param2 = new BQMMEventParam();

                if (isNew) {
                    param.setIsNew("1");
                } else {
                    param.setIsNew("0");
                }
                // The store button is counted as the tab at index 0 in the click event.
                param2.setIndex(0);
                EventManager.countEventWithParam(EventManager.EventType.clickShopTab.toString(), param);
                EventManager.countEventWithParam(EventManager.EventType.clickTabAt.toString(), param2);
            }
        });
    }

    /**
     * 是否表情检索状态
     *
     * @return true：是。
     */
    public boolean getIsInSearchMode() {
        return false;
    }

    /**
     * 组装表情包数据
     */
    private void assemblyPackageData() {
        // Cleared first, so a deferred rebuild is not repeated on the next focus gain.
        isDataChanged = false;
        mListEmojiPackages = getIncludeDefalutEmojiPackage(EmojiPackageManager
                .getInstance().getShowingPackages());
        // The collection tab follows the unicode emoji tab when that one is shown.
        EmojiPackage collection = new EmojiPackage();
        collection.setTab_type("-1");
        // Index 1 when SdkManager is enabled (after the unicode tab at 0), else index 0. Enabled
        // gives [unicode, collection, packages...], and with recommendations the final order is
        // [recommend, unicode, collection, packages...].
        mListEmojiPackages.add(SdkManager.getInstance().getEnabled() ? 1 : 0, collection);
        mListRecommendPackages = EmojiPackageManager.getInstance()
                .getUndownloadedRecommended();
        // 有推荐表情包时，在集合的第一个放入推荐标签
        if (isNotEmpty(mListRecommendPackages)) {
            // The type check keeps repeated rebuilds from stacking recommend tabs.
            if ((mListEmojiPackages.size() == 0)
                    || (!"0".equals(mListEmojiPackages.get(0).getTab_type()))) {
                EmojiPackage recommend = new EmojiPackage();
                recommend.setTab_type("0");
                mListEmojiPackages.add(0, recommend);
            }
        } else if (isNotEmpty(mListEmojiPackages)) {
            if (mListEmojiPackages == null) {
                Logger.debug("");
            }

            // Only position 0 is checked, because a recommend tab is only ever inserted there.
            if ("0".equals(mListEmojiPackages.get(0).getTab_type())) {
                mListEmojiPackages.remove(0);
            }
        }

        assemblyKeyBoardView();
    }

    /**
     * 拼装默认表情包
     *
     * @param l 所有表情包集合
     * @return 拼装后新的集合
     */
    private List<EmojiPackage> getIncludeDefalutEmojiPackage(
            List<EmojiPackage> l) {
        // Mutates l in place and returns it. When SdkManager is disabled the list comes back
        // unchanged, with no unicode tab.
        if (SdkManager.getInstance().getEnabled()) {
            // A downloaded package marked as default is removed, so only the synthetic unicode
            // package below stands for it in the tabs.
            EmojiPackage defalutPackage = getDefaultPackageFromAll(l);
            if (defalutPackage != null) {
                // The removal runs before the synthetic package is added, so the synthetic one,
                // which also has isDefaultPackage "0", is never the one removed.
                l.remove(defalutPackage);
            }
            EmojiPackage defalutEmojis = new EmojiPackage();
            defalutEmojis.setGuid("defatul_unicode_emoji");
            defalutEmojis.setIsDefaultPackage("0");
            defalutEmojis.setIshaddown(true);
            defalutEmojis.setTab_type("2");

            // Every remaining package is set to type "2". Each emoji package with a guid also has
            // its emojis merged into SdkManager's emoji map, where codes already present are kept.
            for (int i = 0; i < l.size(); ++i) {
                l.get(i).setTab_type("2");
                if (l.get(i).getGuid() != null && l.get(i).is_emoji()) {
                    addItemToQuickEmojis(dbService.getEmojisByPackage(l.get(i)
                            .getGuid()));
                }
            }
            // This package has a guid, so getCheckTag returns that guid for it rather than "3",
            // and it is reselected by guid.
            l.add(0, defalutEmojis);
        }
        return l;
    }


    /**
     * 组装表情键盘View
     */
    private void assemblyKeyBoardView() {
        // Makes sure an EmojiSender exists before the adapter pages are built.
        initOnKeyBoardListener();
        mFaceCategroyAdapter.setPackages(mListEmojiPackages);
        mFaceCategroyAdapter.setTabListener(this);
        mFaceCategroyAdapter.setEmojiListener(this);
        mFaceCategroyAdapter.setPendingPackages(mListRecommendPackages);

        // An adapter already set means this is a rebuild, so the pager is refreshed and the
        // previous tab is reselected.
        if (mViewPagerFaceCagetory.getAdapter() != null) {
            // For example, tag "1" with [recommend, unicode, collection] gives 2, since the
            // collection tab has type "-1".
            int mCurrentCheckPosition = getCurrentCheckPositionByTag(
                    mListEmojiPackages, checkTag);
            // Receives the target position, including -1 when the tag is not found.
            ResourceConfig.loadingCount = mCurrentCheckPosition;
            mFaceCategroyAdapter.notifyDataSetChanged();
            // -1 means the tag matched no tab, and the pager keeps whatever item it lands on.
            if (mCurrentCheckPosition != -1) {
                mViewPagerFaceCagetory.setCurrentItem(mCurrentCheckPosition);
            }
        } else {
            // The first build only sets the adapter and does not reselect, so checkTag is not used
            // yet.
            mViewPagerFaceCagetory.setAdapter(mFaceCategroyAdapter);
            // One page kept on each side matches the neighbours that onTopPageChanged primes.
            mViewPagerFaceCagetory.setOffscreenPageLimit(1);
        }
        // Rebinding the strip after each change keeps its tabs in step with the new list.
        mPagerSlidingTabStripFaceTabs.setViewPager(mViewPagerFaceCagetory);
        mPagerSlidingTabStripFaceTabs.setVisibility(View.VISIBLE);
    }

    /**
     * 按照tag查询要跳转的下标
     *
     * @return 选中的下标
     */
    private int getCurrentCheckPositionByTag(List<EmojiPackage> l, String tag) {
        // null means no selection was recorded, so nothing is reselected. An empty tag falls
        // through to the guid loop.
        if (tag == null) {
            return -1;
        }
        switch (tag) {
            case "0":
                // The recommend tab is always inserted at index 0, so no search is needed.
                return 0;
            case "1":
                for (int i = 0; i < l.size(); ++i) {
                    if ("-1".equals(l.get(i).getTab_type())) {
                        return i;
                    }
                }
                return -1;
            case "3":
                // Returns the first package whose default marker is "0"; if none matches, nothing
                // is reselected.
                for (int i = 0; i < l.size(); ++i) {
                    if ((l.get(i).getIsDefaultPackage() != null)
                            && (l.get(i).getIsDefaultPackage().equals("0"))) {
                        return i;
                    }
                }
                return -1;
            default:
                for (int i = 0; i < l.size(); ++i) {
                    if ((l.get(i).getGuid() != null)
                            && (l.get(i).getGuid().equals(tag))) {
                        return i;
                    }
                }
                return -1;
        }
    }

    /**
     * 当前集合不为空
     */
    private <T> boolean isNotEmpty(List<T> list) {
        // Treats null and empty alike, so callers need no separate null check.
        if (list == null || list.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 下载默认包
     */
    private void initDownloadDefaultPackage() {
        // Prevents a second chain while one is in flight; the flag is cleared only by a failure or
        // by the watcher's DONE or FAIL.
        if (isDownDefaultPackage) {
            return;
        }
        // The store button stays disabled until the chain ends.
        mButtonShop.setEnabled(false);
        // "keyboard_init" marks the default package as not downloaded before the download starts.
        refreshByNotify("keyboard_init");
        downloadDefaultPackage();

    }

    /**
     * 查询新表情
     */
    private void queryIsNewEmoji() {

        CheckPackageApi api = new CheckPackageApi();
        // ExecType.UI is needed because the callback changes view visibility.
        api.checkNewPackage(new ResponseCallback<PackageCheck>(ExecType.UI) {
            @Override
            public void onSuccess(PackageCheck response, long timestamp) {
                // Kept so the store click can save this timestamp later.
                mNewEmojiTip = response;
                EmojiPrefs.getInstance();
                String guid = EmojiPrefs.getNewEmojiTimestamp();
                // The tip is shown when the server timestamp differs from the saved one and hidden
                // when they match. A null timestamp leaves its visibility unchanged.
                if (mNewEmojiTip.getNewEmojiCountTimestamp() != null
                        && !mNewEmojiTip.getNewEmojiCountTimestamp().equals(guid)) {
                    mHadNewEmoji.setVisibility(View.VISIBLE);
                } else if (mNewEmojiTip.getNewEmojiCountTimestamp() != null
                        && mNewEmojiTip.getNewEmojiCountTimestamp().equals(guid)) {
                    mHadNewEmoji.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                // Clearing the tip makes the store click skip the timestamp save; the badge keeps
                // its current visibility.
                mNewEmojiTip = null;
                Logger.debug("errorcode =" + status + " " + msg + " when getErrorCode");
            }
        });
    }


    /**
     * 在下载的所有表情包中，找到默认包
     *
     * @param packageList 下载完成的所有表情包集合
     * @return 默认包 ，没有则返回null
     */
    private EmojiPackage getDefaultPackageFromAll(List<EmojiPackage> packageList) {
        // Returns the first entry marked "0". The synthetic unicode package from
        // getIncludeDefalutEmojiPackage also carries "0", so in an assembled list it is the one
        // returned unless an earlier entry matches.
        for (int i = 0; i < packageList.size(); ++i) {
            if (packageList.get(i).getIsDefaultPackage() != null
                    && packageList.get(i).getIsDefaultPackage().equals("0")) {
                return packageList.get(i);
            }
        }
        return null;
    }

    private void initOnKeyBoardListener() {
        // A listener already set through setKeyBoardListener is kept.
        if (mKeyBoardListener == null)
            mKeyBoardListener = new EmojiSender(SdkManager.getInstance());
    }

    /**
     * 跟进不同的点击事件，处理表情包集合并显示
     */
    public void refreshByNotify(String s) {
        // After onDetachedFromWindow nothing changes, not even the list flags, until initKeyboard
        // clears the flag.
        if (isActivityDestory) {
            return;
        }
        // The flag change is applied at once, even when the rebuild below is deferred.
        modifyDataListByAction(s);
        if (!hasWindowFocus) {
            isDataChanged = true;
            return;
        }
        assemblyPackageData();
    }

    /**
     * 根据传进来的表情包集合和当前表情的选中状态获取tag
     *
     * @param packages 表情包集合
     * @param position 选中的下标
     * @return 选中的tag
     */
    private String getCheckTag(List<EmojiPackage> packages, int position) {
        // An empty or null list gives "", which getCurrentCheckPositionByTag sends to its guid
        // search.
        if (!isNotEmpty(packages)) {
            return "";
        }
        // The index is clamped to the last package: position 5 in a list of 3 reads index 2.
        if (position >= packages.size()) {
            position = packages.size() - 1;
        }

        if ("0".equals(packages.get(position).getTab_type())) {
            return "0";
        } else if ("-1".equals(packages.get(position).getTab_type())) {
            return "1";
        } else if ("0".equals(packages.get(position).getIsDefaultPackage())
                && packages.get(position).getGuid() == null) {
            return "3";
        } else {
            return packages.get(position).getGuid();
        }
    }

    /**
     * 根据不同的点击事件，修改表情包集合数据
     *
     * @param action 点击动作标识
     */
    private void modifyDataListByAction(String action) {
        // With no list yet it is only loaded from the manager; otherwise the default package found
        // in it is marked not downloaded. Other action strings change nothing.
        if (action.equals("keyboard_init")) {
            if (mListEmojiPackages == null) {
                mListEmojiPackages = EmojiPackageManager.getInstance().getShowingPackages();
            } else {
                EmojiPackage pack = getDefaultPackageFromAll(mListEmojiPackages);
                if (pack != null) {
                    pack.setIshaddown(false);
                }
            }
        } else if (action.equals("keyboard_init_fail")) {
            // The mirror of "keyboard_init": the default package is marked downloaded again so it
            // shows as before the attempt.
            if (mListEmojiPackages == null) {
                mListEmojiPackages = EmojiPackageManager.getInstance().getShowingPackages();
            } else {
                EmojiPackage pack = getDefaultPackageFromAll(mListEmojiPackages);
                if (pack != null) {
                    pack.setIshaddown(true);
                }
            }
        }
    }

    /**
     * 设置键盘监听事件
     */
    public void setKeyBoardListener(EmojiSender l) {
        this.mKeyBoardListener = l;
    }

    /**
     * 显示表情键盘
     */
    public void showKeyboard() {
        // Visibility is changed only when it differs, which avoids firing onVisibilityChanged and
        // its analytics again.
        if (getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏表情键盘
     */
    public void hideKeyboard() {
        // Likewise only changes visibility when needed, so closeKeyboard is counted once per hide.
        if (getVisibility() != View.GONE)
            setVisibility(View.GONE);
    }

    /**
     * 表情键盘是否显示
     */
    public boolean isKeyboardVisible() {
        if (getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes only the watcher. The EmojiPackageManager observer is removed in
     * onDetachedFromWindow.
     */
    public void destory() {
        // Does nothing if initKeyboard never created a watcher.
        if (watcher != null) {
            EmojiDownloader.getInstance();
            PreloadNotifier.getInstance().deleteObserver(watcher);
        }
    }

    /**
     * The weak reference keeps the PreloadNotifier registration from holding the keyboard alive.
     * Tasks are ignored until the default category is loaded, and only the task for its first
     * package is handled.
     */
    private static class BQMMKeyboardPackageDownWatcher extends
            DownloadObserver {

        WeakReference<DTStoreKeyboard> keyboardRef;

        BQMMKeyboardPackageDownWatcher(DTStoreKeyboard keyboard) {
            keyboardRef = new WeakReference<DTStoreKeyboard>(keyboard);
        }

        @Override
        public void notifyUpdate(DownloadTask task) {
            // The keyboard may already be collected, in which case the notification is dropped.
            DTStoreKeyboard keyboard = keyboardRef.get();
            if (keyboard == null) {
                return;
            }
            if (keyboard.mPackageCategoryBeanDefaultData == null) {
                return;
            }
            // Only the task whose guid equals the first package of the default category is
            // handled; all others are ignored.
            if (task.getEmojiPackage()
                    .getGuid()
                    .equals(((EmojiPackage) keyboard.mPackageCategoryBeanDefaultData
                            .getEmojiPackages().get(0)).getGuid())) {
                Logger.debug(task.state.name());
                // DOWNLOADING keeps the store button disabled. DONE re-enables it and clears the
                // flag. FAIL re-enables it, clears the flag and refreshes the list.
                if (task.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
                    keyboard.mButtonShop.setEnabled(false);
                    return;
                } else if (task.state.equals(DownloadTask.DownloadState.DONE)) {
                    ((EmojiPackage) keyboard.mPackageCategoryBeanDefaultData.getEmojiPackages()
                            .get(0)).setDownstate("1");
                    keyboard.mButtonShop.setEnabled(true);
                    keyboard.isDownDefaultPackage = false;
                    EventManager.countEvent(EventManager.EventType.initializeKeyboardSuccess.toString());
                } else if (task.state.equals(DownloadTask.DownloadState.FAIL)) {
                    keyboard.isDownDefaultPackage = false;
                    keyboard.mButtonShop.setEnabled(true);
                    // Unlike DONE, a failure refreshes the list, which marks the default package
                    // downloaded again.
                    keyboard.refreshByNotify("keyboard_init_fail");
                    EventManager.countEvent(EventManager.EventType.initializeKeyboardFail.toString());
                }
            }
        }
    }

    public EmojiSender getListener() {
        return mKeyBoardListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        // Removes the watcher and then the package observer, and the flag below makes later
        // refreshByNotify calls return at once.
        destory();
        EmojiPackageManager.getInstance().deleteObserver(this);
        isActivityDestory = true;
    }

    @Override
    public void onWindowFocusChanged(boolean newFocused) {
        super.onWindowFocusChanged(newFocused);
        // Stored before the deferred-change check, so rebuilds triggered while focused run
        // immediately.
        hasWindowFocus = newFocused;
        if (newFocused) {
            // Applies the changes deferred while the window had no focus, the first focus gain
            // included: a change may come before it.
            if (isDataChanged) {
                assemblyPackageData();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // pageEnd here pairs with the pageStart in onVisibilityChanged; both GONE paths may end
        // the page.
        if (visibility == View.GONE) {
            EventManager.pageEnd(EventManager.EventType.visitTimeOnKeyboard.toString());
        }
        // Runs before the super call, so the page end is recorded even if the window change leads
        // to a detach.
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            // Visibility changes before attach are not counted and apply no pending packages.
            if (attachedToWindow) {
                // Pending package changes are applied each time the keyboard becomes visible while
                // attached, before the visit is timed and counted.
                EmojiPackageManager.getInstance().applyPending();
                EventManager.pageStart(EventManager.EventType.visitTimeOnKeyboard.toString());
                EventManager.countEvent(EventManager.EventType.openKeyboard.toString());
            }
        } else if (visibility == View.GONE) {
            // Counted even before attach, unlike the VISIBLE branch.
            EventManager.pageEnd(EventManager.EventType.visitTimeOnKeyboard.toString());
            EventManager.countEvent(EventManager.EventType.closeKeyboard.toString());
        }
        super.onVisibilityChanged(changedView, visibility);
    }
}
