/*
 * Records analytics events (page views with a duration, and counts) and uploads them in batches.
 * The static helpers build a BQMMEvent, enqueue it on the shared INSTANCE scheduler and ask for an
 * immediate upload. writeRecord passes each event to EventSubmitter, which attaches an open id and
 * stores it in EmojiDataManager. upload reads up to 200 stored events and sends those sharing the
 * first event's open id in one signed POST. On success it saves back only the events with other
 * open ids; on a rejected response or a failure it saves back the whole batch.
 */
package com.ixdetec.bqmmsdk.event.upload;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valnezo.sdk2.AppSession;
import com.valnezo.a.net.HttpRequest;
import com.valnezo.a.net.RequestExecutor;
import com.valnezo.a.net.ResponseParser;
import com.valnezo.task.AsyncCallback;
import com.valnezo.sdk.events.EventUploader;
import com.valnezo.sdk.events.UploadScheduler;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.store.AccessTokenManager;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.packages.EmojiDataManager;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.valnezo.util.ServerOrigin;

public class EventReporter extends UploadScheduler<BQMMEvent, EventUploader.UploadParams> {
    /**
     * Shared scheduler instance that every static helper enqueues on and uploads through.
     */
    public static final EventReporter INSTANCE = new EventReporter();

    private static final EventSubmitter submitter = new EventSubmitter();

    /**
     * The parameter map is stored as a JSON string; a null map leaves the event's param unset.
     */
    private static BQMMEvent createEvent(String eventTitle, String eventType, String timestamp, HashMap<String, ?> eventParam) {
        BQMMEvent event = new BQMMEvent();
        event.setEventTitle(eventTitle);
        event.setEventType(eventType);
        event.setTimestamp(timestamp);
        if (eventParam != null) {
            event.setEventParam(new JSONObject((Map) eventParam).toString());
        }

        return event;
    }


    /**
     * Maps a page name to its start time in milliseconds. startPageView puts an entry and
     * endPageView consumes it.
     */
    private final static Map<String, Long> pageStartTimes = new HashMap<String, Long>();

    public static void endPageView(String pageName) {
        // A page with no recorded start, or a start of -1, produces no event.
        if (pageStartTimes.get(pageName) == null || pageStartTimes.get(pageName) == -1) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // A start of 1000 and a current time of 4500 give a duration of 3500 ms; the event's
        // timestamp is the end time.
        long duration = currentTimeMillis - pageStartTimes.get(pageName);

        HashMap<String, Long> eventParam = new HashMap<String, Long>(1);
        eventParam.put("duration", duration);

        BQMMEvent event = createEvent(pageName, "pageView", currentTimeMillis + "", eventParam);

        // Removing the entry makes a second endPageView without a new start do nothing.
        pageStartTimes.remove(pageName);
        INSTANCE.enqueue(event);

        INSTANCE.uploadNow(new EventUploader.UploadParams(ValnezoCore.appId, ValnezoCore.appSecret));
    }

    public static void startPageView(String pageName) {

        pageStartTimes.put(pageName, System.currentTimeMillis());

        // Starting a page records only the time, but it still triggers an upload of pending
        // events.
        INSTANCE.uploadNow(new EventUploader.UploadParams(ValnezoCore.appId, ValnezoCore.appSecret));
    }

    public static void countEvent(String eventTitle) {
        // Uses a fresh parameter object; recordCount then fills in the count.
        recordCount(eventTitle, new BQMMEventParam());
    }

    public static void recordCount(String eventTitle, BQMMEventParam paramObj) {
        // Changes the caller's object, so toMap always includes "count": 1.
        paramObj.setCount(1);

        BQMMEvent event = createEvent(eventTitle, "count", System.currentTimeMillis() + "", EventSubmitter.toMap(paramObj));

        INSTANCE.enqueue(event);

        INSTANCE.uploadNow(new EventUploader.UploadParams(ValnezoCore.appId, ValnezoCore.appSecret));

    }

    @Override
    public void writeRecord(Object evt) {
        // The event is stored only when EventSubmitter's open-id callback runs.
        final BQMMEvent event = (BQMMEvent) evt;
        submitter.submit(event);
    }

    @Override
    protected int getPendingCount() {
        // The pending count comes from the local event store, narrowed to int.
        return (int) EmojiDataManager.getInstance().getEventCount();
    }

