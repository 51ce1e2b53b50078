package com.ixdetec.bqmmsdk.manager;

/**
 * What the keyboard starts once its local packages are loaded: the query of the recommended and
 * preloaded packages, when the last one has expired.
 */
public class InitTaskManager {

	private static InitTaskManager instance;

	public static synchronized InitTaskManager getInstance() {
		if (instance == null) {
			instance = new InitTaskManager();
		}
		return instance;
	}

	public void runInitTasks() {
		EmojiPackageManager.getInstance().refreshRecommend();
	}
}
