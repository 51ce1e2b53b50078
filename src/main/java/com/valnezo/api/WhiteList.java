/*
 * Keeps a per-app list of words in the local SQLite database and answers whether a word is in it.
 * getState reads the stored version and sync time from white_list_metadata; if the last sync is
 * more than 12 hours old and no attempt was made in the last 5 seconds, it asks /whitelist/check
 * for changes since that version and blocks up to 15 seconds for the reply. A newer version is
 * applied to white_list in one transaction, with type 0 items inserted and type 1 items deleted.
 * checkWord queues message 101, and handleResult answers it by looking the word up in white_list.
 */
package com.valnezo.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.valnezo.core.api.parse.object.ObjectParser;
import com.valnezo.api.request.RequestTask;
import com.valnezo.api.request.StatefulClient;
import com.valnezo.executor.TaskCallback;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.cache.ApiResponse;
import com.valnezo.sdk.image.GifItem;
import com.valnezo.sdk.image.ItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class WhiteList extends StatefulClient {
    private final String appId;
    private final ValnezoClient client;
    /**
     * -1 means no version is known yet; only a version of 0 or more is sent to the server.
     */
    private int version = -1;
    /**
     * Starting at 0 makes the first getState sync unless a stored sync time is loaded.
     */
    private long syncTime = 0L;
    /**
     * Kept only in memory; it limits sync attempts to one per 5 seconds, including after failed or
     * timed-out ones.
     */
    private long lastSync = 0L;

    final class CheckRequest {
        private final BoolCallback callback;
        private final String word;

        CheckRequest(String word, BoolCallback callback) {
            this.word = word;
            this.callback = callback;
        }
    }

    public WhiteList(ValnezoClient client, String appId) {
        this.client = client;
        this.appId = appId;
    }

    /**
     * Sends a whitelistUpdateFail event carrying the version held when the failure happened.
     */
    final synchronized void reportFailure() {
        HashMap params = new HashMap(1);
        params.put("current_version", Integer.valueOf(this.version));
        client.trackEvent("whitelistUpdateFail", new JSONObject(params));
    }

    public final void checkWord(String word, BoolCallback callback) {
        // The word is not checked here; message 101 is answered later by handleResult on the
        // handler.
        this.handler.obtainMessage(101, new WhiteList.CheckRequest(word, callback)).sendToTarget();
    }

    protected final synchronized int getState() {
        SQLiteDatabase sqLiteDatabase = DensityUtils.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("white_list_metadata", new String[]{"version", "sync_time"}, "app_id=?",
                new String[]{this.appId}, null, null, null);

        // With no stored row for this app, the in-memory version and sync time are kept.
        if (cursor.moveToNext()) {
            this.version = cursor.getInt(0);
            this.syncTime = cursor.getLong(1);
        }

        cursor.close();

        long currentTimeMillis = System.currentTimeMillis();

        // Update if not updated for 12 hours.
        if (this.syncTime + 43200000L < currentTimeMillis) {

            // Limit call frequency.
            if (currentTimeMillis - this.lastSync > 5000L) {
                this.lastSync = System.currentTimeMillis();

                HashMap params = new HashMap(1);
                if (this.version >= 0) {
                    params.put("version", String.valueOf(this.version));
                }

                // The flag, status and list are shared with the callback; status starts at -1, so
                // a reply that never comes is treated as a failure.
                final AtomicBoolean requestCompleted = new AtomicBoolean(false);
                final int[] status = new int[] { -1 };
                final ItemList[] list = new ItemList[] { null };

                this.client.getWithParams("/whitelist/check", params, new RequestTask.Callback(TaskCallback.ExecType.Current) {
                    protected final void onSuccess(Object result) {
                        // Locks the same monitor getState holds; getState's wait releases it, so
                        // this block can run and wake it.
                        synchronized(WhiteList.this) {
                            try {
                                ApiResponse response = new ApiResponse<>((String) result, new ObjectParser());
                                
                                status[0] = response.getStatus();
                                list[0] = (ItemList) response.getData();
                            } catch (Exception e) {
                                e.printStackTrace();

                                WhiteList.this.reportFailure();
                            }

                            requestCompleted.set(true);
                            WhiteList.this.notifyAll();
                        }
                    }

                    protected final void onFailure(int errorCode, String errorInfo) {
                        synchronized(WhiteList.this) {
                            WhiteList.this.reportFailure();
                            requestCompleted.set(true);
                            WhiteList.this.notifyAll();
                        }
                    }
                });

                synchronized(this) {
                    // The flag covers a reply that arrives before the wait starts, which would
                    // otherwise leave this thread waiting for the full 15 seconds.
                    if (!requestCompleted.get()) {
                        try {
                            // After 15 seconds without a reply the method goes on; status is still
                            // -1, so nothing is applied and sync_time is unchanged, and the next
                            // call after 5 seconds tries again.
                            this.wait(15000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                ItemList itemList;
                if (status[0] == 0 && (itemList = list[0]) != null) {
                    ArrayList list2;
                    int previousVersion = this.version;

                    sqLiteDatabase.beginTransaction();

                    try {
                        int newVersion = itemList.getVersion();

                        // Items are applied only for a higher version with a non-empty list; for
                        // example, a stored version 3 and a reply of version 5 with two items
                        // applies both, and a reply of version 3 applies nothing.
                        if (newVersion > this.version && (list2 = itemList.getItems()) != null && list2.size() > 0) {
                            if (itemList.isReset()) {
                                // A reset reply first removes all of this app's words, so the
                                // items below become the whole list.
                                sqLiteDatabase.delete("white_list", "app_id=?", new String[]{this.appId});
                            }

                            for (int i = 0; i < list2.size(); ++i) {
                                GifItem gifItem = (GifItem) list2.get(i);

                                String word = gifItem.getText();
                                int type = gifItem.getType();

                                if (type == 0) {
                                    ContentValues contentValues = new ContentValues(3);
                                    contentValues.put("app_id", this.appId);
                                    contentValues.put("word", word);
                                    // insert_order records the item's position in the reply.
                                    contentValues.put("insert_order", i);
                                    sqLiteDatabase.insert("white_list", null, contentValues);
                                } else if (type == 1) {
                                    sqLiteDatabase.delete("white_list", "app_id=? AND word=?",
                                            new String[]{this.appId, word});
                                }
                            }

                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("current_version", newVersion);
                                this.client.trackEvent("whitelistUpdateSuccess", obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            this.version = newVersion;
                            synchronized (this) {
                                this.notifyAll();
                            }
                        }

                        // Metadata is written even when no items were applied, so any successful
                        // reply refreshes sync_time and postpones the next sync by 12 hours.
                        long syncedAt = System.currentTimeMillis();
                        ContentValues metadata = new ContentValues(3);
                        metadata.put("app_id", this.appId);
                        // max keeps the stored version from going below the one held in memory.
                        metadata.put("version", Math.max(newVersion, this.version));
                        metadata.put("sync_time", syncedAt);
                        sqLiteDatabase.replace("white_list_metadata", null, metadata);

                        sqLiteDatabase.setTransactionSuccessful();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        // The in-memory version is restored, and without setTransactionSuccessful
                        // the endTransaction in finally rolls back every insert, delete and the
                        // metadata write.
                        this.version = previousVersion;
                        reportFailure();
                    } finally {
                        sqLiteDatabase.endTransaction();
                    }
                }
            }
        }

        return 0;
    }

    protected final String getErrorMessage(int errorCode) {
        return null;
    }

    protected final void handleResult(int errorCode, Message request) {
        WhiteList.CheckRequest checkRequest = (WhiteList.CheckRequest) request.obj;

        try {
            SQLiteDatabase sqLiteDatabase = DensityUtils.getDatabase();
            Cursor cursor = sqLiteDatabase.query("white_list", new String[]{"word"}, "app_id=? AND word=?",
                    new String[]{this.appId, checkRequest.word}, null, null, null);
            // Any matching row counts as listed; a query failure below answers false.
            boolean checked = cursor.getCount() > 0;

            cursor.close();
            checkRequest.callback.onResult(checked);
        } catch (Exception e) {
            e.printStackTrace();
            checkRequest.callback.onResult(false);
        }

    }
}
