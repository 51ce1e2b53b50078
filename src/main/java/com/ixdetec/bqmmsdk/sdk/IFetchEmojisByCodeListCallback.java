/*
 * Receives either the fetched emojis or the error that ended the fetch.
 */
package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

public interface IFetchEmojisByCodeListCallback {

	void onSuccess(List<Emoji> emojis);

	void onError(Throwable t);
}
