/*
 * Keeps the app-wide lists of emoji packages that are showing and that are recommended, loads them
 * from the local database and preferences on first use, and tells Observable observers when they
 * change. A single lazily built instance registers a local broadcast receiver whose add, remove,
 * refresh and preset actions edit the lists and persist the showing guid order. refreshRecommend
 * fetches remote categories unless a request is in flight or the stored expiry has not passed. A
 * RecommendTask then splits the categories into recommended and preload packages, batch-fetches
 * the preloads, saves them through SaveTask and leaves new lists in pendingShowing and
 * pendingRecommended. Those pending lists replace the live ones only when applyPending is called,
 * and edits made in the meantime are mirrored into the pending showing list.
 */
package com.ixdetec.bqmmsdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.remote.DataCallback;
import com.valnezo.store.api.model.Category;
import com.valnezo.store.remote.api.CategoryApi;
import com.valnezo.store.remote.api.PackageApi;
import com.ixdetec.baseframe.storage.AdSession;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.cache.LooperProvider;
import com.ixdetec.bqmmsdk.download.EmojiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Observers are notified with no argument, so they must read the lists again through the public
 * getters.
 */
public class EmojiPackageManager extends Observable {
    /**
     * Recommended list left by the last successful batch query, waiting for applyPending; null
     * when nothing is pending.
     */
    private List<EmojiPackage> pendingRecommended;
    /**
     * Live recommended list. Each entry's downstate is "1" when its guid is in the showing list
     * and "0" otherwise, kept in step by loadPackages, the receiver and the query callback. It is
     * null when no list was ever saved.
     */
    private List<EmojiPackage> recommendedPackages;
    /**
     * Showing order built by the last query, waiting for applyPending. While it is non-null, edits
     * to the live list are also applied here, and this list is the one persisted, so the saved
     * order matches what applyPending will install.
     */
    private List<EmojiPackage> pendingShowing;
    /**
     * Live showing list in display order; getShowingPackages hands out copies of it.
     */
    private List<EmojiPackage> showingPackages;

    /**
     * True while a category request is in flight, so refreshRecommend does not start a second one;
     * both request callbacks clear it.
     */
    Boolean fetching;

    private LocalBroadcastManager broadcastManager;
    private PackageChangeReceiver receiver;
    private IntentFilter filter;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile EmojiPackageManager instance;

    /**
     * Loads the lists before registering the receiver, so a broadcast never finds showingPackages
     * unset. SdkManager must already hold a context when the first getInstance call arrives.
     */
    private EmojiPackageManager() {
        fetching = Boolean.FALSE;
        loadPackages();

        filter = new IntentFilter();
        this.filter.addAction("notification_package");

        this.receiver = new PackageChangeReceiver();

        this.broadcastManager = LocalBroadcastManager.getInstance(SdkManager.getInstance().getContext());
        this.broadcastManager.registerReceiver(this.receiver, this.filter);
    }

    public static EmojiPackageManager getInstance() {
        if (instance == null) {
            synchronized (EmojiPackageManager.class) {
                if (instance == null)
                    instance = new EmojiPackageManager();
            }
        }
        return instance;
    }

