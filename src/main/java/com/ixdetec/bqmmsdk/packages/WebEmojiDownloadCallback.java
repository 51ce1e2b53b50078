package com.ixdetec.bqmmsdk.packages;

import com.ixdetec.bqmmsdk.bean.WebEmoji;

import java.util.List;

/**
 * Told when the files of a list of web emojis are downloaded, or that the download failed.
 */
public interface WebEmojiDownloadCallback {

    void onSuccess(List<WebEmoji> webEmojis);

    void onFailure(Exception e);
}
