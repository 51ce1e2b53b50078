package com.valnezo.account.events;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.valnezo.api.ValnezoClient;
import com.valnezo.api.request.RequestExecutor;
import com.valnezo.api.request.ResponseParser;
import com.valnezo.executor.TaskCallback;
import com.valnezo.executor.Threads;
import com.valnezo.util.ServerOrigin;
import com.valnezo.account.holder.Prefs;
import com.valnezo.sdk.codec.gif.GifUtil;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends and batch reads run on the one background looper, one message at a time.
 */
public final class EventUploader {

	private static EventLog eventLog;
	/**
	 * Set while a batch is in flight so only one upload runs at once; cleared on an empty batch, a
	 * JSON error, or in UploadCallback.
	 */
	static final AtomicBoolean uploading = new AtomicBoolean(false);

	private static final Handler uploadHandler = new Handler(Threads.backgroundHandler.getLooper()) {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100: // upload
					// Upload at most MAX_LINE events
					String[] sc = (String[]) msg.obj;

					// First check if the count of pending events is less than
					// 200 or latest request time within the past 6 seconds. If
					// the latest request was within the past 6 seconds, we
					// should wait for it to return.
					// When the total count of events exceeds 200 or more than
					// 1 day since the last request, we should make a new
					// request.
					Prefs prefs = Prefs.getInstance();
					long currentTime = System.currentTimeMillis();
					// EVENT_UPLOAD_TIME moves only on success, so a failed upload is retried on a
					// later call after 6 s.
					long lastTime = prefs.get(Prefs.Key.EVENT_UPLOAD_TIME, 0L);
					if (currentTime - lastTime > 6000) {
						int pendingCount;
						if ((pendingCount = eventLog.pendingCount()) > EventLog.MAX_LINE
								|| currentTime - lastTime > 86400000) {
							if (uploading.compareAndSet(false, true)) {
								EventLog.EventLogReader reader = new EventLog.EventLogReader(eventLog);
								// Nothing is committed until the server accepts, so a failed batch
								// is read again.
								List<GifUtil> events = reader.readBatch(Math.min(EventLog.MAX_LINE, pendingCount));
								int sameIds = 0;
								while (sameIds < events.size()
										&& TextUtils.equals(events.get(sameIds).getPath(), events.get(0).getPath())
										&& TextUtils.equals(events.get(sameIds).getName(), events.get(0).getName())) {
									sameIds++;
								}
								if (sameIds < events.size()) {
									// Read again only up to the first event with other ids, so the
									// rest stays pending for a later batch.
									reader = new EventLog.EventLogReader(eventLog);
									events = reader.readBatch(sameIds);
								}
								if (events.size() > 0) {
									try {
										JSONObject entityJson = new JSONObject();
										String appId = events.get(0).getPath();
										String openId = events.get(0).getName();
										entityJson.put("app_id", appId);
										entityJson.put("openid", openId);
										JSONArray eventList = new JSONArray();
										for (GifUtil event : events) {
											// Events with another app id or open id than the first
											// are left out of the body; the batch was cut before
											// them above, so the reader has not passed them.
											if (TextUtils.equals(event.getPath(), appId)
													&& TextUtils.equals(event.getName(), openId)) {
												String extension = event.getExtension();
												// Each extension must be a JSON object; one bad
												// entry raises JSONException and drops the whole
												// attempt uncommitted.
												eventList.put(new JSONObject(extension));
											}
										}
										entityJson.put("event_list", eventList);
										HashMap<String, String> params = new HashMap<String, String>();
										// sc is {appId, appKey, accessToken}; the key signs the
										// params, so openid is added before signing and the
										// signature itself after.
										ValnezoClient.addCommonParams(params, sc[0], sc[2]);
										params.put("openid", openId);
										try {
											String signature = ValnezoClient.computeSignature(
													"/event/callback", sc[1], params);
											params.put("signature", signature);
										} catch (Exception e) {
											e.printStackTrace();
											// This should not occur.
											Log.w("DT", "Wow...");
										}
										UploadCallback uploadCallback = new UploadCallback(
												TaskCallback.ExecType.Background, prefs, currentTime, reader);
										RequestExecutor.post(ServerOrigin.apply("https://apis.sdk.example/private/v2/event/callback"),
												params, entityJson.toString().getBytes(), uploadCallback,
												new ResponseParser.JsonResponseParser());
									} catch (JSONException e) {
										e.printStackTrace();
										uploading.set(false);
									}
								} else {
									// Nothing to send, release the flag for the next attempt
									uploading.set(false);
								}
							}
						}
					}
					break;
				case 101: // enqueue
					eventLog.append2((GifUtil) msg.obj);
					msg.obj = null;
					break;
				}
			} catch (Exception e) {
				// This exception should not occur. But if it does, don't crash
				// the host app.
				e.printStackTrace();
			}
		}
	};

	public static void init(Context context) {
		eventLog = new EventLog(context);
	}

	public static void enqueue(GifUtil event) {
		uploadHandler.sendMessage(uploadHandler.obtainMessage(101, event));
	}

	/**
	 * Asks the background handler to upload pending events from the local
	 * event log. The log is advanced once the server confirms the upload.
	 */
	public static void upload(String appId, String appKey, String accessToken) {
		uploadHandler.obtainMessage(100, new String[] { appId, appKey, accessToken }).sendToTarget();
	}
}
