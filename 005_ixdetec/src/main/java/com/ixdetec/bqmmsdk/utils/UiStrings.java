package com.ixdetec.bqmmsdk.utils;

/**
 * User-facing Chinese labels for titles, buttons and hints, kept as code constants rather than
 * Android string resources.
 */
public final class UiStrings {
	public static final String  MY_FAVORITE_TITLE = "我收藏的表情";
	public static final String  EMOJI_DOWNLOAD_LIST_TITLE = "表情下载列表";
	public static final String  REMOVE_LABEL = "移除";
	public static final String  LONG_PRESS_PREVIEW_HINT = "长按表情可预览";
	public static final String  COPYRIGHT_TEXT = "Copyright © Stickerbox";
	public static final String  SERVICE_STATEMENT_LABEL = "服务声明";
	public static final String  EMOJI_STORE_LABEL = "Stickerbox商店";
	public static final String  MY_EMOJI_LABEL = "我的表情";
	public static final String  EMOJI_APP_NAME = "Stickerbox";
	public static final String  DOWNLOADED_EMOJI_TITLE = "已下载表情";
}
