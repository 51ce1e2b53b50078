/*
 * Holds the SDK's shared values as static fields with no methods: the server address, version
 * numbers, message and status codes, preference and broadcast keys, and cache names. Most fields
 * are compile-time constants, so their literals are copied into callers, and callers must be
 * recompiled when a value changes. Four fields are mutable and act as process-wide shared state:
 * the edit type, the two keyboard pager indices and the per-row face count. Loading the class also
 * computes the image log tag, which brings in the image and message helpers.
 */
package com.ixdetec.bqmmsdk.resourceutil;

import com.ixdetec.bqmmsdk.image.ImageManager;
import com.ixdetec.bqmmsdk.utils.MessageUtils;

public class BQMMConstant {
    /**
     * This version string is separate from SDKVERSION, an int of 2, and nothing here links the
     * two, so changing one leaves the other as it was.
     */
    public static final String SDK_VERSION = "1.7.9";//版本号

    public static final String APP_URL = "http://sop.biaoqingmm.com/api";
    public static final int SDKVERSION = 2;
    public static final String SDK_PROVIDER = "sdk";
    public static final int DB_VERSION = 3;

    public static final String EMOJI_CODE_WRAPPER_LEFT = "[";
    public static final String EMOJI_CODE_WRAPPER_RIGHT = "]";

    public static final String BQMM_IM = "bqmm_im";//im
    public static final String BQMM_CM = "bqmm_cm";//评论
    /**
     * Starts as BQMM_IM. Because the field is volatile, a new assignment is seen by other threads
     * at once, but a check followed by a set from two threads is not atomic and needs outside
     * locking. Compare values with equals rather than ==, since equal text built elsewhere need
     * not be the same object.
     */
    public static volatile String BQMM_EDITTYPE = BQMM_IM;

    public static final String BQMMSDKVERSION = "BQMMSDKVersion";

    /**
     * Shares the value 74599 with FACE_MSG below. A receiver cannot tell the two apart by number,
     * and the two cannot both be case labels in one switch without a duplicate-label compile
     * error.
     */
    public static final int FACE_MSG_DELETE = 74599;
    /**
     * Action codes run from 1 to 4, with ADD_ZIP as 4 after CANCEL. The same small numbers recur
     * in other groups here, such as NETWORK_ERROR, which is also 1. An int code therefore only
     * means something together with the group it came from.
     */
    public static final int KEY_DOWN_ACTION_ADD = 1;
    public static final int KEY_DOWN_ACTION_ADD_ZIP = 4;
    public static final int KEY_DOWN_ACTION_REMOVE = 2;
    public static final int KEY_DOWN_ACTION_CANCEL = 3;

    /**
     * Evaluated in int arithmetic as 1024 * 1024 * 20 = 20,971,520 and then widened to long. This
     * stays well under Integer.MAX_VALUE, but a much larger factor would overflow before widening
     * unless one operand is written as a long.
     */
    public static final long DIR_CACHE_LIMIT = 1024 * 1024 * 20;
    public static final String PACKAGEDOWNSTATE = "package_downstate";//下载状态
    public static final String DOWN_STATE_LOADING = "downloading";//下载状态，正在下载
    public static final String DOWN_STATE_NOMAL = "nomal";//下载状态，正常

    /**
     * The notify codes 5 through 15 form one unbroken run that does not overlap the key-down
     * action codes 1 to 4.
     */
    public static final int NOTIFY_DOWNLOADING = 5;//正在下载
    public static final int NOTIFY_UPDATING = 6;//已安装but需要更新
    public static final int NOTIFY_PAUSED_OR_CANCELLED = 7;//下载停止或取消
    public static final int NOTIFY_COMPLETED = 8;//下载完成
    public static final int NOTIFY_FAILED = 9;//下载失败
    public static final int NOTIFY_ALLPACKAGE_COMPLETED = 10;//所有缓存下载完成
    public static final int NOTIFY_EMOJI_DOWNLOAD_SUCCESS = 11;//缓存下载完成
    public static final int NOTIFY_EMOJI_DOWNLOAD_EMPTY = 12;//下载的表情没一个成功
    public static final int NOTIFY_EMOJI_DOWNLOAD_FAIL = 13;//没下载成功一个表情
    public static final int NOTIFY_ALLPACKAGE_FAILED = 14;//缓存下载完成，但没有一个表情成功下载
    public static final int NOTIFY_UNZIP_FAILED = 15;//解压失败
    public static final int MAX_DOWNLOAD_TASKS = 2;//默认下载任务数量

