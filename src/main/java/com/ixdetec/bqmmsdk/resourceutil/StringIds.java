/*
 * Maps each screen-facing name to one text of ResourceHolder.strings, so many names share a value:
 * for example download, DOWNLOAD and downloadText all hold strings.download. Each field is read
 * once, when the class is first initialized, so ResourceHolder.strings must be set by then, and a
 * later change to what it holds is not seen through these fields. The subclasses add no fields, so
 * a field reached through any of them is this same static field.
 */
package com.ixdetec.bqmmsdk.resourceutil;

/**
 * The texts of the current language under the names the screens of every generation use; the
 * other tables (ResourceHolder.StringIds, TextResources.StringIds, StringTable.Texts,
 * ResourceStrings.Strings, StringKeys) are this one under their own names.
 */
public class StringIds {
  /**
   * The fields are grouped by source text; a name's value depends only on which strings member it
   * reads, not on its own name.
   */
  public static final String download = ResourceHolder.strings.download;
  public static final String DOWNLOAD = ResourceHolder.strings.download;
  public static final String downloadText = ResourceHolder.strings.download;
  /**
   * Every progress-style name starts from the zeroPercent text, not from a download text.
   */
  public static final String downloading = ResourceHolder.strings.zeroPercent;
  public static final String downloadingText = ResourceHolder.strings.zeroPercent;
  public static final String progressText = ResourceHolder.strings.zeroPercent;
  public static final String PROGRESS = ResourceHolder.strings.zeroPercent;
  public static final String downloadingProgress = ResourceHolder.strings.zeroPercent;
  /**
   * The six names from here on share downloadComplete, which is a different text from downloaded
   * below.
   */
  public static final String downloadComplete = ResourceHolder.strings.downloadComplete;
  public static final String downloadDone = ResourceHolder.strings.downloadComplete;
  public static final String downloadFinished = ResourceHolder.strings.downloadComplete;
  public static final String DONE_PROGRESS = ResourceHolder.strings.downloadComplete;
  public static final String downloadedProgress = ResourceHolder.strings.downloadComplete;
  public static final String downloadedProgressText = ResourceHolder.strings.downloadComplete;
  public static final String downloaded = ResourceHolder.strings.downloaded;
  public static final String downloadedText = ResourceHolder.strings.downloaded;
  public static final String DONE = ResourceHolder.strings.downloaded;
  /**
   * Five names share checkNetwork, which differs from the two networkError texts below.
   */
  public static final String networkUnavailable = ResourceHolder.strings.checkNetwork;
  public static final String networkUnavailableText = ResourceHolder.strings.checkNetwork;
  public static final String networkUnavailableTip = ResourceHolder.strings.checkNetwork;
  public static final String networkUnavailableHint = ResourceHolder.strings.checkNetwork;
  public static final String noNetworkText = ResourceHolder.strings.checkNetwork;
  /**
   * networkError and networkErrorText read different texts: pageLoadFailed and keyboardInitFailed.
   */
  public static final String networkError = ResourceHolder.strings.pageLoadFailed;
  public static final String networkErrorText = ResourceHolder.strings.keyboardInitFailed;
  public static final String reload = ResourceHolder.strings.reload;
  public static final String refreshButtonText = ResourceHolder.strings.reload;
  public static final String loading = ResourceHolder.strings.loading;
  public static final String LOADING_MESSAGE = ResourceHolder.strings.loading;
  public static final String storageInsufficient = ResourceHolder.strings.notEnoughStorage;
  public static final String storageFull = ResourceHolder.strings.notEnoughStorage;
  public static final String lowStorageText = ResourceHolder.strings.notEnoughStorage;
  public static final String lowStorageTip = ResourceHolder.strings.notEnoughStorage;
  /**
   * blockedHint and clickBlockedText also hold notEnoughStorage, like the four names above.
   */
  public static final String blockedHint = ResourceHolder.strings.notEnoughStorage;
  public static final String clickBlockedText = ResourceHolder.strings.notEnoughStorage;
  public static final String operationTooFrequent = ResourceHolder.strings.tooFrequent;
  public static final String failedGetPackageText = ResourceHolder.strings.getPackageInfoFailed;
  public static final String failedPackageText = ResourceHolder.strings.getPackageInfoFailed;
  public static final String storeTitle = ResourceHolder.strings.emojiStore;
  /**
   * packageDetailTitle holds the same emojiStore text as storeTitle.
   */
  public static final String packageDetailTitle = ResourceHolder.strings.emojiStore;
  public static final String declarationTitle = ResourceHolder.strings.serviceTerms;
  public static final String myEmojisTitle = ResourceHolder.strings.myEmojis;
  /**
   * The sort page title shares myEmojis with myEmojisTitle.
   */
  public static final String TITLE_PACKAGE_SORT = ResourceHolder.strings.myEmojis;
  public static final String sort = ResourceHolder.strings.sort;
  /**
   * finish and SORT_DONE read strings.done, which is unrelated to the download texts.
   */
  public static final String finish = ResourceHolder.strings.done;
  public static final String SORT_DONE = ResourceHolder.strings.done;
  public static final String sortTip = ResourceHolder.strings.dragToSort;
  public static final String SORT_HINT = ResourceHolder.strings.dragToSort;
  public static final String noPackagesTip = ResourceHolder.strings.notDownloaded;
  public static final String emptyListText = ResourceHolder.strings.notDownloaded;
  public static final String SORT_EMPTY_HINT = ResourceHolder.strings.notDownloaded;
  /**
   * listTitleText reads downloadedEmojis, separate from the myEmojis text used by the sort titles.
   */
  public static final String listTitleText = ResourceHolder.strings.downloadedEmojis;
  public static final String deleteButtonText = ResourceHolder.strings.remove;
  public static final String deletePackageText = ResourceHolder.strings.deleting;
  public static final String authorLabelText = ResourceHolder.strings.author;
  public static final String tipText = ResourceHolder.strings.copyright;
  public static final String noticeText = ResourceHolder.strings.copyright;
  public static final String hintText = ResourceHolder.strings.serviceTerms;
  public static final String footerText = ResourceHolder.strings.serviceTerms;
  public static final String emojiSectionText = ResourceHolder.strings.longPressPreview;
  /**
   * Both list messages share noDataRetry.
   */
  public static final String LIST_HINT_TEXT = ResourceHolder.strings.noDataRetry;
  public static final String EMPTY_MESSAGE = ResourceHolder.strings.noDataRetry;
}
