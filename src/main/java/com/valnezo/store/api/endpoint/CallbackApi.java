/*
 * Sends usage reports to the store and only logs the outcome; neither method gives the caller a
 * result. reportEmojiUsages posts one JSON body listing several emoji events that share one
 * action. The static reportPackageAction posts a single action for one package as a request
 * parameter. Each reply is parsed with CallbackResultParser and then written to the log.
 */
package com.valnezo.store.api.endpoint;

import android.util.Log;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.task.AsyncCallback;
import com.valnezo.store.api.StoreApiBase;
import com.valnezo.store.api.StoreSingleResponse;
import com.valnezo.store.api.model.Emoji2;
import com.valnezo.store.api.parser.CallbackResultParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackApi extends StoreApiBase {

    /**
     * Any exception while building or sending is caught and printed, so the report is simply
     * dropped. This includes a null list and the IllegalStateException thrown when the store is
     * not loaded.
     */
    public void reportEmojiUsages(final String action,List<Emoji2> emojis) {
        try{
            JSONArray dataList = new JSONArray();
            for (Emoji2 emoji:emojis) {
                // One entry per emoji: two emojis give two objects that both carry the same action
                // value.
                JSONObject data = new JSONObject();
                data.put("emoji_id", emoji.getGuid());
                data.put("emoji_text", emoji.getEmoText());
                data.put("action", action);
                // package_id is left out entirely, not sent empty, when the emoji's package id is
                // null or empty.
                if (emoji.getPackageId() != null && !emoji.getPackageId().equals("")) {
                    data.put("package_id", emoji.getPackageId());
                }
                dataList.put(data);
            }

            JSONObject body = new JSONObject();
            body.put("usages", dataList);
            // The body is the JSON text encoded with the platform's default charset.
            requestWithBody("/callback/emojis", body.toString().getBytes(),
                    new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Current) {

                        @Override
                        protected void onSuccess(Object data) {
                            handleBody((String)data);
                        }

                        protected void handleBody(String data) {
                            StoreSingleResponse<String> result = new
                                    StoreSingleResponse<>(data,
                                    new CallbackResultParser());
                            // Success here needs both a zero error code and parsed data.
                            if (result.getErrorCode() == 0 && result.getData() != null) {
                                Log.w("ValnezoStore", "BQMMSDK EmojiCallback:"
                                        + action + " success;detailed: " + result.getData());
                            } else {
                                logResponse(result);
                                Log.w("ValnezoStore", "BQMMSDK EmojiCallback:"
                                        + action + " error response is empty or not right");
                            }
                        }

                        @Override
                        protected void onFailure(int code, String reason) {
                            // Transport failures are only logged, with no retry and nothing
                            // returned to the caller.
                            Log.w("ValnezoStore", "BQMMSDK EmojiCallback:"
                                    + action + " error " + code + ' ' + reason);
                        }

                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static, so it calls requireStore directly. The action travels as a request parameter and the
     * body is null.
     */
    public static void reportPackageAction(String packageGUID, final String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", action);

        requireStore().post("/callback/package/" + packageGUID, params,
                null, new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Current) {

                    @Override
                    protected void onSuccess(Object data) {
                        handleBody((String)data);
                    }

                    protected void handleBody(String data) {
                        StoreSingleResponse<String> result = new
                                StoreSingleResponse<>(data,
                                new CallbackResultParser());
                        // Unlike reportEmojiUsages, only non-null data counts as success here; the
                        // error code is not checked.
                        if (result.getData() != null) {
                            Log.w("ValnezoStore", "BQMMSDK packageCallback:"
                                    + action + " success");
                        } else {
                            logResponse(result);
                            Log.w("ValnezoStore", "BQMMSDK packageCallback:"
                                    + "Show error");
                        }
                    }

                    @Override
                    protected void onFailure(int code, String reason) {
                        Log.w("ValnezoStore", "BQMMSDK packageCallback:"
                                + "Show error " + code + ' ' + reason);
                    }
                });
    }

}
