/*
 * Shows emoji packages as pages of a ViewPager with a sliding tab strip, and keeps that tab list
 * in step with downloads, subscriptions and recommendations. After inflation it binds its child
 * views through an id map kept as the keyboard view's tag, requests keyboard tabs, and builds the
 * tab list from local packages. ensureTabs orders that list, and refreshTabs adds a recommend tab
 * and a subscribed tab while KeyboardCache holds undownloaded entries. Package add, remove and
 * init events enter through refreshByNotify, which edits the shared tab list and KeyboardCache
 * flags, then rebuilds the adapter and reselects the prior tab by a key rather than by position.
 * initKeyboard registers the package-change observer with DownloadObservable and destory removes
 * it, so the two calls belong together.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.PreferenceUtils;
import com.ixdetec.bqmmsdk.adapter.KeyboardPagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.KeyboardCache;
import com.ixdetec.bqmmsdk.observer.DownloadObservable;
import com.ixdetec.bqmmsdk.sdk.BQMMSdkCore;
import com.ixdetec.bqmmsdk.sdk.ServiceManager;
import com.ixdetec.bqmmsdk.sdk.analytics.AnalyticsEvent;
import com.ixdetec.bqmmsdk.sdk.analytics.AnalyticsRecorder;
import com.ixdetec.bqmmsdk.utils.DownloadState;
import com.ixdetec.bqmmsdk.utils.DownloadTask;
import com.ixdetec.bqmmsdk.utils.DownloadTaskQueue;
import com.ixdetec.bqmmsdk.widget.KeyboardViewFactory;
import com.ixdetec.sop.api.client.services.EmoticonEmojiApi;
import com.ixdetec.sop.api.client.services.EmoticonPackageApi;
import com.ixdetec.sop.api.client.services.EmoticonTabApi;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.models.open.modelinfos.NewEmojiTip;
import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with its pager adapter as the fragment-init, tab-change, package-data and
 * keyboard-data listener, and with the tab strip, so the overridden callbacks near the end are
 * where loaded data and page changes arrive.
 */
