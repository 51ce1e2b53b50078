/*
 * Supplies the Chinese text for the shared string table: ResourceHolder's static initializer
 * installs an instance of it as ResourceHolder.strings, so these are the values the screens read.
 */
package com.ixdetec.bqmmsdk.resourceutil;

/**
 * An instance initializer sets the inherited LocalizedStrings fields. The fields set here should
 * match those set in EnglishStrings.
 */
public final class ChineseStrings extends LocalizedStrings {
  {
    pageLoadFailed = "页面加载失败，请检查网络后重试";
    reload = "重新加载";
    clickRefresh = "点击刷新";
    getPackageInfoFailed = "获取表情包信息失败";
    keyboardInitFailed = "表情键盘初始化失败，请检查网络后重试";
    noDataRetry = "糟糕，取不到数据勒，点击重试下吧~";
    loading = "加载中…";
    checkNetwork = "请检查您的网络连接";
    download = "下载";
    downloading = "下载中";
    // Kept identical to the English value, so this text reads the same in either table.
    zeroPercent = "0 %";
    downloadComplete = "下载完成";
    downloaded = "已下载";
    downloadedEmojis = "已下载表情";
    favoriteEmojis = "我收藏的表情";
    downloadedEmojiList = "表情下载列表";
    remove = "移除";
    longPressPreview = "长按表情可预览";
    // Left in Latin script, matching the English table word for word.
    copyright = "Copyright © Pictobox";
    serviceTerms = "服务声明";
    emojiStore = "表情商店";
    myEmojis = "我的表情";
    emojiMm = "Pictobox";
    sort = "排序";
    done = "完成";
    dragToSort = "拖动调整表情在键盘中的顺序";
    deleting = "删除中...";
    notDownloaded = "未下载表情";
    notEnoughStorage = "手机存储空间不足";
    author = "作者";
    tooFrequent = "操作太频繁，请稍后再试";
  }
}
