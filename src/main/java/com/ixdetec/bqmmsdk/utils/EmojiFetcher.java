/*
 * Each distinct code is first looked up locally; codes with no image on disk go to the server's
 * sticker query, and those it still lacks to the small-emoji query. Whatever the server returned
 * is downloaded by EmojiDownloader before order builds the answer. The callback gets onError only
 * when the sticker query or the download fails; a failed small-emoji query still downloads what
 * the sticker query found.
 */
package com.ixdetec.bqmmsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.EmojiListener;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.sdk.SdkConfig;
import com.ixdetec.sop.api.client.ResponseHandler;
import com.ixdetec.sop.api.client.emoticon.EmoticonQuery;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Finds the emojis of a list of codes with their images on disk: from the facade's quick map and
 * the local store first, the rest from the server (stickers, then small emojis), downloaded into
 * the cache. The answer has one emoji per code, in the codes' order; an unknown code gives an
 * emoji that carries only its code.
 */
public class EmojiFetcher {

    public static void fetchByCodeList(final List<String> codes, final IFetchEmojisByCodeListCallback callback) {
        final List<Emoji> found = new ArrayList<Emoji>();
        final List<String> missing = new ArrayList<String>();
        // The LinkedHashSet drops duplicate codes but keeps their order, so codes [a, b, a] are
        // looked up as a, b; order still answers per original code, giving [a, b, a].
        for (String code : new LinkedHashSet<String>(codes)) {
            Emoji emoji = findLocal(code);
            if (emoji != null) {
                found.add(emoji);
            } else {
                missing.add(code);
            }
        }
        // With every code found locally no request is made.
        if (missing.isEmpty()) {
            callback.onSuccess(order(codes, found));
            return;
        }
        final Context context = BQMM.getInstance().getApplicationContext();
        final EmoticonQuery query = new EmoticonQuery();
        query.getBigEmoticons(context, missing, SdkConfig.getDeviceNo(), SdkConfig.getOs(), SdkConfig.getAppUid(),
                new ResponseHandler<Emoticon>() {
                    @Override
                    public void onSuccess(List<Emoticon> items) {
                        final List<Emoji> fetched = EmojiBeanConverter.convertEmoticons(items);
                        // Codes the sticker query did not return; with missing [x, y] and a
                        // sticker back for x, only [y] goes to the small-emoji query.
                        final List<String> stillMissing = new ArrayList<String>(missing);
                        for (Emoji emoji : fetched) {
                            stillMissing.remove(emoji.getEmoCode());
                        }
                        if (stillMissing.isEmpty()) {
                            download(codes, found, fetched, callback);
                            return;
                        }
                        query.getSmallEmoticons(context, stillMissing, SdkConfig.getDeviceNo(), SdkConfig.getOs(),
                                SdkConfig.getAppUid(), new ResponseHandler<Emoticon>() {
                                    @Override
                                    public void onSuccess(List<Emoticon> smallItems) {
                                        fetched.addAll(EmojiBeanConverter.convertEmoticons(smallItems));
                                        download(codes, found, fetched, callback);
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        // A failed small-emoji query is not an error: the stickers
                                        // already fetched are still downloaded and unfound codes
                                        // become code-only emojis.
                                        download(codes, found, fetched, callback);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
    }

    private static Emoji findLocal(String code) {
        // The quick map is tried first; an entry whose image file is gone falls through to the
        // local store.
        Emoji quick = BQMM.getInstance().getmQuickEmojis().get(code);
        if (quick != null && hasImage(quick)) {
            return quick;
        }
        // The first stored emoji with its image on disk wins.
        List<Emoji> stored = EmojiDao.getInstance().getEmojisByCode(code);
        for (Emoji emoji : stored) {
            if (hasImage(emoji)) {
                return emoji;
            }
        }
        return null;
    }

    private static boolean hasImage(Emoji emoji) {
        return !TextUtils.isEmpty(emoji.getPathofImage()) && new File(emoji.getPathofImage()).exists();
    }

    private static void download(final List<String> codes, final List<Emoji> found, List<Emoji> fetched,
            final IFetchEmojisByCodeListCallback callback) {
        // Nothing fetched means nothing to download, so the answer comes from the local finds
        // alone.
        if (fetched.isEmpty()) {
            callback.onSuccess(order(codes, found));
            return;
        }
        EmojiDownloader.downloadEmojis(fetched, new EmojiListener() {
            @Override
            public void onEmojisLoaded(List<Emoji> emojis) {
                // Downloaded emojis join the local finds so that order can match codes against
                // both.
                found.addAll(emojis);
                callback.onSuccess(order(codes, found));
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }

    /**
     * For each code the first emoji with an equal code is used; a code with none gets a new emoji
     * holding only that code.
     */
    private static List<Emoji> order(List<String> codes, List<Emoji> emojis) {
        List<Emoji> ordered = new ArrayList<Emoji>();
        for (String code : codes) {
            Emoji match = null;
            for (Emoji emoji : emojis) {
                if (TextUtils.equals(emoji.getEmoCode(), code)) {
                    match = emoji;
                    break;
                }
            }
            if (match == null) {
                match = new Emoji();
                match.setEmoCode(code);
            }
            ordered.add(match);
        }
        return ordered;
    }
}
