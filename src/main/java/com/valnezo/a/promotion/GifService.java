/*
 * Fetches trending or keyword-searched GIF pages through the held UserClient and reports each
 * outcome to a GifListCallback. Both methods put page and size (and, for search, the keyword) into
 * a query map, send a GET, and parse the string body with GifListParser on a Heavy-type callback.
 * A parsed list goes to onGifsLoaded. A missing list becomes onGifsFailed with 500, and a
 * transport failure passes on its own status and message.
 */
package com.valnezo.a.promotion;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.store.api.ParsedResponse;
import com.valnezo.sdk.promotion.parser.gif.GifListParser;
import com.valnezo.sticker.model.StickerInfo;
import com.valnezo.task.AsyncCallback;
import com.valnezo.util.ValueHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GifService extends ValueHolder<UserClient> {
    public GifService(UserClient client) {
        super(client);
    }

    /**
     * page and pageSize are sent as decimal strings under p and size with no range check here, so
     * the server decides what an out-of-range page returns.
     */
    public void getTrendingGifs(int page, int pageSize, final GifListCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(page));
        params.put("size", String.valueOf(pageSize));
        get().get("/gifs/trending", params, new HttpRequest.ResponseCallback<String>(AsyncCallback.ExecType.Heavy) {
            public void handleResponse(String body) {
                // data is null when GifListParser finds no list. An empty list is not
                // null, so it still reaches onGifsLoaded.
                ParsedResponse<ArrayList<StickerInfo>> response = new ParsedResponse(body, new GifListParser());
                ArrayList<StickerInfo> gifs = (ArrayList) response.data;
                if (gifs != null) {
                    callback.onGifsLoaded(gifs);
                } else {
                    //解析出的图片列表为空
                    callback.onGifsFailed(500, "Failed parsing gif list.");
                }
            }

            // Request failures skip parsing, so the callback sees the client's status unchanged
            // rather than the 500 used for parse failures.
            @Override
            public void onFailure(int status, String message) {
                callback.onGifsFailed(status, message);
            }

            @Override
            public void onSuccess(String o) {
                handleResponse(o);
            }
        });
    }

    public void searchGifs(CharSequence keyword, int page, int pageSize, final GifListCallback callback) {
        Map<String, String> params = new HashMap<>();
        // keyword must not be null: toString is called on it before any request is sent, so a null
        // throws here on the caller's thread.
        params.put("q", keyword.toString());
        params.put("p", String.valueOf(page));
        params.put("size", String.valueOf(pageSize));
        get().get("/gifs/search", params, new HttpRequest.ResponseCallback<String>(AsyncCallback.ExecType.Heavy) {
            public void handleResponse(String body) {
                ParsedResponse<ArrayList<StickerInfo>> response = new ParsedResponse(body, new GifListParser());
                ArrayList<StickerInfo> gifs = (ArrayList) response.data;
                if (gifs != null) {
                    callback.onGifsLoaded(gifs);
                } else {
                    //解析出的图片列表为空
                    callback.onGifsFailed(500, "Failed parsing gif list.");
                }
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onGifsFailed(status, message);
            }

            @Override
            public void onSuccess(String o) {
                handleResponse(o);
            }
        });
    }
}
