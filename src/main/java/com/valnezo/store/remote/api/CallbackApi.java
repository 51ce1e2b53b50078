/*
 * Sends three kinds of usage report to the server: a batch of user events, emoji usages and one
 * package action. Each method builds its request from the models it is given, and
 * CallbackResultParser parses each reply into an ObjectResponse. Only reportEvents returns the
 * outcome to a caller, through its DataCallback; the other two only log to the "ValnezoStore" tag.
 * reportEvents and reportEmojiUsages post a JSON body through this client's post, while
 * reportPackageAction sends a bare parameter through the client returned by
 * RemoteClient.getStore(). No method keeps state between calls.
 */
package com.valnezo.store.remote.api;

import android.text.TextUtils;
import android.util.Log;

import com.valnezo.executor.TaskCallback;
import com.valnezo.api.request.RequestTask;
import com.valnezo.store.remote.DataCallback;
import com.valnezo.store.remote.ObjectResponse;
import com.valnezo.store.remote.RemoteClient;
import com.valnezo.store.api.model.Emoji2;
import com.valnezo.store.api.parser.CallbackResultParser;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so each call builds its own request and callback.
 */
public final class CallbackApi extends RemoteClient {

    /**
     * Posts the whole list as one body to /callback/events. A reply is parsed and passed to
     * callback.callSuccess, and a transport failure passes its code and message to callFailure. An
     * exception thrown while building the body or posting becomes failure 500.
     */
    public final void reportEvents(List<BQMMEvent> events,
                                   final DataCallback<String> callback) {
        // An empty list returns without posting and without calling the callback.
        if (events.size() > 0) {
            try {
                // Each event becomes one object in this array, in list order.
                JSONArray event_list = new JSONArray();
                for (BQMMEvent event : events) {
                    JSONObject data;
                    data = new JSONObject();
                    data.put("event_title", event.getEventTitle());
                    data.put("event_type", event.getEventType());
                    data.put("timestamp", event.getTimestamp());
                    // event_param must be JSON object text; otherwise a JSONException aborts the
                    // whole batch and the callback gets failure 500.
                    if (!TextUtils.isEmpty(event.getEventParam())) {
                        // event_param is parsed and nested as a JSON object, not sent as a string.
                        data.put("event_param", new JSONObject(event.getEventParam()));
                    }
                    event_list.put(data);
                }
                JSONObject body = new JSONObject();
                // sdk_mode is the same "im" for every batch.
                body.put("sdk_mode", "im");
                body.put("events", event_list);
                // Only the first event's open id is sent, so every event in the list is reported
                // under it.
                body.put("openid", events.get(0).getOpen_id());

                // Body example:
                // {"sdk_mode":"im","events":[{"event_title":…,"event_type":…,"timestamp":…}],"openid":…};
                // bytes use the platform default charset.
                post("/callback/events", body.toString().getBytes(),
                        new RequestTask.Callback<String>(TaskCallback.ExecType.Current) {
                            @Override
                            protected void onSuccess(String data) {
                                // The caller receives the parsed response object, not the raw
                                // reply text.
                                callback.callSuccess(new ObjectResponse<>(data,
                                        new CallbackResultParser()));
                            }

                            @Override
                            protected void onFailure(int errorCode,
                                                     String message) {
                                callback.callFailure(errorCode, message);
                            }
                        });
            } catch (Exception e) {
                // The exception is printed and then reported, not rethrown, so the caller gets 500
                // with its localized message.
                e.printStackTrace();
                callback.callFailure(500, e.getLocalizedMessage());
            }
        }
    }

    /**
     * The outcome is only logged; no caller is told. An empty list still posts {"usages":[]}.
     */
    public final void reportEmojiUsages(final String action,
                                        List<Emoji2> emojis) {

        // Posts one object per emoji to /callback/emojis, each carrying the same action, in list
        // order.
        try {

            JSONArray data_list = new JSONArray();
            for (Emoji2 emoji : emojis) {
                JSONObject data;
                data = new JSONObject();
                // emoji_id comes from the guid and emoji_text from getEmoText.
                data.put("emoji_id", emoji.getGuid());
                data.put("emoji_text", emoji.getEmoText());
                data.put("action", action);
                // package_id is left out when null or empty rather than sent blank.
                if (emoji.getPackageId() != null && !emoji.getPackageId().equals("")) {
                    data.put("package_id", emoji.getPackageId());
                }
                data_list.put(data);
            }
            JSONObject body = new JSONObject();
            body.put("usages", data_list);

            // Bytes use the platform default charset, as in reportEvents.
            post("/callback/emojis", body.toString().getBytes(),
                    new RequestTask.Callback<String>(TaskCallback.ExecType.Current) {
                        @Override
                        protected void onSuccess(String data) {
                            // The reply is parsed with the same parser as the other reports.
                            ObjectResponse<String> result = new ObjectResponse<>(data,
                                    new CallbackResultParser());
                            // Success needs both error_code 0 and parsed data; either missing is
                            // logged as an error.
                            if (result.getErrorCode() == 0
                                    && result.getData() != null) {
                                Log.w("ValnezoStore", "BQMMSDK EmojiCallback:" + action
                                        + " success;detailed: "
                                        + result.getData());

                            } else {
                                logResponse(result);
                                Log.w("ValnezoStore", "BQMMSDK EmojiCallback:" + action
                                        + " error " + "response is empty or not right");
                            }
                        }

                        @Override
                        protected void onFailure(int errorCode,
                                                 String message) {
                            // A transport failure is logged with its code and message and is not
                            // retried.
                            Log.w("ValnezoStore", "BQMMSDK EmojiCallback:" + action
                                    + " error " + errorCode + ' ' + message);
                        }
                    });
        } catch (Exception e) {
            // A failure while building the body is printed and swallowed, and nothing is posted.
            e.printStackTrace();
        }
    }

    /**
     * action travels as a request parameter with no body; the outcome is only logged.
     */
    public final void reportPackageAction(String package_id,
                                          final String actionName) {
        // The action is the only request parameter.
        Map<String, String> params = new HashMap<>();
        params.put("action", actionName);
        // package_id is appended to the path as given. The null argument means no body is sent,
        // and the request goes through the client from RemoteClient.getStore(), not through this
        // instance.
        RemoteClient.getStore().postWithBody("/callback/package/" + package_id, params, null,
                new RequestTask.Callback<String>(TaskCallback.ExecType.Current) {
                    @Override
                    protected void onSuccess(String data) {
                        ObjectResponse<String> result = new ObjectResponse<>(data,
                                new CallbackResultParser());
                        // Unlike reportEmojiUsages, error_code is not checked; any parsed data
                        // counts as success.
                        if (result.getData() != null) {
                            Log.w("ValnezoStore", "BQMMSDK packageCallback:" + actionName
                                    + " success");
                        } else {
                            logResponse(result);
                            Log.w("ValnezoStore", "BQMMSDK packageCallback:Show error");
                        }
                    }

                    @Override
                    protected void onFailure(int errorCode,
                                             String message) {
                        // Transport failures are only logged, with their code and message.
                        Log.w("ValnezoStore", "BQMMSDK packageCallback:Show error " + errorCode
                                + ' ' + message);
                    }
                });
    }

}