    public static final int NOTIFY_DOWNLOAD_SUCCESS = 1000021;
    public static final String PACKAGECHANGE_NOTIFICATION = "notification_package"; //广播需要通知表情包数量的变化或表情包顺序的改变
    public static final String PACKAGECHANGE_ACTION = "packagechange_action";//广播action名字
    public static final String PACKAGECHANGE_CONTENT = "packagechange_content";//广播携带内容，表情包的id
    public static final String PACKAGECHANGE_PACKAGE = "packagechange_package";//广播携带内容，表情包的整个json格式的List<String>
    public static final String PACKAGECHANGE_ACTION_ADD = "packagechange_action_add"; //下载成功之后的广播的action，additem
    public static final String PACKAGECHANGE_ACTION_REMOVE = "packagechange_action_remove"; //下载成功之后的广播的action，removeitem
    public static final String PACKAGECHANGE_ACTION_QUERYRECOMMENDANDPRELOAD = "packagechange_action_queryrecommendandpreload"; //下载成功之后的广播的action
    public static final String PACKAGECHANGE_ACTION_ADD_PRESETEMOJIPACKAGE = "packagechange_action_add_presetemojipackage"; //下载预置表情包成功之后发出的广播

    public static final String CACHE_PATH = "mmemoji_cache"; //下载缓存
    public static final String RECOMMEND_PACKAGE = "recommend_package"; //本地推荐的表情包
    public static final String RECOMMEND_PACKAGE_ISALLDOWN = "recommend_package_isalldown"; //推荐的表情包下载完成
    public static final String KEYBOARD_INIT = "keyboard_init"; //键盘初始化完成
    public static final String KEYBOARD_INIT_FAIL = "keyboard_init_fail"; //键盘初始化完失败
    public static final String KEY_SORT_FILE = "key_order_file"; //本地推荐的表情包列表顺序文件
    public static final String KEY_SORT = "key_order"; //本地推荐的表情包列表顺序，分隔符为;

    //gif缓存路径
    public static final String GIF_SAVE_PATH = "bqmm_gif";
    /**
     * This is not a compile-time constant, so callers do not inline it. It is computed when the
     * class is initialized, which also loads ImageManager and MessageUtils.
     */
    public static final String IMAGEDOWNLOADER_LOG = MessageUtils.makeLogTag(ImageManager.class);
    public static final int CONN_TIMEOUT = 20000;
    public static final int CONN_READ_TIMEOUT = 10000;
    public static final int IMAGE_DOWNLOAD_FAIL_TIMES = 2;

    public final static int LAYOUT_TYPE_HIDE = 0;   //隐藏所有按键
    public final static int LAYOUT_TYPE_FACE = 1; //表情布局
    public final static int LAYOUT_TYPE_MORE = 2; //加号布局

    public static final int RECOMMEND_NOTIFY_MSG = 74503;
    public static final int NOTIFY_NETERROR = 74504;
    public static final String FACE_FOLDER_PATH = "face_folder_path";
    public static final int ITEM_PAGE_COUNT = 8;

    public static final int FACE_MSG = 74599;
    public static final int FACEPAGE_NOTIFY_MSG = 74502;

    /**
     * Both pager indices start at 0 and are volatile, so an index written on one thread is seen by
     * readers on other threads. An update such as index++ is still a separate read and write, and
     * it can lose changes when threads race.
     */
    public static volatile int keyBoardParentViewpageIndex = 0;
    public static volatile int keyBoardChildViewpageIndex = 0;

    public static final int NETWORK_ERROR = 1;      //网络错误
    public static final int NETWORK_LOADING = 2;      //网络加载中
    public static final int NODATA = 3;                      // 没有更多的数据
    public static final int HIDE_LAYOUT = 4;  // 隐藏底部提示布局

    /**
     * These states are ints, while the download states further down are Strings. An int never
     * equals a String, so code that moves between the two forms must convert explicitly.
     */
    public static final int NORMAL = 0;  // 未下载
    public static final int DOWNLOADING = 1;  // 正在下载
    public static final int INSTALLING = 2;  // 已下载

