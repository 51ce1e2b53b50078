package com.ixdetec.bqmmsdk.packages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.valnezo.store.api.ResultCallback;
import com.valnezo.store.api.endpoint.CategoryApi;
import com.valnezo.store.api.endpoint.PackageApi;
import com.valnezo.store.api.model.Category;
import com.valnezo.store.api.model.StickerPackage;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sync.EmojiSyncManager;
import com.ixdetec.bqmmsdk.utils.PackageParser;
import com.ixdetec.bqmmsdk.utils.CacheManager;
import com.ixdetec.bqmmsdk.util.TaskRunner;
import com.ixdetec.bqmmsdk.utils.ClickGuard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;

public class EmojiPackageManager extends Observable {
	/**
	 * The field is volatile so that the double-checked locking in getInstance() publishes a fully
	 * constructed instance.
	 */
	private static volatile EmojiPackageManager instance;
	private List<EmojiPackage> emojiPackages;
	private List<EmojiPackage> allPackages;
	private LocalBroadcastManager broadcastManager;
	private Boolean recommendLoading = false;
	private PackageChangeReceiver changeReceiver;
	private IntentFilter changeFilter;
	private List<EmojiPackage> pendingPackages;
	private List<EmojiPackage> updatedPackages;

	public static EmojiPackageManager getInstance() {
		if (instance == null) {
			synchronized (EmojiPackageManager.class) {
				if (instance == null) {
					instance = new EmojiPackageManager();
				}
			}
		}
		return instance;
	}  
	
	@Override
	protected void finalize() throws Throwable {
		unregisterChangeReceiver();
		super.finalize();
	}

	private EmojiPackageManager() {
		// The lists are loaded before the receiver is registered, so broadcasts always act on a
		// loaded list.
		loadPackageLists();
		registerChangeReceiver();
	}

	/**
	 * Restores the package order from the cache, falling back to the downloaded package order, and marks which cached packages are downloaded.
	 */
	private void loadPackageLists() {
		List<String> emojiPHists = CacheManager.getInstance().getPackageOrder();
		EmojiDataManager emojiDataManager = EmojiDataManager.getInstance();
		List<EmojiPackage> emojiPHistList = emojiDataManager.getDownloadedPackages();
		if (emojiPHistList == null) {
			emojiPHistList = new ArrayList<EmojiPackage>();
		}
		if (emojiPHists != null) { // A saved package order exists
			List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
			// Guids in the saved order that have no downloaded package are skipped.
			for (int i = 0; i < emojiPHists.size(); i++) {
				String guid = emojiPHists.get(i);
				for (int j = 0; j < emojiPHistList.size(); j++) {
					EmojiPackage package1 = emojiPHistList.get(j);
					if (guid.equals(package1.getGuid())) {
						package1.setEmojis(emojiDataManager.getEmojis(package1.getGuid()));
						packages.add(package1);
						break;
					}
				}
			}
			this.emojiPackages = packages;
		} else {
			String downPackageOrderString = CacheManager.getInstance().getDownloadedPackageOrder();
			if (!TextUtils.isEmpty(downPackageOrderString)) {
				try {
					JSONArray downPackageOrderArray = new JSONArray(downPackageOrderString);
					// Get the downloaded package
					List<String> downedPackageIds = new ArrayList<String>();
					for (int i = 0; i < downPackageOrderArray.length(); i++) {
						downedPackageIds.add(downPackageOrderArray.getString(i));
					}
					List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
					for (int i = 0; i < downedPackageIds.size(); i++) {
						for (int j = 0; j < emojiPHistList.size(); j++) {
							if (downedPackageIds.get(i).equals(emojiPHistList.get(j).getGuid())) {
								packages.add(emojiPHistList.get(j));
								// Each matched package is taken out of the candidate list, so a
								// guid repeated in the saved order is added only once. Downloaded
								// packages missing from that order are dropped when the ordered
								// list replaces it.
								emojiPHistList.remove(j);
								break;
							}
						}
					}
					// If the order string fails to parse, this assignment is skipped and every
					// downloaded package is kept in the order the data manager returned.
					emojiPHistList = packages;
				} catch (JSONException e) {
				}
			} else {
				Collections.reverse(emojiPHistList);
			}

			this.emojiPackages = emojiPHistList;
		}

		// Add the preset package unless it is already present or was removed by the user
		addPresetPackage();

		List<EmojiPackage> allPackages = CacheManager.getInstance().getRecommendPackages();
		if (allPackages != null) {
			for (EmojiPackage package1 : allPackages) {
				package1.setDownstate("0");
				// A recommended package is marked "1" when its guid appears in the downloaded list
				// and "0" otherwise.
				for (EmojiPackage downPackage : emojiPHistList) {
					if (downPackage.getGuid().equals(package1.getGuid())) {
						package1.setDownstate("1");
						break;
					}
				}
			}
		}
		this.allPackages = allPackages;
	}

