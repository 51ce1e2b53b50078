package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.utils.SdkCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The keyboard's and the store's view of the local packages: the shown packages in their order,
 * kept by the engine's EmojiPackageManager, the recommended ones not yet downloaded, and the
 * observers told of each change of either.
 */
public class LocalPackageManager {

	private static LocalPackageManager instance;
	private final Observable recommendChanges = new Observable() {
		@Override
		public void notifyObservers() {
			setChanged();
			super.notifyObservers();
		}
	};

	public synchronized static LocalPackageManager getInstance() {
		if (instance == null) {
			instance = new LocalPackageManager();
		}
		return instance;
	}

	public void loadLocalPackages() {
		EmojiPackageManager.getInstance();
	}

	/**
	 * A copy, in the shown order; the caller may change it.
	 */
	public List<EmojiPackage> getLocalPackages() {
		return EmojiPackageManager.getInstance().getShowingPackages();
	}

	/**
	 * The stored recommended packages not downloaded yet, null when there are none.
	 */
	public List<EmojiPackage> getRecommendPackages() {
		List<EmojiPackage> recommended = SdkCacheManager.getInstance().getRecommendPackages();
		List<EmojiPackage> result = new ArrayList<EmojiPackage>();
		if (recommended != null) {
			for (EmojiPackage emojiPackage : recommended) {
				if (EmojiDao.getInstance().getEmojiPackagesByGuid(emojiPackage.getGuid()).isEmpty()) {
					emojiPackage.setDownstate("0");
					result.add(emojiPackage);
				}
			}
		}
		return result.isEmpty() ? null : result;
	}

	/**
	 * A new list of recommended packages was stored.
	 */
	public void onRecommendLoaded() {
		recommendChanges.notifyObservers();
	}

	public List<EmojiPackage> getDownloadedPackages() {
		return EmojiDao.getInstance().getEmojiPackages();
	}

	/**
	 * What the last recommendation query brought is shown once the keyboard opens.
	 */
	public void onKeyboardVisible() {
		EmojiPackageManager.getInstance().applyPending();
	}

	public void addObserver(Observer observer) {
		EmojiPackageManager.getInstance().addObserver(observer);
		recommendChanges.addObserver(observer);
	}

	public void deleteObserver(Observer observer) {
		EmojiPackageManager.getInstance().deleteObserver(observer);
		recommendChanges.deleteObserver(observer);
	}
}
