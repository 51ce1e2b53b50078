/*
 * Fixed Chinese strings for the emoji keyboard: screen titles, a remove label, a preview hint and
 * branding text. None come from Android resources, so they are never localised.
 */
package com.ixdetec.bqmmsdk.utils;

/*
 * 表情键盘字符
 */

public final class EmojiStrings {
    public static final String DOWNLOADED_EMOJI_TITLE = "已下载表情";
    public static final String FAVORITE_EMOJI_TITLE = "我收藏的表情";
    public static final String DOWNLOAD_LIST_TITLE = "表情下载列表";
    public static final String REMOVE_LABEL = "移除";
    public static final String LONG_PRESS_PREVIEW_HINT = "长按表情可预览";
    public static final String COPYRIGHT_TEXT = "Copyright © Moodpad";
    public static final String SERVICE_STATEMENT_TITLE = "服务声明";
    public static final String SHOP_TITLE = "Moodpad商店";
    public static final String MY_EMOJI_TITLE = "我的表情";
    public static final String APP_NAME = "Moodpad";
}
