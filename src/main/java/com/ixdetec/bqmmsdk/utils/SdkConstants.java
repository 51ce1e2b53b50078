/*
 * Gathers constants shared across the SDK: a service base URL, numeric type, state, mode, flag and
 * status codes, key and action strings, timeouts, a retry count and a cache size limit. Several
 * values repeat under different names, such as 74599 and the string codes "0" to "2". Code that
 * compares against one of those names therefore also matches the other.
 */
package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.download.FileDownloader;

public final class SdkConstants {
	public static final String API_BASE_URL = "http://api.stickerbox.example/api";
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final String PREFIX_BRACKET = "[";
	public static final String SUFFIX_BRACKET = "]";
	public static final int CODE_CACHE_VERSION = 74599;
	public static final int STATE_ONE = 1;
	public static final int STATE_FOUR = 4;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	/**
	 * 1024 × 20 × 1024 = 20,971,520 bytes, or 20 MiB; the L suffix makes the product a long.
	 */
	public static final long MAX_CACHE_BYTES = 1024 * 20 * 1024L;
	public static final String KEY_PACKAGE_DOWNSTATE = "package_downstate";
	// 下载状态
	public static final String STATE_DOWNLOADING = "downloading";
	/**
	 * The value is the exact string "nomal", so any text compared with it must come from this
	 * constant rather than a retyped literal.
	 */
	public static final String STATE_NORMAL = "nomal";
	public static final int CODE_FIVE = 5;
	public static final int CODE_SIX = 6;
	public static final int CODE_SEVEN = 7;
	public static final int CODE_EIGHT = 8;
	public static final int CODE_NINE = 9;
	public static final int CODE_TWO_ALT = 2;
	public static final String KEY_RECOMMEND_CONTENT = "recommend_content";
	public static final String KEY_NOTIFICATION_PACKAGE = "notification_package";
	public static final String ACTION_PACKAGE_CHANGE = "packagechange_action";
	public static final String KEY_PACKAGE_CHANGE_CONTENT = "packagechange_content";
	public static final String ACTION_PACKAGE_ADD = "packagechange_action_add";
	public static final String ACTION_PACKAGE_REMOVE = "packagechange_action_remove";
	public static final String KEY_NOTIFICATION_FROM_LIST = "notification_package_fromlist";
	public static final String KEY_MMEMOJI_CACHE = "mmemoji_cache";
	/**
	 * Both key strings contain "Frist"; lookups match the key text itself, not the field name.
	 */
	public static final String KEY_IS_FIRST_FILE = "is_Frist_file";
	public static final String KEY_IS_FIRST = "is_Frist";
	public static final String KEY_RECOMMEND_PACKAGE = "recommend_package";
	public static final String KEY_RECOMMEND_PACKAGE_ALL_DOWN = "recommend_package_isalldown";
	/**
	 * Computed when this class first loads, which also loads FileDownloader.
	 */
	public static final String DOWNLOAD_TAG = LogTagHelper.fromClass(FileDownloader.class);
	public static final int TIMEOUT_LONG = 20000;
	public static final int TIMEOUT_SHORT = 10000;
	public static final int RETRY_COUNT = 2;
	public static final int MODE_ZERO = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int CODE_74503 = 74503;
	public static final int CODE_74504 = 74504;
	public static final String KEY_FACE_FOLDER_PATH = "face_folder_path";
	public static final int MAX_ITEMS = 8;
	/**
	 * Equal to CODE_CACHE_VERSION, so a comparison against either name gives the same result.
	 */
	public static final int CODE_74599_ALT = 74599;
	public static final int CODE_74502 = 74502;
	public static final int FLAG_ONE = 1;
	public static final int FLAG_TWO = 2;
	public static final int FLAG_THREE = 3;
	public static final int FLAG_FOUR = 4;
	public static final int NORMAL = 0;
	public static final int TYPE_ONE_ALT = 1;
	public static final int TYPE_TWO_ALT = 2;
	/**
	 * STATUS_OK shares the value 0 with NORMAL and MODE_ZERO, so the number alone does not show
	 * which of them was meant.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * The A, B and C groups reuse the strings "0", "1" and "2", so a value alone does not show
	 * which group it came from.
	 */
	public static final String STATUS_ZERO_A = "0";
	public static final String STATUS_ONE_A = "1";
	public static final String STATUS_TWO_A = "2";
	public static final String STATUS_ZERO_B = "0";
	public static final String STATUS_ONE_B = "1";
	public static final String STATUS_ZERO_C = "0";
	public static final String STATUS_ONE_C = "1";
	public static final String STATUS_TWO_C = "2";
}
