/*
 * Emoji lookups: a single emoji by code over GET, and batches of emojis or promotion links over
 * POST. For the POST requests, encodeCodes serialises the codes into a JSON body. Each inner
 * string callback parses the body into an ObjectResponse or ListResponse on success and forwards
 * failures unchanged.
 */
package com.valnezo.store.remote.api;

import com.valnezo.executor.TaskCallback;
import com.valnezo.api.request.RequestTask;
import com.valnezo.store.remote.DataCallback;
import com.valnezo.store.remote.ListResponse;
import com.valnezo.store.remote.ObjectResponse;
import com.valnezo.store.remote.RemoteClient;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.api.model.Emoji2;
import com.valnezo.store.api.parser.EmojiParser;
import com.valnezo.store.api.parser.PromotionLinkParser;
import com.ixdetec.bqmmsdk.bean.PromotionLink;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmojiApi extends RemoteClient {
    /**
     * GET /emoji/code/{emoji_code}
     */

    public final void getEmojiByCode(String emoji_code,
                                     final ResponseCallback<Emoji2> callback) {
        get("/emoji/code/" + emoji_code, new RequestTask.Callback<String>(TaskCallback.ExecType.Current) {
            @Override
            protected void onSuccess(String data) {
                // Reads the data member with EmojiParser into an Emoji2.
                callback.callSuccess(new ObjectResponse<>(data, new EmojiParser()));
            }

            @Override
            protected void onFailure(int erroCode, String message) {
                callback.callFailure(erroCode, message);
            }
        });
    }

    /**
     * /emoji/codes
     */
    public final void getEmojisByCodes(List<String> codes,
                                       final DataCallback<List<Emoji2>> callback) {
        // An empty list sends no request; the callback's no-argument callSuccess is called
        // directly instead.
        if (codes.size() == 0) {
            callback.callSuccess();
            return;
        }
        try {
            // encodeCodes runs before post, so if it throws a JSONException no request is sent and
            // neither callSuccess nor callFailure is called.
            post("/emoji/codes", encodeCodes(codes), new RequestTask.Callback<String>(TaskCallback.ExecType.Current) {
                @Override
                protected void onSuccess(String data) {
                    callback.callSuccess(new ListResponse<>(data, new EmojiParser()));
                }

                @Override
                protected void onFailure(int errorCode, String message) {
                    callback.callFailure(errorCode, message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * /emoji/promotion/codes
     */
    public final void getPromotionLinks(final String emoji_code,
                                        final DataCallback<List<PromotionLink>> callback) {
        try {
            // Reuses the batch encoder with a one-element list, so the body is
            // {"codes":[emoji_code]}.
            ArrayList<String> codes = new ArrayList<>(1);
            codes.add(emoji_code);
            final byte[] bytes = encodeCodes(codes);
            // Unlike the other requests here, this inner callback is created with ExecType.UI.
            post("/emoji/promotion/codes", bytes, new RequestTask.Callback<String>(TaskCallback.ExecType.UI) {
                @Override
                protected void onSuccess(String data) {
                    // The requested emoji_code is captured by the anonymous class, hence final,
                    // and passed to the parser's constructor.
                    callback.callSuccess(new ListResponse<>(
                            data, new PromotionLinkParser(emoji_code)));
                }

                @Override
                protected void onFailure(int errorCode, String message) {
                    callback.callFailure(errorCode, message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] encodeCodes(List<String> codes)
            throws JSONException {
        // Builds {"codes":[...]} in list order; for example, ["a1","b2"] becomes
        // {"codes":["a1","b2"]}, and getBytes() encodes it with the platform default charset.
        JSONArray a = new JSONArray();
        for (String code : codes) {
            a.put(code);
        }
        JSONObject o = new JSONObject();
        o.put("codes", a);
        return o.toString().getBytes();
    }

}