public class BQMMKeyboard extends RelativeLayout
        implements KeyboardDataListener, TabChangeListener, PackageDataListener, FragmentInitListener,
        ReloadListener {

    private Context context;

    private View keyboardView;

    private ViewPager viewPager;
    private KeyboardPagerAdapter pagerAdapter;

    TextView storeButton;
    ImageView emojiNewImage;

    private PagerSlidingTabStrip tabStrip;
    private KeyBoardListener pageChangeListener;

    private BQMMSdkCore packageManager;

    /**
     * Built once in init; initKeyboard adds this instance to DownloadObservable and destory
     * removes it, so the same object must stay here between those calls.
     */
    private com.ixdetec.bqmmsdk.utils.PackageChangeObserver packageChangeListener;

    /**
     * Emoji lists keyed by package guid, filled by onInitFaceData; the whole map goes to the
     * adapter on each update.
     */
    private Map<String, List<Emoji>> faceDataMap;
    /**
     * Preloaded emoticons keyed by package guid, filled by onInitPreloadData.
     */
    private Map<String, List<Emoticon>> preloadDataMap;

    /**
     * Ordered tabs for the pager. An optional placeholder of tab type "0" for recommendations sits
     * at index 0, then the packages from ensureTabs (type "2"), with at most one subscribed
     * package retyped "1" inserted by refreshTabs. It stays null until the first refresh.
     */
    private List<EmojiPackage> tabPackages;

    /**
     * Recommended packages whose download state is "0", reassigned by each refreshTabs; the
     * recommend tab exists while this is non-empty.
     */
    private List<EmoticonPackage> recommendPackages;
    /**
     * Kept only while the first cached subscription is not downloaded, and only that first element
     * becomes a tab.
     */
    private List<EmojiPackage> subscribedPackages;

    PackageCategory category;
    List<Emoticon> recommendEmoticons = new ArrayList<Emoticon>();
    NewEmojiTip newEmojiTip;
    KeyBoardListener keyBoardListener;

    /**
     * After init this holds the stored "is_Frist" preference itself, because init negates
     * isFirstUse(), which already negates the stored value; bindViews branches on it.
     */
    private boolean isFirstUse = true;
    /**
     * Set as soon as the default-package request call returns, so reloadDefault runs its body at
     * most once per instance.
     */
    boolean dataLoaded = false;
    /**
     * True while the subscribed tab is in tabPackages, so refreshTabs does not insert it twice.
     */
    private boolean hasTab1 = false;
    private boolean hasRecommendTab = false;
    /**
     * refreshByNotify captures the selected page and its key before the tab list changes;
     * updateAdapter uses the key to find the same tab at its new index.
     */
    private int currentItemIndex;
    private String currentTabKey;

    public BQMMKeyboard(Context context) {
        super(context);
        init(context);
    }

    public BQMMKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BQMMKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor runs this. It builds the keyboard view and SDK core but binds no child
     * views; that waits for onFinishInflate.
     */
    private void init(Context ctx) {
        faceDataMap = new HashMap<String, List<Emoji>>();
        preloadDataMap = new HashMap<String, List<Emoticon>>();

        this.packageChangeListener = new PackageChangeCallback(BQMMKeyboard.this);

        context = ctx;
        keyboardView = KeyboardViewFactory.createKeyboardView(ctx);
        packageManager = new BQMMSdkCore(ctx);

        isFirstUse = !isFirstUse();

        addView(keyboardView);
    }

    private boolean isFirstUse() {
        return !PreferenceUtils.getBoolean(context, "is_Frist_file",
                "is_Frist");
    }

    /**
     * Writes the flag and mirrors it into the field so the preference and the field agree.
     */
    private void saveFirstUse(boolean isFirst) {
        PreferenceUtils.putBoolean(context,
                "is_Frist_file", "is_Frist", isFirst);
        isFirstUse = isFirst;
    }

    /**
     * Stores a guid under the given id in the "newEmojiPrompt" preference file; loadPrompt reads
     * the same key back.
     */
    private void savePrompt(String id, String guid) {
        PreferenceUtils.putString(context,
                "newEmojiPrompt", id, guid);
    }

    private String loadPrompt(String id) {
        return PreferenceUtils.getString(context, "newEmojiPrompt",
                id, "");
    }

    /**
     * dataLoaded becomes true whatever result later reaches InitDataCallback, so later
     * reloadDefault calls return early.
     */
    private void loadDefaultData() {
        requestDefaultPackages();
        dataLoaded = true;
    }

    /**
     * Asks for the "default" package list with the app id, secret and user id from ServiceManager;
     * the reply goes to an InitDataCallback holding this keyboard.
     */
    private void requestDefaultPackages() {
        EmoticonPackageApi emoticonPackageApi = (EmoticonPackageApi) ServiceManager
                .getInstance().getService(EmoticonPackageApi.class.getName());
        emoticonPackageApi.requestPackages("default", ServiceManager
                        .getAppId(), ServiceManager
                        .getAppSecret(), ServiceManager
                        .getUserId(),
                new InitDataCallback(this));
    }

    /**
     * Uses the same service lookup for one package's emoticons by guid, answered through
     * PackageEmoticonCallback.
     */
    private void requestPackageEmoticons(String guid) {
        EmoticonEmojiApi emoticonEmojiApi = (EmoticonEmojiApi) ServiceManager
                .getInstance().getService(EmoticonEmojiApi.class.getName());
        emoticonEmojiApi.requestEmoticons(guid, ServiceManager
                        .getAppId(),
                ServiceManager.getAppSecret(),
                ServiceManager.getUserId(),
                new PackageEmoticonCallback(this));
    }

    /**
     * Needs category set with at least one package. It builds a download task for that first
     * package with progress 0 of max 1 and state DOWNLOADING, and notifies observers of the task
     * before queuing it.
     */
    private void sendPreloadPackage(List<Emoticon> emoticonList) {
        EmoticonPackage ep = (EmoticonPackage) category.getEmoticonPackages().get(0);
        DownloadTask packageTask = new DownloadTask();
        packageTask.setEmoticonPackage(ep);

        packageTask.setDownloadInfo(ep.getDownloadInfo());
        packageTask.getEmoticonPackage().setEmoticons(recommendEmoticons);
        packageTask.setProgress(0.0f);
        packageTask.setStatus("0");
        packageTask.state = DownloadState.DOWNLOADING;
        packageTask.setMaxProgress(1.0f);

        DownloadObservable.getInstance().notifyTask(packageTask);
        DownloadTaskQueue.getInstance()
                .addTask(packageTask);
    }

    /**
     * Without this call packageChangeListener is never registered, so package add and remove
     * events do not reach this keyboard; destory undoes it.
     */
    public void initKeyboard() {
        DownloadObservable.getInstance()
                .addObserver(packageChangeListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Reached through onFinishInflate, which Android calls after inflating this view from XML.
     */
    private void bindViews() {
        // the inflated layout carries a map from view names to generated ids
        Map<String, Integer> tagMap = (Map<String, Integer>) keyboardView
                .getTag();
        storeButton = (TextView) keyboardView
                .findViewById(tagMap.get("keyboardButtonStore"));

        viewPager = (ViewPager) findViewById(tagMap
                .get("keyboardParentViewPager"));
        emojiNewImage = (ImageView) findViewById(tagMap
                .get("keyboardImageViewEmojiNew"));

        tabStrip = (PagerSlidingTabStrip) findViewById(tagMap
                .get("pagerSlidingTabStrip"));

        tabStrip.setTopTopViewPageLinstener(this);
        // The tab request goes out before the local tab list is built; its answer arrives through
        // KeyboardInitCallback.
        requestTabs();
        // On first binding both branches end in refreshTabs, either directly here or through
        // reloadDefault's keyboard_init notify, which also disables the store button and requests
        // the default packages. The views above must be bound first, because refreshTabs drives
        // the pager and the strip.
        if (isFirstUse){
            refreshTabs();
        }

        storeButton.setOnClickListener(new StoreClickListener(BQMMKeyboard.this));
        if (!isFirstUse) {
            reloadDefault();
        }
    }

    /**
     * Trace: local tabs [D, A, B], one undownloaded recommendation and an undownloaded first
     * subscription S give [rec, D, A, B], then S at index 2, giving [rec, D, S, A, B]. Without
     * recommendations S goes to index 1, giving [D, S, A, B].
     */
    private void refreshTabs() {
        if (tabPackages == null) {
            tabPackages = ensureTabs(packageManager.getLocalPackages());
        }
        recommendPackages = filterRecommend(KeyboardCache.recommendPackages);
        subscribedPackages = filterSubscribed(KeyboardCache.subscribePackages);
        if (isNotEmpty(recommendPackages)) {
            // get(0) relies on ensureTabs never returning an empty list. A type "0" entry is only
            // ever put at the head, so checking index 0 shows whether the placeholder is present.
            if (!tabPackages.get(0).getTab_type().equals("0")) {
                EmojiPackage ep = new EmojiPackage();
                ep.setTab_type("0");
                tabPackages.add(0, ep);
                hasRecommendTab = true;
            }
        } else {
            if (tabPackages.get(0).getTab_type().equals("0")) {
                tabPackages.remove(0);
                hasRecommendTab = false;
            }
        }
        if (isNotEmpty(subscribedPackages)) {
            if (!hasTab1) {
                EmojiPackage ep = subscribedPackages.get(0);
                ep.setTab_type("1");
                tabPackages
                        .add(getRecommendIndex(), ep);
                hasTab1 = true;
            }
        } else {
            // When subscriptions are gone or the first one is downloaded, the "1" tab is dropped;
            // a later refresh can add it again.
            removeTab1(tabPackages);
            hasTab1 = false;
        }
        updateAdapter();
    }

    /**
     * Returns the cached list itself, not a copy, and only while its first entry is not
     * downloaded; otherwise it returns null, which refreshTabs treats as empty.
     */
    private List<EmojiPackage> filterSubscribed(
            List<EmojiPackage> subscribedPackages) {
        if (isNotEmpty(subscribedPackages)) {
            if (!subscribedPackages.get(0).isIshaddown())
                return subscribedPackages;
        }
        return null;
    }

    /**
     * Copies entries with download state "0" into a new list. Null or empty input gives null,
     * input with no match gives an empty list, and isNotEmpty treats both the same.
     */
    private List<EmoticonPackage> filterRecommend(
            List<EmoticonPackage> packageCategories) {
        if (isNotEmpty(packageCategories)) {
            List<EmoticonPackage> packageList = new ArrayList<EmoticonPackage>();
            for (int i = 0; i < packageCategories.size(); i++) {
                if (packageCategories.get(i).getDownloadState()
                        .equals("0")) {
                    packageList.add(packageCategories.get(i));
                }
            }
            return packageList;
        }
        return null;
    }

    @SuppressLint("NewApi")
    private void updateAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new KeyboardPagerAdapter(
                    ((FragmentActivity) getContext()).getSupportFragmentManager(),
                    1, context);

        }
        bindAdapterListener();
        pagerAdapter.setTabPackages(tabPackages);
        pagerAdapter.setFragmentInitListener(this);
        pagerAdapter.setTabChangeListener(this);
        pagerAdapter.setPackageDataListener(this);
        pagerAdapter.setKeyboardDataListener(this);
        pagerAdapter.setRecommendPackages(recommendPackages);
        // On later calls the saved tab key is mapped to its new index and published in
        // KeyboardCache.currentTabIndex (-1 when not found) before notifyDataSetChanged; the pager
        // moves there only when the tab was found.
        if (viewPager.getAdapter() != null) {
            int position = indexOfTab(tabPackages, currentTabKey);
            KeyboardCache.currentTabIndex = position;
            pagerAdapter.notifyDataSetChanged();
            if (position != -1) {
                viewPager.setCurrentItem(position);
            }
        } else {
            // First attach. An offscreen limit of 1 matches the one-page neighbourhood that
            // onTopPageChanged pauses and resumes.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);
        }

        // Runs on every update, not only the first, so the strip is bound to the pager again after
        // tab changes.
        tabStrip.setViewPager(viewPager);

        tabStrip.setVisibility(View.VISIBLE);
    }

    /**
     * Inverse of tabKeyAt. "0" maps straight to 0 because the recommend placeholder is only
     * inserted at the head, "1" and "3" find the first tab of that kind, and any other key is
     * matched as a guid. Example: key "1" on [rec, D, S, A] returns 2. A null or unmatched key
     * gives -1.
     */
    private int indexOfTab(List<EmojiPackage> tabPackages, String currentTabKey) {
        if (currentTabKey == null) {
            return -1;
        }
        if (currentTabKey.equals("0")) {
            return 0;
        } else if (currentTabKey.equals("1")) {
            for (int i = 0; i < tabPackages.size(); i++) {
                if (tabPackages.get(i).getTab_type().equals("1")) {
                    return i;
                }
            }
        } else if (currentTabKey.equals("3")) {
            for (int i = 0; i < tabPackages.size(); i++) {
                if (tabPackages.get(i).getIsDefaultPackage() != null
                        && tabPackages.get(i).getIsDefaultPackage().equals("0")) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < tabPackages.size(); i++) {
                if (tabPackages.get(i).getGuid() != null
                        && tabPackages.get(i).getGuid().equals(currentTabKey)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Removes only the first "1" tab; refreshTabs never holds more than one.
     */
    private void removeTab1(List<EmojiPackage> tabPackages) {
        for (int i = 0; i < tabPackages.size(); i++) {
            if (tabPackages.get(i).getTab_type() != null
                    && tabPackages.get(i).getTab_type().equals("1")) {
                tabPackages.remove(i);
                return;
            }
        }
    }

    /**
     * Position for the subscribed tab: 2 when recommendations exist (after the placeholder and the
     * first package tab), otherwise 1. It reads the field, so refreshTabs assigns
     * recommendPackages before calling it.
     */
    private int getRecommendIndex() {
        if (isNotEmpty(this.recommendPackages)) {
            return 2;
        }

        return 1;
    }

    /**
     * Null and size 0 both count as empty.
     */
    private <T> boolean isNotEmpty(List<T> packages) {
        return packages != null && packages.size() > 0;
    }

    /**
     * Passes a null package, which the keyboard_init branch of handlePackageChange never reads.
     */
    private void reloadDefault() {
        if (dataLoaded) {
            return;
        }

        storeButton.setEnabled(false);//not clickable
        refreshByNotify("keyboard_init", "", null);
        loadDefaultData();
    }

    private void requestTabs() {
        EmoticonTabApi tabApi = (EmoticonTabApi) ServiceManager
                .getInstance().getService(EmoticonTabApi.class.getName());
        tabApi.requestKeyboardTabs(
                ServiceManager.getAppId(),
                ServiceManager.getAppSecret(),
                ServiceManager.getUserId(),
                new KeyboardInitCallback(this));
    }

    /**
     * Null or empty input yields a single placeholder default package (default flag "0", not
     * downloaded, type "2"). A null input gets a new list and an empty one is filled in place.
     * Otherwise every entry is retyped "2".
     */
    private List<EmojiPackage> ensureTabs(List<EmojiPackage> emojiTabs) {
        if (emojiTabs == null || emojiTabs.size() == 0) {
            EmojiPackage head = new EmojiPackage();
            head.setIsDefaultPackage("0");
            head.setIshaddown(false);
            head.setTab_type("2");

            if (emojiTabs == null) {
                emojiTabs = new ArrayList<EmojiPackage>();
            }
            emojiTabs.add(head);
            return emojiTabs;
        }

        for (int i = 0; i < emojiTabs.size(); i++) {
            emojiTabs.get(i).setTab_type("2");
        }

        // With more than two packages, the default package (or a new placeholder if none exists)
        // is pulled out, the rest reversed, and the default put first. Example: [A, D, B] with D
        // as default becomes [A, B], then [B, A], then [D, B, A].
        if (emojiTabs.size() > 2) {
            EmojiPackage defaultPackage = findDefaultPackage(emojiTabs);
            if (defaultPackage != null) {
                emojiTabs.remove(defaultPackage);
            } else {
                defaultPackage = new EmojiPackage();
                defaultPackage.setIsDefaultPackage("0");
                defaultPackage.setIshaddown(false);
                defaultPackage.setTab_type("2");
            }

            Collections.reverse(emojiTabs);
            emojiTabs.add(0, defaultPackage);
        }

        return emojiTabs;
    }

    /**
     * Returns the first entry whose default flag is "0", or null when there is none.
     */
    private EmojiPackage findDefaultPackage(List<EmojiPackage> emojiTabs) {
        for (int i = 0; i < emojiTabs.size(); i++) {
            if (emojiTabs.get(i).getIsDefaultPackage() != null
                    && emojiTabs.get(i).getIsDefaultPackage().equals("0")) {
                return emojiTabs.get(i);
            }
        }

        return null;
    }

    /**
     * A new PageChangeListener replaces the previous one on every adapter update.
     */
    private void bindAdapterListener() {
        pageChangeListener = new PageChangeListener(BQMMKeyboard.this);
        pagerAdapter.setKeyBoardListener(pageChangeListener);
    }

    /**
     * For init actions no selection is recorded, so updateAdapter keeps the key saved earlier. For
     * add and remove it first captures the current page's key so the tab can be reselected after
     * the list shifts. Example: guid g is selected at index 3 of [rec, D, S, g]; adding C at index
     * 3 moves g to 4, and indexOfTab returns 4. Every path ends in refreshTabs.
     */
    public void refreshByNotify(String action, String packageGuid, EmojiPackage actionPackage) {
        if (action.equals("keyboard_init")
                || action.equals("keyboard_init_fail")) {
            handlePackageChange(action, packageGuid, actionPackage);
        } else {
            currentItemIndex = viewPager.getCurrentItem();
            currentTabKey = tabKeyAt(tabPackages, currentItemIndex);
            handlePackageChange(action, packageGuid, actionPackage);
        }
        refreshTabs();
    }

    // "0": recommend tab, "1": subscribed tab, "3": default package without guid, otherwise the guid
    private String tabKeyAt(List<EmojiPackage> tabPackages2, int currentItem) {
        if (isNotEmpty(tabPackages2)) {
            if (tabPackages2.get(currentItem).getTab_type().equals("0")) {
                return "0";
            } else if (tabPackages2.get(currentItem).getTab_type().equals("1")) {
                return "1";
            } else {
                // A default package that has a guid is keyed by its guid, not by "3".
                if (tabPackages2.get(currentItem).getIsDefaultPackage()
                        .equals("0")
                        && tabPackages2.get(currentItem).getGuid() == null) {
                    return "3";
                }
                return tabPackages2.get(currentItem).getGuid();
            }

        } else {
            return "";
        }
    }

    private void handlePackageChange(String action, String guid, EmojiPackage ep) {
        // Add: with no tab list yet, the list is built from local packages instead of inserting
        // ep. A default ep replaces the current default tab in place. Any other ep goes before the
        // first regular package unless a non-subscribed tab already has its guid, so [rec, D, S,
        // A] plus C becomes [rec, D, S, C, A].
        if (action.equals("packagechange_action_add")) {
            if (tabPackages == null) {
                tabPackages = ensureTabs(packageManager.getLocalPackages());
            } else {
                if (ep.getIsDefaultPackage().equals("0")) {
                    replaceDefault(tabPackages, ep);
                } else {
                    int insertIndex = findInsertIndex(tabPackages);

                    ep.setTab_type("2");
                    if (!containsPackage(ep.getGuid())) {
                        tabPackages.add(insertIndex, ep);
                    }

                    // Marking the first subscription downloaded makes filterSubscribed return
                    // null, so refreshTabs drops the "1" tab; recommend state "1" makes
                    // filterRecommend skip the package.
                    if (isNotEmpty(KeyboardCache.subscribePackages)) {
                        if (KeyboardCache.subscribePackages.get(0).getGuid()
                                .equals(guid)) {
                            KeyboardCache.subscribePackages.get(0).setIshaddown(true);
                        }
                    }
                    updateRecommendState(guid, "1");
                }
            }

        } else if (action.equals("packagechange_action_remove")) {
            // Reverses add: removes the tab indexOfGuid gives for the guid, then flags the first
            // subscription and the recommend entry as not downloaded so refreshTabs can show them
            // again.
            tabPackages.remove(indexOfGuid(tabPackages, guid));

            if (isNotEmpty(KeyboardCache.subscribePackages)) {
                if (KeyboardCache.subscribePackages.get(0).getGuid().equals(guid)) {
                    KeyboardCache.subscribePackages.get(0).setIshaddown(false);
                }
            }
            updateRecommendState(guid, "0");
        } else if (action.equals("keyboard_init")) {
            if (tabPackages == null) {
                tabPackages = ensureTabs(packageManager.getLocalPackages());
            } else if (findDefaultPackage(tabPackages) != null) {
                // keyboard_init and keyboard_init_fail flip only the default package's downloaded
                // flag. Both skip this when no default entry is present, since ensureTabs adds none
                // for one or two packages.
                findDefaultPackage(tabPackages).setIshaddown(false);
            }
        } else if (action.equals("keyboard_init_fail")) {
            if (tabPackages != null && findDefaultPackage(tabPackages) != null) {
                findDefaultPackage(tabPackages).setIshaddown(true);
            }
        }
    }

    /**
     * Swaps the first default entry for ep at the same index and retypes it "2"; it does nothing
     * when no default entry exists.
     */
    private void replaceDefault(List<EmojiPackage> tabPackages, EmojiPackage ep) {
        for (int i = 0; i < tabPackages.size(); i++) {
            if (tabPackages.get(i).getIsDefaultPackage() != null
                    && tabPackages.get(i).getIsDefaultPackage().equals("0")) {
                tabPackages.remove(i);
                tabPackages.add(i, ep);
                tabPackages.get(i).setTab_type("2");
                return;
            }
        }
    }

    /**
     * Skips the subscribed "1" tab because it can carry the same guid as a regular tab, so only
     * regular tabs count as already present.
     */
    private boolean containsPackage(String guid) {
        for (int i = 0; i < this.tabPackages.size(); i++) {
            if (!this.tabPackages.get(i).getTab_type().equals("1")
                    && this.tabPackages.get(i).getGuid() != null
                    && this.tabPackages.get(i).getGuid().equals(guid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the first recommendation with this guid to the flag. filterRecommend keeps only state
     * "0", so "1" hides the package from the recommend tab and "0" shows it again.
     */
    private void updateRecommendState(String guid, String flag) {
        if (isNotEmpty(KeyboardCache.recommendPackages)) {
            for (int i = 0; i < KeyboardCache.recommendPackages.size(); i++) {
                if (KeyboardCache.recommendPackages
                        .get(i).getGuid().equals(guid)) {
                    KeyboardCache.recommendPackages.get(i).setDownloadState(flag);
                    break;
                }
            }
        }
    }

    /**
     * Finds the first tab that is not the recommend placeholder, the subscribed tab or the default
     * package, so new packages land ahead of existing ones but after those fixed tabs. When no
     * such tab exists it returns the list size, which appends; [rec, D, S] gives 3.
     */
    private int findInsertIndex(List<EmojiPackage> emojiTabs) {
        for (int i = 0; i < emojiTabs.size(); i++) {

            String type = emojiTabs.get(i).getTab_type();

            if (!type.equals("0") && !type.equals("1")
                    && !emojiTabs.get(i).getIsDefaultPackage().equals("0")) {
                return i;
            }
        }

        return emojiTabs.size();
    }

    /**
     * Ignores the subscribed tab for the same reason as containsPackage.
     */
    private int indexOfGuid(List<EmojiPackage> emojiTabs, String guid) {
        for (int i = 0; i < emojiTabs.size(); i++) {
            if (emojiTabs.get(i).getGuid() != null
                    && emojiTabs.get(i).getGuid().equals(guid)
                    && !emojiTabs.get(i).getTab_type().equals("1")) {
                return i;
            }
        }

        return 0;
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    public KeyBoardListener getKeyBoardListener() {
        return this.keyBoardListener;
    }

    /**
     * Acts only on a real visibility change, so repeated calls neither log extra open events nor
     * restart the visit timer.
     */
    public void showKeyboard() {
        if (getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
            AnalyticsRecorder.recordEvent(context, AnalyticsEvent.openKeyboard.toString());
            AnalyticsRecorder.beginTimedEvent(context, AnalyticsEvent.visitTimeOnKeyboard.toString());
        }
    }

    /**
     * Any state other than GONE, including INVISIBLE, counts as shown here, just as showKeyboard
     * treats any state other than VISIBLE as hidden; this side ends the visit timer.
     */
    public void hideKeyboard() {
        if (getVisibility() != View.GONE) {
            this.setVisibility(View.GONE);
            AnalyticsRecorder.recordEvent(context, AnalyticsEvent.closeKeyboard.toString());
            AnalyticsRecorder.endTimedEvent(context, AnalyticsEvent.visitTimeOnKeyboard.toString());
        }
    }

    public boolean isKeyboardVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Only unregisters the observer added by initKeyboard; views and adapter stay as they are.
     */
    public void destory() {
        DownloadObservable.getInstance().removeObserver(packageChangeListener);
    }

    @Override
    public void onPackageAllDownload() {

    }

    /**
     * Stores the list as delivered; the next refreshTabs replaces it with the filtered
     * KeyboardCache list.
     */
    @Override
    public void onInitDataFinish(List<EmoticonPackage> emoticonPackages) {
        recommendPackages = emoticonPackages;
    }

    /**
     * A repeat for the same guid replaces that guid's list; the whole map goes to the adapter once
     * the adapter exists.
     */
    @Override
    public void onInitFaceData(String packageGuid, List<Emoji> faceList) {
        faceDataMap.put(packageGuid, faceList);
        if (pagerAdapter != null) {
            pagerAdapter.setFaceData(faceDataMap);
        }
    }

    /**
     * Pauses the page left of the new position and resumes the one to its right. Example: position
     * 2 of 5 pauses 1 and resumes 3, position 0 only resumes 1, and position 4 only pauses 3.
     * Nothing happens before the adapter exists.
     */
    @Override
    public void onTopPageChanged(int position, int tabCount) {
        if (pagerAdapter != null) {
            if (position > 0 && position < tabCount - 1) {
                pauseFragment((Fragment) pagerAdapter.instantiateItem(viewPager, position - 1));
                resumeFragment((Fragment) pagerAdapter.instantiateItem(viewPager, position + 1));
            } else if (position == 0) {
                resumeFragment((Fragment) pagerAdapter.instantiateItem(viewPager, position + 1));
            } else if (position == tabCount - 1) {
                pauseFragment((Fragment) pagerAdapter.instantiateItem(viewPager, position - 1));
            }
        }
    }

    /**
     * Only the four tab fragment types listed react, and any other fragment is left alone;
     * resumeFragment follows the same dispatch.
     */
    private void pauseFragment(Fragment instantiateItem) {
        if (instantiateItem instanceof EmojiTabFragment) {
            ((EmojiTabFragment) instantiateItem).pause();
        } else if (instantiateItem instanceof FaceTabFragment) {
            ((FaceTabFragment) instantiateItem).pause();
        } else if (instantiateItem instanceof PreloadTabFragment) {
            ((PreloadTabFragment) instantiateItem).pause();
        } else if (instantiateItem instanceof RecommendTabFragment) {
            ((RecommendTabFragment) instantiateItem).pause();
        }
    }

    private void resumeFragment(Fragment instantiateItem) {
        if (instantiateItem instanceof EmojiTabFragment) {
            ((EmojiTabFragment) instantiateItem).resume();
        } else if (instantiateItem instanceof FaceTabFragment) {
            ((FaceTabFragment) instantiateItem).resume();
        } else if (instantiateItem instanceof PreloadTabFragment) {
            ((PreloadTabFragment) instantiateItem).resume();
        } else if (instantiateItem instanceof RecommendTabFragment) {
            ((RecommendTabFragment) instantiateItem).resume();
        }
    }

    /**
     * Uses the same per-guid accumulation as onInitFaceData, for preloaded emoticons.
     */
    @Override
    public void onInitPreloadData(String packageGuid, List<Emoticon> faceList) {
        preloadDataMap.put(packageGuid, faceList);
        if (pagerAdapter != null) {
            pagerAdapter.setPreloadData(preloadDataMap);
        }
    }

    /**
     * After the default packages have been requested, a reload request does nothing, because
     * reloadDefault checks dataLoaded.
     */
    @Override
    public void onReloadDefaultPackage() {
        reloadDefault();
    }
}
