/*
 * Shared SDK constants: message, request and state codes, preference and intent keys, tab, sort,
 * edit-mode, status and flag values, and network limits. It also holds three mutable volatile
 * statics, the two package lists and the current mode, which any thread may read or replace.
 * Values are only meaningful within their own group, since groups reuse numbers:
 * STATE_DOWNLOADING, TAB_EMOJI and SORT_BY_NAME are all 1.
 */
package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.List;

/*
 * 表情相关常量
 */
public final class BqmmConstants {
    public final static String SDK_VERSION = "BQMMV1.3.0";
    public static final int PLATFORM_TYPE = 2;
    public final static String TAG_OPEN = "[";
    public final static String TAG_CLOSE = "]";
    public final static int FORMAT_VERSION = 2;
    public static final String IM_MODE = "bqmm_im";
    public static final String CM_MODE = "bqmm_cm";
    //表情列表
    public volatile static List<EmoticonPackage> emoticonPackages;
    /**
     * volatile makes a newly assigned list reference visible to other threads at once. It does not
     * cover changes made inside a list after it is published.
     */
    public volatile static List<EmojiPackage> emojiPackages;
    //当前模式
    public volatile static String currentMode = IM_MODE;
    public static final int MSG_DOWNLOAD_FINISHED = 74599;
    /**
     * The four download states are the distinct values 1 to 4.
     */
    public static final int STATE_DOWNLOADING = 0x00000001;
    public static final int STATE_DOWNLOADED = 4;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FAILED = 3;
    /**
     * Computed in int arithmetic as 20,971,520 and then widened to long; this fits well within int
     * range.
     */
    public static final long MAX_CACHE_BYTES = 20 * 1024 * 1024;
    public static final String PACKAGE_DOWNSTATE_KEY = "package_downstate";
    public static final String DOWNLOADING_STATE = "downloading";
    public static final String NORMAL_STATE = "nomal";
    public final static int MSG_PACKAGE_ADDED = 5;
    public final static int MSG_PACKAGE_REMOVED = 6;
    public final static int MSG_PACKAGE_UPDATED = 7;
    public final static int MSG_PACKAGE_LIST = 8;
    public final static int MSG_PACKAGE_CHANGED = 9;
    public final static int VIEW_TYPE_LIST = 0x00000002;
    public static final String RECOMMEND_CONTENT_KEY = "recommend_content";
    public static final String NOTIFICATION_PACKAGE_KEY = "notification_package";
    public static final String PACKAGE_CHANGE_ACTION = "packagechange_action";
    public static final String PACKAGE_CHANGE_CONTENT = "packagechange_content";
    public static final String PACKAGE_CHANGE_PACKAGE = "packagechange_package";
    public static final String PACKAGE_CHANGE_ACTION_ADD = "packagechange_action_add";
    public static final String PACKAGE_CHANGE_ACTION_REMOVE = "packagechange_action_remove";
    public static final String NOTIFICATION_PACKAGE_FROM_LIST = "notification_package_fromlist";
    public final static String EMOJI_CACHE_DIR = "mmemoji_cache";
    public static final String FIRST_FILE_FLAG = "is_Frist_file";
    public static final String FIRST_RUN_FLAG = "is_Frist";
    public static final String RECOMMEND_PACKAGE_KEY = "recommend_package";
    public static final String RECOMMEND_PACKAGE_ALL_DOWN_KEY = "recommend_package_isalldown";
    public static final String API_URL = "http://sop.emoticon-service.example/api";
    /**
     * Computed once, when this class is first initialized, by passing the downloader class to
     * LogTagHelper. It is not a compile-time constant, so unlike the literals here it is not
     * inlined into callers.
     */
    public static final String DOWNLOAD_TAG = LogTagHelper.fromClass(
            EmojiDownloader.class);
    /**
     * Both timeouts are in milliseconds: 20,000 to connect and 10,000 to read.
     */
    public final static int CONNECT_TIMEOUT_MS = 20 * 1000;
    public final static int READ_TIMEOUT_MS = 10 * 1000;
    public final static int RETRY_COUNT = 2;
    /**
     * Edit modes are 0, 1 and 2, with 0 meaning no editing.
     */
    public final static int EDIT_MODE_NONE = 0;
    public final static int EDIT_MODE_SELECT = 1;
    public final static int EDIT_MODE_DELETE = 2;
    public final static int REQUEST_CODE_SETTINGS = 74503;
    public final static int REQUEST_CODE_DETAIL = 74504;
    public static final String FACE_FOLDER_PATH_KEY = "face_folder_path";
    public static final int GRID_COLUMNS = 8;
    public static final int REQUEST_CODE_DOWNLOAD = 74599;
    public static final int REQUEST_CODE_LOGIN = 74502;
    public final static int TAB_EMOJI = 0x00000001;
    public final static int TAB_FAVORITE = 0x00000002;
    public final static int TAB_SHOP = 0x00000003;
    public final static int TAB_DOWNLOADED = 0x00000004;
    public final static int NORMAL = 0x00000000;
    public final static int SORT_BY_NAME = 0x00000001;
    public final static int SORT_BY_TIME = 0x00000002;
    public final static int STATUS_OK = 0x00000000;
    public final static int STATUS_FORMAT_ERROR = 0x00000001;
    public final static int STATUS_OPEN_ERROR = 0x00000002;
    /**
     * Flag, type and source values are strings rather than ints, so they compare correctly only
     * with equals.
     */
    public final static String FLAG_FALSE = "0";
    public final static String FLAG_TRUE = "1";
    public final static String FLAG_PENDING = "2";
    public final static String TYPE_STATIC = "0";
    public final static String TYPE_ANIMATED = "1";
    public final static String SOURCE_LOCAL = "0";
    public final static String SOURCE_REMOTE = "1";
    public final static String SOURCE_CACHE = "2";
}