    @Override
    protected void upload(Object o, final UploadCompletion uploader) {
        final EmojiDataManager localStore = EmojiDataManager.getInstance();
        final EventUploader.UploadParams params = (EventUploader.UploadParams) o;

        // Each upload takes at most 200 stored events.
        final List<BQMMEvent> originData = localStore.getEvents(200);
        if (originData != null && originData.size() > 0) {
            try {
                // 设置接口路径
                final String path = "/callback/events";

                // 设置事件内容
                final String openId = originData.get(0).getOpen_id();
                JSONArray eventDataArray = new JSONArray();
                for (BQMMEvent originDatum : originData) {
                    if (TextUtils.equals(openId, originDatum.getOpen_id())) {
                        JSONObject eventDatum = new JSONObject();
                        eventDatum.put("event_title", originDatum.getEventTitle());
                        eventDatum.put("event_type", originDatum.getEventType());
                        eventDatum.put("timestamp", originDatum.getTimestamp());
                        if (!TextUtils.isEmpty(originDatum.getEventParam())) {
                            // The stored parameter string is parsed back into an object, so it is
                            // sent as nested JSON rather than as a string.
                            eventDatum.put("event_param", new JSONObject(originDatum.getEventParam()));
                        }
                        eventDataArray.put(eventDatum);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("sdk_mode", "im");
                data.put("events", eventDataArray);
                data.put("openid", openId);


                // 设置签名参数
                Map<String, String> queries = new HashMap<>();

                queries.put("ssl_res", "true");

                queries.put("device_no", AppSession.getIdentity());
                queries.put("os", "Android" + Build.VERSION.RELEASE);
                queries.put("app_id", params.appId);
                queries.put("sdk_version", "3.1.3");

                String appName = AppSession.getAppName();
                if (appName != null) {
                    queries.put("app_name", appName);
                }
                
                queries.put("package_name", AppSession.getPackageName());
                queries.put("provider", "sdk");
                queries.put("openid", openId);

                // access_token is sent only when a token is returned.
                ResourceHelper tokenBean = AccessTokenManager.requestToken();
                if (tokenBean != null) {
                    queries.put("access_token", tokenBean.key);
                }
                queries.put("timestamp", String.valueOf(System.currentTimeMillis()));

                // 设置签名
                queries.put("signature", AccessTokenManager.sign(path, queries));

                // Callbacks run on the Background exec type; the body is the JSON text encoded
                // with the platform default charset.
                RequestExecutor.enqueuePost(
                        ServerOrigin.apply("https://api.emoji-cloud.example:1443/api/v1") + path,
                        queries,
                        data.toString().getBytes(),
                        new HttpRequest.ResponseCallback(AsyncCallback.ExecType.Background) {
                            protected void handleResponse(JSONObject response) {
                                try {
                                    int status = response.getInt("error_code");
                                    // An error_code of 0 means success; any other code logs msg
                                    // and falls through to the failure path below.
                                    if (0 == status) {
                                        uploader.markUploaded();

                                        List<BQMMEvent> dataList = originData;
                                        // Events for other open ids were not sent, so they are
                                        // saved back for a later upload.
                                        List<BQMMEvent> needSubmitDatas = new ArrayList<>();
                                        for (BQMMEvent originDatum : dataList) {
                                            if (!TextUtils.equals(originDatum.getOpen_id(), openId)) {
                                                needSubmitDatas.add(originDatum);
                                            }
                                        }

                                        localStore.saveEvents(needSubmitDatas);
                                        return;
                                    } else {
                                        String message = response.optString("msg");
                                        Log.w("DT", "Upload failure, status: " + status + "; message: " + message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // 如果提交发生错误,则把数据重新保存起来,防止丢失
                                uploader.markFailed();
                                localStore.saveEvents(originData);
                            }

                            @Override
                            protected void onFailure(int code, String reason) {
                                Log.w("DT", "Failure, code: " + code + "reason: " + reason);
                                // A transport failure is handled the same way as a rejected
                                // response: the whole batch is saved back.
                                uploader.markFailed();
                                localStore.saveEvents(originData);
                            }

                            @Override
                            protected void onSuccess(Object obj) {
                                handleResponse((JSONObject) obj);
                            }
                        },
                        new ResponseParser.JsonParser());
            } catch (Exception e) {
                // Errors while building the request, such as an unparseable stored event_param,
                // save the batch back; on this path the uploader is not marked either way.
                e.printStackTrace();
                //如果提交发生错误,则把数据重新保存起来,防止丢失
                localStore.saveEvents(originData);
                Logger.log("BQMMSDK onEventUpload fail");

            }
        }

    }
}
