package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;

import java.util.List;
import java.util.Observer;

/**
 * The keyboard's and the store's view of the local packages, kept by the engine's
 * EmojiPackageManager: the shown packages in their order, the recommended ones not yet downloaded,
 * and the observers told of each change.
 */
public class LocalPackageManager {

	private static LocalPackageManager instance;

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
	 * The recommended packages not downloaded yet, null when there are none.
	 */
	public List<EmojiPackage> getRecommendPackages() {
		return EmojiPackageManager.getInstance().getUndownloadedRecommended();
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
	}

	public void deleteObserver(Observer observer) {
		EmojiPackageManager.getInstance().deleteObserver(observer);
	}
}
