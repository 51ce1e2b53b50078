package com.ixdetec.bqmmsdk.packages;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Told when the files of a list of emojis are downloaded, or that the download failed.
 */
public interface EmojiDownloadCallback {

    void onSuccess(List<Emoji> emojis);

    void onFailure(Exception e);
}