    /**
     * Unregisters the receiver when the instance is collected; any Throwable from the superclass
     * is rethrown unchecked through sneakyThrow.
     */
    @Override
    protected void finalize() {
        try {
            if (this.broadcastManager != null && this.receiver != null) {
                this.broadcastManager.unregisterReceiver(this.receiver);
            }
            super.finalize();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Builds showingPackages from the database in one of three orders, then rebuilds
     * recommendedPackages. A saved guid list wins: packages are taken in that order, guids with no
     * database row are skipped, and rows not named in the list are left out. Without a saved list,
     * a JSON order array is used. With neither, the database list is reversed.
     */
    private void loadPackages() {
        EmojiPrefs.getInstance();
        List<String> showingEmojiPackageIds = (List<String>) AdSession.loadObject(SdkManager.getInstance().getContext(), "showing_emoji_package", "showing_emoji_package_ids");

        EmojiDao emojiDao = EmojiDao.getInstance();
        List<EmojiPackage> packages = emojiDao.getEmojiPackages();
        if (packages == null) {
            packages = new ArrayList<EmojiPackage>();
        }
        if (showingEmojiPackageIds != null) {
            List<EmojiPackage> emojiPackages = new ArrayList<EmojiPackage>();
            for (int i = 0; i < showingEmojiPackageIds.size(); i++) {
                String packageId = showingEmojiPackageIds.get(i);
                for (int j = 0; j < packages.size(); j++) {
                    EmojiPackage emojiPackage = packages.get(j);
                    if (packageId.equals(emojiPackage.getGuid())) {
                        emojiPackage.setEmojis(emojiDao.getEmojisByPackage(emojiPackage.getGuid()));
                        emojiPackages.add(emojiPackage);
                        break;
                    }
                }
            }
            showingPackages = emojiPackages;
        } else {
            EmojiPrefs.getInstance();
            String json = EmojiPrefs.getKeyOrderFile();
            if (!TextUtils.isEmpty(json)) {
                try {
                    // A malformed array throws while the ids are being parsed, before any row is
                    // removed, so the database order is kept unchanged.
                    JSONArray jsonArray = new JSONArray(json);
                    ArrayList<String> packageIds = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String id = jsonArray.getString(i);
                        packageIds.add(id);
                    }

                    // Example: order ["b","a"] over database rows [a, b, c] gives [b, a], and c is
                    // dropped. Each match is removed from packages, so a repeated id cannot take
                    // the same row twice.
                    List<EmojiPackage> ep = new ArrayList<EmojiPackage>();
                    for (int i = 0; i < packageIds.size(); i++) {
                        for (int j = 0; j < packages.size(); j++) {
                            if (packageIds.get(i).equals(packages.get(j).getGuid())) {
                                ep.add(packages.get(j));
                                packages.remove(j);
                                break;
                            }
                        }
                    }

                    packages = ep;
                } catch (JSONException e) {
                }
            } else {
                // With no saved order of either kind, the database list is shown reversed.
                Collections.reverse(packages);
            }
            showingPackages = packages;

        }
        // Attaches emojis, may append the preset package and persists the guid order.
        setupShowingPackages();

        EmojiPrefs.getInstance();
        List<EmojiPackage> loadedRecommendPackages = (List<EmojiPackage>) AdSession.loadObject(SdkManager.getInstance().getContext(), "recommend_and_preload_category_file", "recommend_packages");
        // A recommended package counts as downloaded ("1") when its guid is in packages. In the
        // saved-guid branch that is the whole database list; otherwise it is the same object as
        // the showing list, including any preset appended above.
        if (loadedRecommendPackages != null) {
            for (EmojiPackage recommendPackage : loadedRecommendPackages) {
                recommendPackage.setDownstate("0");
                for (EmojiPackage showingPackage : packages) {
                    if (showingPackage.getGuid().equals(recommendPackage.getGuid())) {
                        recommendPackage.setDownstate("1");
                        break;
                    }
                }
            }
        }
        // Stays null when nothing was saved; getUndownloadedRecommended and the receiver check for
        // that.
        recommendedPackages = loadedRecommendPackages;
    }


        /**
         * Attaches database emojis to every showing package. It appends the preset package at the
         * end unless a showing package already has its guid or the deleted-package list contains
         * it. Observers are not notified here. Example: showing [a, b] with an empty deleted list
         * gives [a, b, preset].
         */
        private void setupShowingPackages() {
        EmojiDao emojiDao = EmojiDao.getInstance();

        EmojiPackage preset = null;
        String string = null;
        if ("English".equals(string)) {
            preset = DensityUtils.buildGreatestHitsPackage();
        } else {
            preset = DensityUtils.buildPresetPackage();
        }

        Boolean needAddPreset = Boolean.TRUE;
        for (EmojiPackage showingPackage : showingPackages) {
            showingPackage.setEmojis(emojiDao.getEmojisByPackage(showingPackage.getGuid()));
            if (TextUtils.equals(showingPackage.getGuid(), preset.getGuid())) {
                needAddPreset = Boolean.FALSE;
            }
        }
        int i = 0;
        EmojiPrefs.getInstance();
        List<String> deletedEmojiPackageIds = EmojiPrefs.getDeletedEmojiPackages();
        if (deletedEmojiPackageIds != null && deletedEmojiPackageIds.size() > 0) {
            // Linear scan of the deleted guids that stops at the first one equal to the preset
            // guid.
            while (true) {
                int current = i;
                if (current >= deletedEmojiPackageIds.size()) {
                    break;
                }
                if (deletedEmojiPackageIds.get(current).equals(preset.getGuid())) {
                    needAddPreset = Boolean.FALSE;
                    break;
                }
                i = current + 1;
            }
        }
        if (needAddPreset) {
            showingPackages.add(preset);
        }

        saveShowingGuids(showingPackages);
    }

    /**
     * Starts a category request unless one is already running or the stored expiry time is still
     * ahead of now.
     */
    public final void refreshRecommend() {
        if (this.fetching) {
            return;
        } else {
            EmojiPrefs.getInstance();
            Context context = SdkManager.getInstance().getContext();
            // This is the default when no expiry is stored: ten seconds in the past, so the
            // comparison fails and the first call always fetches.
            long currentTimeMillis = System.currentTimeMillis() - 10000;
            if (context.getSharedPreferences("recommend_and_preload_category_file", 0).getLong("recommend_and_preload_category_expiretime", currentTimeMillis) >= System.currentTimeMillis()) {
                return;
            } else {
                this.fetching = Boolean.TRUE;
                CategoryApi categoryApi = new CategoryApi();

                // The callbacks do not touch the lists. On success the categories go to
                // RecommendTask on the LooperProvider queue, and fetching is cleared as soon as
                // the task is posted, before it runs.
                categoryApi.getPreloadCategories(new DataCallback() {
                    @Override
                    public final void onFailure(int i, String str) {
                        Logger.log("errorcode =" + i + " " + str + " when queryRecommendAndrPreloadCategoryDetail");
                        fetching = Boolean.FALSE;
                    }

                    @Override
                    public final void onSuccess(Object o, long j) {
                        final List<Category> list2 = (List<Category>) o;
                        // A null result posts nothing and leaves the expiry untouched, so the next
                        // call fetches again.
                        if (list2 != null) {
                            LooperProvider.post(new RecommendTask(list2, j));
                        }
                        fetching = Boolean.FALSE;
                    }
                });
                return;
            }
        }
    }

     /**
      * Persists only the guids, in list order, through EmojiPrefs.
      */
     private static void saveShowingGuids(List<EmojiPackage> showingPackages) {
        List<String> tmp = new ArrayList(showingPackages.size());

        Iterator iterator = showingPackages.iterator();
        while (iterator.hasNext()) {
            EmojiPackage pack = (EmojiPackage) iterator.next();
            tmp.add(pack.getGuid());
        }
        EmojiPrefs.getInstance();
        EmojiPrefs.saveShowingEmojiPackages(tmp);
    }

    /**
     * Returns a shallow copy: callers may reorder or trim it freely, but the EmojiPackage objects
     * are shared with the manager.
     */
    public final List<EmojiPackage> getShowingPackages() {
        return new ArrayList(showingPackages);
    }

    /**
     * Installs the caller's own list as the live list, persists an order and notifies observers.
     * Example: pending [x, a, b] and new [b, a] give a pending and saved order of [x, b, a], while
     * the live list stays [b, a] until applyPending runs.
     */
    public final void setShowingPackages(List<EmojiPackage> packages) {
        if (pendingShowing != null) {
            // Keep pending packages that are not in the new list, followed by the new list
            List<EmojiPackage> shows = new ArrayList();
            for (int i = 0; i < pendingShowing.size(); i++) {
                EmojiPackage pack = (EmojiPackage) pendingShowing.get(i);
                Boolean needAdd = Boolean.FALSE;
                Iterator iterator = packages.iterator();
                while (iterator.hasNext()) {
                    if (pack.getGuid().equals(((EmojiPackage) iterator.next()).getGuid())) {
                        needAdd = Boolean.TRUE;
                        break;
                    }
                }
                if (!needAdd) {
                    shows.add(pack);
                }
            }
            shows.addAll(packages);
            pendingShowing = shows;
            saveShowingGuids(pendingShowing);
        } else {
            saveShowingGuids(packages);
        }
        showingPackages = packages;
        setChanged();
        notifyObservers();
        return;
    }

    /**
     * Moves the lists that the last query left pending into the showing and recommended lists,
     * and tells the observers.
     */
    public final void applyPending() {
        // With nothing pending there is no notification.
        if (pendingShowing == null && pendingRecommended == null) {
            return;
        }
        if (pendingShowing != null) {
            showingPackages = pendingShowing;
            pendingShowing = null;
        }
        if (pendingRecommended != null) {
            recommendedPackages = pendingRecommended;
            pendingRecommended = null;
        }
        setChanged();
        notifyObservers();
    }

    /**
     * Returns null, not an empty list, when there is no recommended list or it is empty. Otherwise
     * it returns the packages whose downstate is "0", in recommended order.
     */
    public final List<EmojiPackage> getUndownloadedRecommended() {
        List<EmojiPackage> undownloads = null;
        List<EmojiPackage> recommended = recommendedPackages;
        if (isNotEmpty(recommended)) {
            undownloads = new ArrayList<EmojiPackage>();
            for (int i = 0; i < recommended.size(); i++) {
                if (recommended.get(i).getDownstate().equals("0")) {
                    undownloads.add(recommended.get(i));
                }
            }
        }
        return undownloads;
    }

    private static <T> boolean isNotEmpty(List<T> list) {
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown without being
     * declared. The RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Acts on "notification_package" broadcasts only when that string extra is "1". Both it and
     * "packagechange_action" must be present, since equals is called on them.
     */
    final class PackageChangeReceiver extends BroadcastReceiver {
        private PackageChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("notification_package")) {
                String notificationSuccess = intent.getStringExtra("notification_package");
                String intentAction = intent.getStringExtra("packagechange_action");
                // For add and remove, a serialized package object takes precedence over the
                // "packagechange_content" guid.
                if (notificationSuccess.equals("1") && intentAction.equals("packagechange_action_add")) {
                    EmojiPackage newEmojiPakage = (EmojiPackage) intent.getSerializableExtra("packagechange_package");
                    String intentContent = intent.getStringExtra("packagechange_content");
                    if (newEmojiPakage != null) {
                        intentContent = newEmojiPakage.getGuid();
                    }
                    if (intentContent != null) {
                        Boolean packageListChanged = Boolean.FALSE;
                        Boolean newAdded = Boolean.FALSE;
                        // newAdded is set when the guid is already showing; in that case only the
                        // recommended flag changes.
                        Iterator showingIterator = showingPackages.iterator();
                        while (showingIterator.hasNext()) {
                            if (((EmojiPackage) showingIterator.next()).getGuid().equals(intentContent)) {
                                newAdded = Boolean.TRUE;
                                break;
                            }
                        }
                        if (isNotEmpty(recommendedPackages)) {
                            Iterator recommendIterator = recommendedPackages.iterator();
                            while (recommendIterator.hasNext()) {
                                EmojiPackage eachRecommendPack = (EmojiPackage) recommendIterator.next();
                                if (eachRecommendPack.getGuid().equals(intentContent)) {
                                    eachRecommendPack.setDownstate("1");
                                    packageListChanged = Boolean.TRUE;
                                    break;
                                }
                            }
                        }
                        // A package that is not yet showing goes to the front of the list. A guid
                        // sent with no package object adds nothing, but the lists are still told.
                        if (!newAdded && newEmojiPakage == null) {
                            packageListChanged = Boolean.TRUE;
                        } else if (!newAdded) {
                            // The package goes to the front of both lists, and any older copy in
                            // the pending list is removed first so the guid appears once. When a
                            // pending list exists, it is persisted instead of the live one.
                            showingPackages.add(0, newEmojiPakage);
                            packageListChanged = Boolean.TRUE;
                            if (pendingShowing != null) {
                                for (int i = 0; i < pendingShowing.size(); i++) {
                                    if (((EmojiPackage) pendingShowing.get(i)).getGuid().equals(intentContent)) {
                                        pendingShowing.remove(i);
                                        break;
                                    }
                                }
                                pendingShowing.add(0, newEmojiPakage);
                                saveShowingGuids(pendingShowing);
                            } else {
                                saveShowingGuids(showingPackages);
                            }
                        }
                        if (packageListChanged) {
                            setChanged();
                            notifyObservers();
                        }
                    }
                } else if (notificationSuccess.equals("1") && intentAction.equals("packagechange_action_remove")) {
                    EmojiPackage packageToRemove = (EmojiPackage) intent.getSerializableExtra("packagechange_package");
                    String idToRemove = intent.getStringExtra("packagechange_content");
                    if (packageToRemove != null) {
                        idToRemove = packageToRemove.getGuid();
                    }
                    // Edits the live list, resets the recommended flag to "0" and notifies, then
                    // drops the guid from the pending list. The order is persisted even when no
                    // package matched.
                    if (idToRemove != null) {
                        Boolean packageListChanged = Boolean.FALSE;
                        int showingIndex = 0;
                        while (true) {
                            if (showingIndex < showingPackages.size()) {
                                if (showingPackages.get(showingIndex).getGuid().equals(idToRemove)) {
                                    showingPackages.remove(showingIndex);
                                    packageListChanged = Boolean.TRUE;
                                    break;
                                }
                                showingIndex++;
                            } else {
                                break;
                            }
                        }
                        if (isNotEmpty(recommendedPackages)) {
                            Iterator recommendIterator = recommendedPackages.iterator();
                            while (recommendIterator.hasNext()) {
                                EmojiPackage eachRecommendPack = (EmojiPackage) recommendIterator.next();
                                if (eachRecommendPack.getGuid().equals(idToRemove)) {
                                    eachRecommendPack.setDownstate("0");
                                    packageListChanged = Boolean.TRUE;
                                    break;
                                }
                            }
                        }
                        if (packageListChanged) {
                            setChanged();
                            notifyObservers();
                        }
                        if (pendingShowing != null) {
                            int pendingIndex = 0;
                            while (true) {
                                if (pendingIndex < pendingShowing.size()) {
                                    if (pendingShowing.get(pendingIndex).getGuid().equals(idToRemove)) {
                                        pendingShowing.remove(pendingIndex);
                                        break;
                                    }
                                    pendingIndex++;
                                } else {
                                    break;
                                }
                            }
                            saveShowingGuids(pendingShowing);
                        } else {
                            saveShowingGuids(showingPackages);
                        }
                    }
                } else if (notificationSuccess.equals("1") && intentAction.equals("packagechange_action_queryrecommendandpreload")) {
                    // Empties the list in place, then asks for a fetch. If the stored expiry has
                    // not passed, refreshRecommend returns and the recommended list stays empty
                    // until a later fetch fills it.
                    if (recommendedPackages != null) {
                        recommendedPackages.clear();
                    }
                    refreshRecommend();
                } else if (notificationSuccess.equals("1") && intentAction.equals("packagechange_action_add_presetemojipackage")) {
                    // Runs the preset check again against the live list.
                    setupShowingPackages();
                }
            }
        }
    }

