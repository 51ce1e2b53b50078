/*
 * Handles the result of an event upload, carrying the Prefs, the time the upload began and the
 * reader that built the batch. Status 0 records that time and commits the reader's progress. Every
 * other outcome only logs, so the same events are read and sent again later. Every path clears
 * EventUploader.uploading so a new upload can start.
 */
package com.valnezo.account.events;

import android.util.Log;

import com.valnezo.api.request.RequestTask;
import com.valnezo.executor.TaskCallback;
import com.valnezo.account.holder.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

final class UploadCallback extends RequestTask.Callback {
	private Prefs prefs;
	private long uploadTime;
	private EventLog.EventLogReader reader;

	UploadCallback(TaskCallback.ExecType execType, Prefs prefs, long uploadTime, EventLog.EventLogReader reader) {
		super(execType);
		this.prefs = prefs;
		this.uploadTime = uploadTime;
		this.reader = reader;
	}

	@Override
	protected final void onFailure(int errorCode, String message) {
		Log.w("DT", "Failure, code: " + errorCode + "reason: " + message);
		EventUploader.uploading.set(false);
	}

	@Override
	protected final void onSuccess(Object result) {
		JSONObject json = (JSONObject) result;
		try {
			int status = json.getInt("status");
			if (status == 0) {
				// The stored time is when the upload was started; the uploader compares it with
				// its 6-second and one-day thresholds.
				prefs.put(Prefs.Key.EVENT_UPLOAD_TIME, uploadTime);
				// The read position moves only after the server confirms, so lost events are never
				// dropped.
				reader.commitProgress();
				EventUploader.uploading.set(false);
			} else {
				String msg = json.optString("msg");
				Log.w("DT", "Upload failure, status: " + status + "; message: " + msg);
				EventUploader.uploading.set(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			EventUploader.uploading.set(false);
		}
	}

}
