/*
 * Fixed Chinese messages for loading, failure, network and download states. FailedLoadLayout shows
 * LOAD_FAILED_MESSAGE and RELOAD_BUTTON_TEXT when the host app defines no matching string
 * resource.
 */
package com.ixdetec.bqmmsdk.utils;

/*
 * 界面文案常量
 */
public final class UiStrings {
    public static final String LOAD_FAILED_MESSAGE = "页面加载失败，请检查网络后重试";
    public static final String RELOAD_BUTTON_TEXT = "重新加载";
    public static final String CLICK_TO_REFRESH = "点击刷新";
    public static final String PACKAGE_INFO_FAILED = "获取表情包信息失败";
    public static final String KEYBOARD_INIT_FAILED = "表情键盘初始化失败，请检查网络后重试";
    public static final String NO_DATA_MESSAGE = "糟糕，取不到数据勒，点击重试下吧~";
    public static final String LOADING_TEXT = "加载中…";
    public static final String CHECK_NETWORK_HINT = "请检查您的网络连接";
    public static final String DOWNLOAD_ACTION = "下载";
    public static final String DOWNLOADING_TEXT = "下载中";
    public static final String DOWNLOAD_COMPLETE_TEXT = "下载完成";
    public static final String DOWNLOADED_TEXT = "已下载";
}
