/*
 * Batches queued event records into one JSON upload and runs it through the scheduling in
 * UploadScheduler. upload reads up to 200 records from an EventLogStore cursor and sends only
 * those that share the first record's appId and openId. On a zero status in the reply, it advances
 * the read position and requeues the rest. An empty batch just commits the cursor. The store is
 * created in init, which has to run before records are written or counted.
 */
package com.valnezo.sdk.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valnezo.a.promotion.UserClient;
import com.valnezo.a.net.HttpRequest;
import com.valnezo.a.net.RequestExecutor;
import com.valnezo.a.net.ResponseParser;
import com.valnezo.task.AsyncCallback;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.valnezo.util.ServerOrigin;

public class EventUploader extends UploadScheduler<EventRecord, EventUploader.UploadParams> {

    /**
     * Single shared instance; AppSession.init calls its init.
     */
    public static final EventUploader instance = new EventUploader();

    private EventLogStore store2;

    @Override
    public void init(Context context) {
        super.init(context);
        store2 = new EventLogStore(context);
    }

    /**
     * Runs on the scheduler's handler thread for each enqueued record; the object is cast to
     * EventRecord.
     */
    @Override
    public void writeRecord(Object obj) {
        store2.append((EventRecord) obj);
    }

    @Override
    protected int getPendingCount() {
        return store2.getPendingCount();
    }

    @Override
    protected void upload(Object obj,
                          UploadScheduler<EventRecord, EventUploader.UploadParams>.UploadCompletion completion) {
        final UploadParams uploadParams = (UploadParams) obj;
        // The cursor is opened per upload, so it starts from the store's saved read position at
        // this moment.
        final EventLogStore.EventLogCursor cursor = store2.openCursor();
        final List<EventRecord> records = cursor.readRecords(200);
        if (records.size() > 0) {
            try {
                JSONObject jsObj = new JSONObject();
                // The first record fixes the appId/openId for the whole request; records with a
                // different pair are left out of event_list and appended again by removeUploaded
                // after a success.
                final String appId = records.get(0).getAppId();
                final String openId = records.get(0).getOpenId();
                jsObj.put("app_id", appId);
                jsObj.put("openid", openId);
                JSONArray jsonArray = new JSONArray();
                for (EventRecord record : records) {
                    if (TextUtils.equals(record.getAppId(), appId)
                            && TextUtils.equals(record.getOpenId(), openId)) {
                        // Each payload is parsed as JSON object text; one that does not parse
                        // throws a JSONException, which is caught below and ends this attempt
                        // without sending.
                        jsonArray.put(new JSONObject(record.getPayload()));
                    }
                }
                jsObj.put("event_list", jsonArray);
                HashMap<String, String> params = new HashMap<String, String>();
                // The common parameters use the caller's appId and openId, then the openid entry
                // is set to the batch's openId, and the signature is built over the params after
                // that.
                UserClient.addCommonParams(params, uploadParams.appId, uploadParams.openId);
                params.put("openid", openId);
                try {
                    params.put("signature", UserClient.buildSignature("/event/callback",
                            uploadParams.openId, params));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("DT", "Wow...");
                }
                RequestExecutor.enqueuePost(
                        ServerOrigin.apply("https://apis.sdk-vendor.example/private/v2/event/callback"), params,
                        jsObj.toString().getBytes(),
                        new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Background) {
                            @Override
                            protected void onFailure(int code, String reason) {
                                Log.w("DT", "Failure, code: " + code + "reason: " + reason);
                                completion.markFailed();
                            }

                            @Override
                            protected void onSuccess(Object data) {
                                handleResponse((JSONObject) data);
                            }

                            protected void handleResponse(JSONObject response) {
                                try {
                                    // Only status 0 counts as success; any other status, or a
                                    // reply without an integer status, reports failure and leaves
                                    // the stored read position alone, so the same records are read
                                    // again next time.
                                    int status = response.getInt("status");
                                    if (status == 0) {
                                        cursor.removeUploaded(records, appId, openId);
                                        completion.markUploaded();
                                        return;
                                    } else {
                                        String message = response.optString("msg");
                                        Log.w("DT", "Upload failure, status: " + status
                                                + "; message: " + message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                completion.markFailed();
                            }
                        }, new ResponseParser.JsonParser());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Nothing was read, so committing just saves the cursor position and clears the files
            // it has passed.
            cursor.commit();
        }
    }

    /**
     * Names the app and user an upload is made for; it passes through the scheduler as a plain
     * object.
     */
    public static class UploadParams {

        public final String appId;

        public final String openId;

        public UploadParams(String appId, String openId) {
            this.appId = appId;
            this.openId = openId;
        }
    }

}