	private void addPresetPackage() {

		EmojiPackage icon = null;
		// Add preset packages based on language
		EmojiDataManager dataManager = EmojiDataManager.getInstance();
		if ("English".equals(LocaleHelper.getLanguage())) {
			icon = DefaultPackages.getEnglishPackage();
		} else {
			icon = DefaultPackages.getDefaultPackage();
		}
		// Whether the preset package is already in the list
		Boolean isExist = false;
		for (EmojiPackage downPackage : emojiPackages) {
			// There is no break here because emojis are reloaded for every package, not only until
			// the preset package is found.
			downPackage.setEmojis(dataManager.getEmojis(downPackage.getGuid()));
			if (TextUtils.equals(downPackage.getGuid(), icon.getGuid())) {
				isExist = true;
			}
		}
		// Whether emoji package has been removed by user
		Boolean isRemove = false;

		List<String> peshEmojoiPackages = CacheManager.getInstance().getRemovedPackageIds();
		// A package the user removed takes precedence, so the preset package is not re-added.
		if (peshEmojoiPackages != null && peshEmojoiPackages.size() > 0) {
			for (int i = 0; i < peshEmojoiPackages.size(); i++) {
				if (peshEmojoiPackages.get(i).equals(icon.getGuid())) {
					isRemove = true;
				}
			}
		}
		// Preset package is missing and not deleted by user, hence preset package needs to be added to emojiPackages.
		if (!(isExist) && !(isRemove)) {
			emojiPackages.add(icon);
		}
		// The order is saved even when nothing was added.
		savePackageOrder(emojiPackages);

	}

	/**
	 * Queries for recommended or preload packages.
	 */
	public void queryRecommendedPackages() {
		// This stops overlapping queries. The flag is cleared on failure and on success, including
		// a null response, but before the background task has finished.
		if (recommendLoading) {
			return;
		}
		CacheManager cacheManager = CacheManager.getInstance();
		// The stored timestamp acts as the earliest time the next query may run. The query is
		// skipped until the current time has passed it.
		if (cacheManager.getRecommendTimestamp() < System.currentTimeMillis()) {
			recommendLoading = true;
            CategoryApi categoryApi = new CategoryApi();
            categoryApi.getPreloadCategories(new ResultCallback(){
            	@Override
            	public void onFailure(int errorCode, String errorMsg) {
            		Logger.log("errorcode =" + errorCode + " " + errorMsg + " when queryRecommendAndrPreloadCategoryDetail");
            		recommendLoading = false;
            	}
            	@Override
            	public void onSuccess(Object response, long timeStamp) {
            		handleResult((List<Category>) response, timeStamp);
            	}

            	private void handleResult(List<Category> response, long timeStamp) {
                	if (response != null) {
                		TaskRunner.execute(new PackageQueryResultTask(response, timeStamp));
                	}
                    recommendLoading = false;
            	}
            });
		}
	}

	private void applyQueryResult(List<EmojiPackage> categoryList, List<EmojiPackage> packages) {
		if (packages != null && packages.size() > 0) {
			List<EmojiPackage> list = new ArrayList<EmojiPackage>();
			list.addAll(emojiPackages);
			List<String> removedList = CacheManager.getInstance().getRemovedPackageIds();
			// Add one by one from the last
			for (int i = packages.size() - 1; i >= 0; i--) {
				EmojiPackage packge = packages.get(i);

				Boolean isExist = true;
				// Packages the user removed are never brought back by a preload.
				if (removedList != null) {
					for(String removeId : removedList) {
						if(removeId.equals(packge.getGuid())) {
							isExist = false;
							break;
						}
					}
				}

				if (isExist) {
					for (EmojiPackage emojiPackage : emojiPackages) {
						if (emojiPackage.getGuid().equals(packge.getGuid())) {
							isExist = false;
							break;
						}
					}
					if (isExist) {
						// Iterating from the end and inserting at index 0 keeps the server order
						// ahead of the existing packages. For example, packages [A, B, C] and an
						// existing list [X] give C, then B, then A at the front, so the result is
						// [A, B, C, X].
						list.add(0, packge);
					}
				}
			}
			// The merged list is only staged. emojiPackages keeps its old contents until
			// commitPending() swaps it in, but the merged order is saved to the cache right away.
			updatedPackages = list;
			savePackageOrder(list);
			// Download state is computed against the merged list, so the preloads just added count
			// as downloaded.
			for (EmojiPackage package1 : categoryList != null ? categoryList : Collections.<EmojiPackage>emptyList()) {
				package1.setDownstate("0");
				for (EmojiPackage downPackage : list) {
					if (package1.getGuid().equals(downPackage.getGuid())) {
						package1.setDownstate("1");
						break;
					}
				}
			}
		} else {
			for (EmojiPackage package1 : categoryList != null ? categoryList : Collections.<EmojiPackage>emptyList()) {
				package1.setDownstate("0");
				for (EmojiPackage downPackage : emojiPackages) {
					if (package1.getGuid().equals(downPackage.getGuid())) {
						package1.setDownstate("1");
						break;
					}
				}
			}
		}

		// Staged like updatedPackages, and applied only by commitPending().
		pendingPackages = categoryList;
	}

