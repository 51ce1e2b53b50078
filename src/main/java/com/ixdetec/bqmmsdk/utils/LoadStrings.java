/*
 * Holds fixed Chinese messages for loading and download states: load-failure and retry prompts, a
 * network-check hint, and labels for loading, download, downloading, download complete and
 * downloaded. FailedLoadLayout takes its message and reload button text from here.
 */
package com.ixdetec.bqmmsdk.utils;

public final class LoadStrings {
	public static final String  LOAD_FAILED_MESSAGE = "页面加载失败，请检查网络后重试";
	public static final String  RELOAD_LABEL = "重新加载";
	public static final String  GET_PACKAGE_INFO_FAILED = "获取表情包信息失败";
	public static final String  KEYBOARD_INIT_FAILED = "表情键盘初始化失败，请检查网络后重试";
	public static final String  NO_DATA_RETRY_MESSAGE = "糟糕，取不到数据勒，点击重试下吧~";
	public static final String  LOADING_LABEL = "加载中…";
	public static final String  CHECK_NETWORK_MESSAGE = "请检查您的网络连接";
	public static final String  DOWNLOAD_LABEL = "下载";
	public static final String  DOWNLOADING_LABEL = "下载中";
	public static final String  DOWNLOAD_COMPLETE_LABEL = "下载完成";
	public static final String  DOWNLOADED_LABEL = "已下载";
}
