/*
 * Completes one batch sent by EventManager.uploadEvents. On failure the same event list is saved
 * back through EmojiDao so a later pass can send it again. On success the pass start time is
 * stored as the last upload time, which sets when the next pass is due.
 */
package com.ixdetec.bqmmsdk.stats.events;

import android.content.SharedPreferences;

import com.valnezo.executor.TaskCallback;
import com.valnezo.store.remote.DataCallback;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.manager.EmojiDao;

import java.util.List;

final class UploadCallback extends DataCallback {
    private List events;
    private EmojiDao eventManager;
    private long uploadTime;
    private SharedPreferences preferences;

    UploadCallback(TaskCallback.ExecType execType, SharedPreferences preferences, long uploadTime, EmojiDao eventManager, List events) {
        super(execType);
        this.preferences = preferences;
        this.uploadTime = uploadTime;
        this.eventManager = eventManager;
        this.events = events;
    }

    public void onFailure(int code, String message) {
        eventManager.saveEvents(events);
        Logger.log("BQMMSDK onEventUpload fail");
    }

    public void onSuccess(Object data, long netTime) {
        Logger.log("BQMMSDK onEventUpload success");
        preferences.edit().putLong("event_update_last_time", uploadTime).apply();
    }
}
