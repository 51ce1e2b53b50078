/*
 * Supplies English text for the same set of inherited fields, assigned in an instance initializer
 * so every new instance is fully populated; ResourceHolder builds one only on the branch whose
 * language string equals "English".
 */
package com.ixdetec.bqmmsdk.resourceutil;

/**
 * Sets the same LocalizedStrings fields as ChineseStrings. A field added to LocalizedStrings must
 * also be set here, or it keeps whatever LocalizedStrings gives it.
 */
public final class EnglishStrings extends LocalizedStrings {
  {
    pageLoadFailed = "Loading failed, please check your network and connect later";
    reload = "Reload";
    clickRefresh = "Try Again";
    getPackageInfoFailed = "Failed to get sticker pack";
    keyboardInitFailed = "Initialize failed, please check your network and connect later";
    noDataRetry = "Oops, no data. Touch to retry.";
    loading = "Loading";
    checkNetwork = "Please check your network and connect later";
    download = "Download";
    downloading = "Downloading";
    zeroPercent = "0 %";
    downloadComplete = "Download Completed";
    downloaded = "Downloaded";
    downloadedEmojis = "Downloaded Stickers";
    favoriteEmojis = "Favored Stickers";
    // Same English text as downloadedEmojis, although the Chinese table gives the two fields
    // different wording.
    downloadedEmojiList = "Downloaded Stickers";
    remove = "Delete";
    longPressPreview = "Long Press to Preview";
    copyright = "Copyright © Pictobox";
    serviceTerms = "Service Terms";
    emojiStore = "Sticker Store";
    myEmojis = "My Stickers";
    emojiMm = "Sticker Cloud";
    sort = "Sort";
    done = "Done";
    dragToSort = "Hold and drag to sort";
    deleting = "deleting...";
    notDownloaded = "You haven't downloaded any package";
    notEnoughStorage = "Not Enough Storage";
    author = "Author";
    tooFrequent = "Too many taps, please try again later";
  }
}