	/**
	 * Save the order of the emoji package
	 */
	/**
	 * Stores the package and its emojis, and announces it like a finished download, so the lists
	 * take it in.
	 */
	public void savePackage(EmojiPackage emojiPackage) {
		saveDefaultPackage(emojiPackage);
		Intent intent = new Intent("notification_package");
		intent.putExtra("notification_package", "1");
		intent.putExtra("packagechange_action", "packagechange_action_add");
		intent.putExtra("packagechange_content", emojiPackage.getGuid());
		intent.putExtra("packagechange_package", emojiPackage);
		LocalBroadcastManager.getInstance(EmojiCache.getInstance().getContext()).sendBroadcast(intent);
	}

	/**
	 * Stores the package and its emojis; the preset package joins the lists when they load.
	 */
	public void saveDefaultPackage(EmojiPackage emojiPackage) {
		EmojiDataManager dataManager = EmojiDataManager.getInstance();
		dataManager.savePackage(emojiPackage);
		for (Emoji emoji : emojiPackage.getEmojis()) {
			dataManager.saveEmoji(emoji);
		}
	}

	private void savePackageOrder(List<EmojiPackage> emojiPackages) {
		List<String> emojiPackageIds = new ArrayList<String>(emojiPackages.size());
		for (EmojiPackage emojiPackage : emojiPackages) {
			emojiPackageIds.add(emojiPackage.getGuid());
		}
		CacheManager.getInstance().savePackageOrder(emojiPackageIds);
	}

	/**
	 * Applies the pending package lists and notifies observers.
	 */
	public void commitPending() {
		// Observers are notified only when at least one staged list was applied. Both staging
		// fields are cleared, so a second call does nothing.
		Boolean needNotify = false;
		if (pendingPackages != null) {
			allPackages = pendingPackages;
			pendingPackages = null;
			needNotify = true;
		}
		if (updatedPackages != null) {
			emojiPackages = updatedPackages;
			updatedPackages = null;
			needNotify = true;
		}
		if (needNotify) {
			setChanged();
			notifyObservers();
		}
	}

	public List<EmojiPackage> getPackages() {
		// A copy is returned, so changes made by the caller do not alter the managed list.
		return new ArrayList<EmojiPackage>(emojiPackages);
	}