    /**
     * Runs on the LooperProvider queue with the categories from one request and the long passed by
     * the request callback, which becomes the new recommend expiry time.
     */
    final class RecommendTask implements Runnable {
        private List<Category> categories;
        private long timestamp;

        RecommendTask(List<Category> list, long j) {
            this.categories = list;
            this.timestamp = j;
        }

        @Override
        public final void run() {
            List<Category> categories = this.categories;
            long timestamp = this.timestamp;
            List<EmojiPackage> preloadEmojiPackages = null;
            List<EmojiPackage> recommendEmojiPackages = null;
            Iterator iterator = categories.iterator();
            while (iterator.hasNext()) {
                Category category = (Category) iterator.next();
                // Only the codes "recommend" and "preloads" are used; a later category with the
                // same code replaces the earlier result.
                if ("recommend".equals(category.getCode())) {
                    recommendEmojiPackages = DensityUtils.toEmojiPackages(SdkManager.getInstance().getContext(), category.getStickerPackages());
                } else if ("preloads".equals(category.getCode())) {
                    preloadEmojiPackages = DensityUtils.toEmojiPackages(SdkManager.getInstance().getContext(), category.getStickerPackages());
                }
            }
            // The batch request and the pending lists happen only when there are preload packages;
            // otherwise only the recommended list and the expiry are saved.
            if (preloadEmojiPackages != null && preloadEmojiPackages.size() > 0) {
                List<String> packageIdList = new ArrayList(preloadEmojiPackages.size());
                for (EmojiPackage emojiPackage : preloadEmojiPackages) {
                    packageIdList.add(emojiPackage.getGuid());
                }
                // Guids joined with '$' for the batch request
                String emojiPackageListId = "";
                // Example: guids a, b, c give "a$b$c"; a single guid is used with no separator.
                for (int i = 0; i < packageIdList.size(); i++) {
                    if (i != packageIdList.size() - 1) {
                        emojiPackageListId = emojiPackageListId + packageIdList.get(i) + "$";
                    } else {
                        emojiPackageListId = emojiPackageListId + packageIdList.get(i);
                    }
                }
                final List<EmojiPackage> recommendPackages = recommendEmojiPackages;
                // Runs after the batch request succeeds and leaves its results in the pending
                // fields rather than in the live lists.
                final PackageCallback packageCallback = new PackageCallback() {
                    private List recommended;
                    private RecommendTask task;

                    {
                        this.task = RecommendTask.this;
                        this.recommended = recommendPackages;
                    }

                    @Override
                    public final void onPackagesLoaded(List<EmojiPackage> list) {
                        EmojiPackageManager emojiPackageManager = this.task.getManager();
                        // Empty batch: only the recommended flags are recomputed, against the live
                        // showing list, and pendingShowing is not touched.
                        if (list == null || list.size() <= 0) {
                            List<EmojiPackage> recommendList = this.recommended;
                            List<EmojiPackage> showingList = emojiPackageManager.showingPackages;
                            Iterator recommendIterator = recommendList != null ? recommendList.iterator() : Collections.emptyIterator();
                            while (recommendIterator.hasNext()) {
                                EmojiPackage emojiPackage = (EmojiPackage) recommendIterator.next();
                                emojiPackage.setDownstate("0");
                                Iterator showingIterator = showingList.iterator();
                                while (true) {
                                    if (showingIterator.hasNext()) {
                                        if (emojiPackage.getGuid().equals(((EmojiPackage) showingIterator.next()).getGuid())) {
                                            emojiPackage.setDownstate("1");
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } else {
                            List<EmojiPackage> queryList = new ArrayList<>();
                            queryList.addAll(emojiPackageManager.showingPackages);
                            EmojiPrefs.getInstance();
                            List<String> deletedPackages = EmojiPrefs.getDeletedEmojiPackages();
                            // Walks the batch from last to first and inserts each new package at
                            // index 0, so new packages keep batch order ahead of the existing
                            // showing packages. Example: showing [s] and batch [p, q] give [q, s]
                            // and then [p, q, s]. Packages the user deleted and packages already
                            // showing are skipped.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                EmojiPackage onePackageToQuery = list.get(i);
                                Boolean needQuery = Boolean.TRUE;
                                if (deletedPackages != null) {
                                    Iterator deletedIterator = deletedPackages.iterator();
                                    while (true) {
                                        if (deletedIterator.hasNext()) {
                                            if (deletedIterator.next().equals(onePackageToQuery.getGuid())) {
                                                needQuery = Boolean.FALSE;
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                }
                                if (needQuery) {
                                    Iterator showingIterator = emojiPackageManager.showingPackages.iterator();
                                    while (true) {
                                        if (showingIterator.hasNext()) {
                                            if (((EmojiPackage) showingIterator.next()).getGuid().equals(onePackageToQuery.getGuid())) {
                                                needQuery = Boolean.FALSE;
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    if (needQuery) {
                                        queryList.add(0, onePackageToQuery);
                                    }
                                }
                            }
                            // Stored as pending and persisted at once, so the saved order runs
                            // ahead of the live list until applyPending.
                            emojiPackageManager.pendingShowing = queryList;
                            saveShowingGuids(queryList);
                            List<EmojiPackage> recommendList = this.recommended;
                            // Here the recommended flags are checked against the new pending
                            // order, not against the live list.
                            Iterator recommendIterator = recommendList != null ? recommendList.iterator() : Collections.emptyIterator();
                            while (recommendIterator.hasNext()) {
                                EmojiPackage emojiPackage2 = (EmojiPackage) recommendIterator.next();
                                emojiPackage2.setDownstate("0");
                                Iterator queryIterator = queryList.iterator();
                                while (true) {
                                    if (queryIterator.hasNext()) {
                                        if (emojiPackage2.getGuid().equals(((EmojiPackage) queryIterator.next()).getGuid())) {
                                            emojiPackage2.setDownstate("1");
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        // Set on both paths, even when it is null because no recommend category
                        // came back; applyPending ignores a null value.
                        emojiPackageManager.pendingRecommended = this.recommended;
                    }
                };
                final Context context = SdkManager.getInstance().getContext();
                // When AppUtils reports low storage the batch request is skipped, so no package is
                // saved and nothing becomes pending.
                if (!AppUtils.isLowStorage()) {
                    new PackageApi().getPackageBatch(emojiPackageListId, new DataCallback() {
                        @Override
                        public final void onFailure(int i, String str) {
                            Logger.log("errorcode=" + i + " " + str + " when getPackageDetail");
                        }

                        // Database writes are posted to LooperProvider, while the pending lists
                        // are computed right away in this callback. Failures are only logged and
                        // leave the pending fields alone.
                        @Override
                        public final void onSuccess(Object o, long j) {
                            List list = (List) o;
                            List<EmojiPackage> emojiPackageList = DensityUtils.toEmojiPackagesWithFlag(context, list, Boolean.FALSE);
                            LooperProvider.post(new SaveTask(emojiPackageList));
                            packageCallback.onPackagesLoaded(emojiPackageList);
                        }
                    });
                }
            }

            // Saved under the same preferences file and key that loadPackages reads at start-up.
            if (recommendEmojiPackages != null) {
                EmojiPrefs.getInstance();
                AdSession.saveObject(SdkManager.getInstance().getContext(), "recommend_and_preload_category_file", "recommend_packages", recommendEmojiPackages);
            }
            EmojiPrefs.getInstance();
            // The expiry is set even when the batch request is skipped or later fails, because it
            // is written before any reply arrives.
            EmojiPrefs.setRecommendExpireTime(Long.valueOf(timestamp));
        }

        /**
         * Lets the anonymous callback reach the manager that owns this task.
         */
        final EmojiPackageManager getManager() {
            return EmojiPackageManager.this;
        }
    }

    /**
     * Writes each package and then each of its emojis to the database, last package first, then
     * calls EmojiManager.advance once. A null list does nothing, and every package must carry a
     * non-null emoji list.
     */
    final class SaveTask implements Runnable {
        private List<EmojiPackage> packages;

        SaveTask(List<EmojiPackage> list) {
            this.packages = list;
        }

        @Override
        public final void run() {
            if (this.packages != null) {
                List<EmojiPackage> biggerPackages = this.packages;
                EmojiDao emojiDao = EmojiDao.getInstance();
                for (int i = biggerPackages.size() - 1; i >= 0; i--) {
                    EmojiPackage emojiPackage = biggerPackages.get(i);
                    emojiDao.saveEmojiPackage(emojiPackage);
                    for (int j = 0; j < emojiPackage.getEmojis().size(); j++) {
                        emojiDao.saveEmoji(emojiPackage.getEmojis().get(j));
                    }
                }
                EmojiManager.getInstance().advance();
            }
        }
    }

    /**
     * Receives the converted batch result; the anonymous callback in RecommendTask.run implements
     * it.
     */
    interface PackageCallback {
        void onPackagesLoaded(List<EmojiPackage> list);
    }
}