    /**
     * STATUS_OK is 0, so an int field that has not been assigned reads as OK by default.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * These states are Strings, so tests need equals. The text "0" is also used by
     * IS_DEFAULT_PACKAGE and TAB_TYPE_RECOMMEND, so the text alone does not show which kind of
     * flag it is.
     */
    public static final String STATE_NOT_DOWN = "0"; // 未下载
    public static final String STATE_HAD_DOWN = "1"; // 已下载
    public static final String STATE_DOWNLOADING = "2"; // 正在下载

    /**
     * The default flag is "0" and the non-default flag is "1", which is the reverse of a
     * true/false reading of those digits.
     */
    public static final String IS_DEFAULT_PACKAGE = "0"; // 是默认加载的表情包
    public static final String NOT_DEFAULT_PACKAGE = "1"; // 不是默认加载的表情包

    public static final String TAB_TYPE_RECOMMEND = "0"; // 推荐的表情包
    public static final String TAB_TYPE_PRELOAD = "1"; // 预加载的表情包
    public static final String TAB_TYPE_GENERAL = "2"; // 一般的表情包
    public static final String TAB_TYPE_DEFAULT = "3"; // 默认的表情包

    // 表情包分页
    public static int FacePagePointSize = 10;//每行最多表情数目

    /**
     * The three task tags are distinct strings, so each task kind is identified by exactly one tag
     * and is compared with equals.
     */
    public static final String DOWNLOAD_TASK_PACKAGE = "task_package"; //下载任务类型 -- 表情包任务
    public static final String DOWNLOAD_TASK_ZIP = "task_zip"; //下载任务类型 -- 三步式喵主ZIP压缩包任务
    public static final String DOWNLOAD_TASK_EMOJIS = "task_emojis"; //下载任务类型 -- 表情小图任务

    // start -- 新表情 -- 相关信息存储 -- SharedPreferences
    public static final String NEW_EMOJI_PROMPT = "newEmojiPrompt"; //新表情 -- 提示 --  开启或关闭
    public static final String NEW_EMOJI_COUNT_TIMESTAMP = "newEmojiCountTimestamp"; //将表情包打上时间戳
    public static final String BQMM_KEYWORD_EMOJIS = "bqmm_keyword_emojis"; //喵键盘新表情包
    public static final String BQMM_KEYWORD_LAST_LOAD_TIME = "bqmm_last_load_time"; //喵键盘关键字表情包最后更新时间
    /**
     * ACCESS_TOKEN and TOKEN are different keys ("accessToken" against "token"), so a read only
     * finds a stored value when it uses the same field as the write.
     */
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String TOKEN = "token";
    public static final String EXPIRE_TIME = "expiretime";
    public static final String APPID = "appId";
    //end -- 新表情 -- 相关信息存储 -- SharedPreferences

    //键盘推荐和预加载表情包分排的本地缓存
    public static final String RECOMMEND_AND_PRELOAD_CATEGORY_FILE = "recommend_and_preload_category_file";
    public static final String RECOMMEND_PACKAGES = "recommend_packages";
    public static final String PRELOAD_PACKAGES = "preload_packages";
    public static final String RECOMMEND_AND_PRELOAD_CATEGORY_EXPIRETIME = "recommend_and_preload_category_expiretime";

    //关键字分排表情包的本地缓存
    public static final String EMOJI_KEYWORD_FILE = "emoji_keyword_file";
    public static final String EMOJI_KEYWORD_EXPIRETIME = "emoji_keyword_expiretime";

    //删除并且显示的表情包
    public static final String DELETED_EMOJI_PACKAGE = "deleted_emoji_package";
    /**
     * Each group pairs a store name with an ids key: DELETED_EMOJI_PACKAGE goes with
     * DELETED_EMOJI_PACKAGE_IDS, and SHOWING_EMOJI_PACKAGE goes with SHOWING_EMOJI_PACKAGE_IDS.
     * Mixing the two pairs reads the other list.
     */
    public static final String DELETED_EMOJI_PACKAGE_IDS = "deleted_emoji_package_ids";
    public static final String SHOWING_EMOJI_PACKAGE = "showing_emoji_package";
    public static final String SHOWING_EMOJI_PACKAGE_IDS = "showing_emoji_package_ids";
}