	/**
	 * While a staged update exists, its entries that are absent from the new list keep their order
	 * at the front, followed by the new list. For example, staged [P, A, B] and packages [B, A]
	 * give [P, B, A]. That merged order is saved and stays staged, while emojiPackages takes the
	 * new list as given.
	 */
	public void setPackages(List<EmojiPackage> packages) {
		List<EmojiPackage> updated = updatedPackages;
		if (updated != null) {
			List<EmojiPackage> updatedList = new ArrayList<EmojiPackage>();
			for (int index = 0; index < updated.size(); index++) {
				EmojiPackage emojiPackage = updated.get(index);
				Boolean isExist = false;
				for (EmojiPackage package1 : packages) {
					if (emojiPackage.getGuid().equals(package1.getGuid())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					updatedList.add(emojiPackage);
				}
			}
			updatedList.addAll(packages);
			updated = updatedList;
			updatedPackages = updated;
			savePackageOrder(updated);
		} else {
			savePackageOrder(packages);
		}
		emojiPackages = packages;
		setChanged();
		notifyObservers();
	}

	public List<EmojiPackage> getNotDownloadedPackages() {
		return filterNotDownloaded(allPackages);
	}
	/**
	 * Filter packages that are undownloaded.
	 */
	private List<EmojiPackage> filterNotDownloaded(List<EmojiPackage> all) {
		if (isNotEmpty(all)) {
			List<EmojiPackage> notDownloaded = new ArrayList<EmojiPackage>();
			for (int i = 0; i < all.size(); i++) {
				// Every entry needs a non-null downstate, and "0" means not downloaded.
				if (all.get(i).getDownstate().equals("0")) {
					notDownloaded.add(all.get(i));
				}
			}
			return notDownloaded;
		}
		// A null or empty input gives null, not an empty list.
		return null;
	}

	private <T> boolean isNotEmpty(List<T> list) {
		return list != null && list.size() > 0;
	}

	public void registerChangeReceiver() {
		changeFilter = new IntentFilter();
		changeFilter.addAction("notification_package");
		changeReceiver = new PackageChangeReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(EmojiCache.getInstance().getContext());
		broadcastManager.registerReceiver(changeReceiver, changeFilter);
	}

	public void unregisterChangeReceiver() {
		// Unregistering is skipped when registration never ran.
		if(broadcastManager != null && changeReceiver != null){
			broadcastManager.unregisterReceiver(changeReceiver);
		}
	}

	private void deletePackages(List<EmojiPackage> currentPackages) {
		EmojiDataManager dataManager = EmojiDataManager.getInstance();
		// Each package is deleted along with its emojis, and sync runs once after all of them.
		for (int index = currentPackages.size() - 1; index >= 0; index--) {
			EmojiPackage package1 = currentPackages.get(index);
			dataManager.deletePackage(package1);
			for (int i = 0; i < package1.getEmojis().size(); i++) {
				dataManager.deleteEmoji((Emoji) package1.getEmojis().get(i));
			}
		}
		EmojiSyncManager.getInstance().sync();
	}

	/**
	 * Get package details through network.
	 */
	private void fetchPackageDetail(String packageIds, Context context, PackageDetailCallback callback) {
		// A call that arrives within the fast-click window is dropped without calling the
		// callback.
		if (ClickGuard.isFastClick()) {
			return;
		}
		PackageApi packageApi = new PackageApi();
		packageApi.getPackagesBatch(packageIds, new ResultCallback(){
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				Logger.log("errorcode=" + errorCode + " " + errorMsg + " when getPackageDetail");
			}
			@Override
			public void onSuccess(Object response, long timeStamp) {

				handleResult((List<StickerPackage>) response, timeStamp);

			}
			private void handleResult(List<StickerPackage> response, long timeStamp) {
				final List<EmojiPackage> packages = PackageParser.parsePackageDetails(context, response, false);
				// The parsed packages are stored on a background task, and the same list is still
				// passed to the callback.
				TaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						if (packages != null) {
							for (EmojiPackage emojiPackage : packages) {
								saveDefaultPackage(emojiPackage);
							}
						}
					}
				});
				callback.onPackagesLoaded(packages);
			}

		});


	}

	interface PackageDetailCallback {
		void onPackagesLoaded(List<EmojiPackage> newPackages);
	}

	private class RemovePackagesTask implements Runnable {
		private List<EmojiPackage> removedList;

		RemovePackagesTask(List<EmojiPackage> removedList) {
			this.removedList = removedList;
		}

		@Override
		public void run() {
			if (removedList != null) {
				deletePackages(removedList);
			}
		}
	}

	private class PackageQueryResultTask implements Runnable {
		private List<Category> list;
		private long timeStamp;

		PackageQueryResultTask(List<Category> list, long timeStamp) {
			this.list = list;
			this.timeStamp = timeStamp;
		}

		@Override
		public void run() {
			List<EmojiPackage> recommendList = null;
			List<EmojiPackage> preloadList = null;

			for (Category tmp : list) {
				if ("recommend".equals(tmp.getCode())) {
					List<StickerPackage> packages = tmp.getStickerPackages();
                    recommendList =  PackageParser.parsePackages(EmojiCache.getInstance().getContext(),packages);
				} else if ("preloads".equals(tmp.getCode())) {
					List<StickerPackage> packages = tmp.getStickerPackages();
                    preloadList = PackageParser.parsePackages(EmojiCache.getInstance().getContext(),packages);
				}
			}
			if (preloadList != null && preloadList.size() > 0) {
				List<String> list = new ArrayList<String>(preloadList.size());
				for (EmojiPackage package1 : preloadList) {
					list.add(package1.getGuid());
				}
				// Package ids are joined with "$"
				String packageIds = "";
				// For example, ids [a, b, c] become "a$b$c".
				for (int i = 0; i < list.size(); i++) {
					if (i != list.size() - 1) {
						packageIds = packageIds + list.get(i) + "$";
					} else {
						packageIds = packageIds + list.get(i);
					}
				}
				final List<EmojiPackage> categoryList = recommendList;
				// applyQueryResult runs only when the preload category is non-empty and the detail
				// fetch succeeds.
				fetchPackageDetail(packageIds, EmojiCache.getInstance().getContext(), new PackageDetailCallback() {

					@Override
					public void onPackagesLoaded(List<EmojiPackage> packages) {
						applyQueryResult(categoryList, packages);
					}


				});
			}
			if (recommendList != null) {
				CacheManager.getInstance().saveRecommendPackages( recommendList);
			}
			// The timestamp is saved even when neither category was present, which holds off the
			// next query.
			CacheManager.getInstance().saveRecommendTimestamp(timeStamp);
		}
	}

	/**
	 * It is a broadcast receiver and receives "notification_package" messages only.
	 */
	private class PackageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals("notification_package")) {
				return;
			}
			String flag = intent.getStringExtra("notification_package");
			String action = intent.getStringExtra("packagechange_action");
			Boolean changed = false;
			// Intents whose flag is not "1" are ignored.
			if (flag.equals("1")) {
				if (action.equals("packagechange_action_add")) {
					EmojiPackage packge = (EmojiPackage) intent.getSerializableExtra("packagechange_package");
					String packageId = intent.getStringExtra("packagechange_content");
					if (packge != null) {
						packageId = packge.getGuid();
					} else {
						// This content with no package object forces a notification without
						// changing any list.
						if (TextUtils.equals(packageId, "Recommend_pr")) {
							packageId = null;
							changed = true;
						}
					}
					if (packageId != null) {
						Boolean isExist = false;
						for (EmojiPackage package1 : emojiPackages) {
							if (package1.getGuid().equals( packageId)) {
								isExist = true;
								break;
							}
						}
						if (isNotEmpty(allPackages)) {

							for (EmojiPackage package1 : allPackages) {
								if (package1.getGuid().equals(packageId)) {
									package1.setDownstate("1");
									changed = true;
									break;
								}
							}
						}

						if (!isExist && packge != null) {
							emojiPackages.add(0, packge);
							changed = true;
							// While an update is staged, the added package also moves to the front
							// of the staged list. The saved order then follows the staged list,
							// not emojiPackages.
							if (updatedPackages != null) {
								for (int i = 0; i < updatedPackages.size(); i++) {
									if (updatedPackages.get(i).getGuid().equals(packageId)) {
										updatedPackages.remove(i);
										break;
									}
								}
								updatedPackages.add(0, packge);
								savePackageOrder(updatedPackages);
							} else {
								savePackageOrder(emojiPackages);
							}
						}
					}

				} else if (action.equals("packagechange_action_remove")) {
					EmojiPackage packge = (EmojiPackage) intent.getSerializableExtra("packagechange_package");
					String packageId = intent.getStringExtra("packagechange_content");
					if (packge != null) {
						packageId = packge.getGuid();
					}
					if (packageId != null) {
						// The changed flag is set again only if the package was actually found.
						changed = false;
						for (int i = 0; i < emojiPackages.size(); i++) {
							if (emojiPackages.get(i).getGuid().equals(packageId)) {
								emojiPackages.remove(i);
								changed = true;
								break;
							}
						}
						if (isNotEmpty(allPackages)) {
							for (EmojiPackage package1 : allPackages) {
								if (package1.getGuid().equals(packageId)) {
									package1.setDownstate("0");
									changed = true;
									break;
								}
							}
						}

						// The removal is mirrored in the staged list so that commitPending() does
						// not bring the package back.
						if (updatedPackages != null) {
							for (int i = 0; i < updatedPackages.size(); i++) {
								if (updatedPackages.get(i).getGuid().equals(packageId)) {
									updatedPackages.remove(i);
									break;
								}
							}
							savePackageOrder(updatedPackages);
						} else {
							savePackageOrder(emojiPackages);
						}
					}

				} else if (action.equals("packagechange_action_queryrecommendandpreload")) {
					if (allPackages != null) {
						allPackages.clear();
					}
					queryRecommendedPackages();
				} else if (action.equals("packagechange_action_add_presetemojipackage")) {
					// This path never sets changed, so observers are not notified.
					addPresetPackage();
				}
				if (changed) {
					setChanged();
					notifyObservers();
				}
			}
		}
	}

}
