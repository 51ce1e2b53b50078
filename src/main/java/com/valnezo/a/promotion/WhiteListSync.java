/*
 * Keeps a per-app word white list in SQLite in step with the server and answers whether a word is
 * in it. Under this object's lock, currentId loads the stored version and sync time. When a check
 * is due, it sends the version to /whitelist/check, waits up to 15 seconds for the reply, then
 * applies the added and removed words and the new metadata in one transaction. checkWord queues
 * message 101, and handleResult looks up the word for that app and calls back with the answer.
 * Failures are logged as whitelistUpdateFail events through the UserClient.
 */
package com.valnezo.a.promotion;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.valnezo.sdk2.AppContext;
import com.valnezo.sdk2.promotion.model.api.PromotionConfig;
import com.valnezo.search.model.ItemListResponse;
import com.valnezo.search.model.ListItem;
import com.valnezo.a.net.HandlerClient;
import com.valnezo.a.net.HttpRequest;
import com.valnezo.store.api.ParsedResponse;
import com.valnezo.sdk.promotion.parser.whitelist.WhiteListParser;
import com.valnezo.task.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class WhiteListSync extends HandlerClient {
    private final String appId;
    private final UserClient client;
    /**
     * -1 means no stored version, so the first check sends none; reloaded from the database at
     * each currentId.
     */
    private int version;
    private long syncTime;
    /**
     * Time of the last check attempt, kept only in memory; it spaces attempts more than 5 seconds
     * apart.
     */
    private long lastCheckTime;

    private class WhiteListMessage {
        private final WordCheckCallback callback;
        private final String word;

        WhiteListMessage(String word, WordCheckCallback callback) {
            this.word = word;
            this.callback = callback;
        }
    }

    public WhiteListSync(UserClient client, String appId) {
        this.version = -1;
        this.syncTime = 0;
        this.lastCheckTime = 0;
        this.client = client;
        this.appId = appId;
    }

    private synchronized void reportFailure() {
        Map<String, Object> args = new HashMap(1);
        args.put("last_version", Integer.valueOf(this.version));
        this.client.logEventMap("whitelistUpdateFail", "count", args);
    }

    public void checkWord(String word, WordCheckCallback callback) {
        this.handler.obtainMessage(101, new WhiteListMessage(word, callback)).sendToTarget();
    }

    private void deleteWhiteList(SQLiteDatabase db) {
        db.delete("white_list", "app_id=?", new String[]{this.appId});
    }

    /**
     * order is the item's position in the server list for this update, starting at 0.
     */
    private void insertWord(String word, int order, SQLiteDatabase db) {
        ContentValues values = new ContentValues(3);
        values.put("app_id", this.appId);
        values.put("word", word);
        values.put("insert_order", Integer.valueOf(order));
        db.insert("white_list", null, values);
    }

    private void deleteWord(String word, SQLiteDatabase db) {
        db.delete("white_list", "app_id=? AND word=?", new String[]{this.appId, word});
    }

    private void loadMetadata(SQLiteDatabase db) {
        Cursor cursor = db.query("white_list_metadata", new String[] { "version", "sync_time" }, "app_id=?", new String[] { this.appId }, null, null, null);
        // With no metadata row the fields keep their values, so a fresh instance keeps version -1
        // and sync time 0 and syncs at once.
        if (cursor.moveToNext()) {
            this.version = cursor.getInt(0);
            this.syncTime = cursor.getLong(1);
        }
        cursor.close();
    }

    private void saveMetadata(int version, long lastCheckTime, SQLiteDatabase db) {
        ContentValues values = new ContentValues(3);
        values.put("app_id", this.appId);
        values.put("version", Integer.valueOf(version));
        values.put("sync_time", Long.valueOf(lastCheckTime));
        db.replace("white_list_metadata", null, values);
    }

    @Override
    protected synchronized int currentId() {
        SQLiteDatabase db = AppContext.getWritableDatabase();
        loadMetadata(db);
        PromotionConfig config = PromotionClient.getConfig();
        // The default interval is 43200000 ms, or 12 hours, used when no promotion config is
        // loaded. Example: after a sync at time T, the next check is due after T plus 12 hours.
        long checkPeriod = 43200000;
        if (config != null) {
            checkPeriod = config.whiteListCheckInterval;
        }
        long nextSyncTime = this.syncTime + checkPeriod;
        long now = System.currentTimeMillis();
        // Both conditions must hold: the interval has passed and the last attempt is more than 5
        // seconds old. Otherwise nothing is requested and 0 is returned.
        if (nextSyncTime < now && now - this.lastCheckTime > 5000) {
            this.lastCheckTime = System.currentTimeMillis();
            Map<String, String> args = new HashMap(1);
            if (this.version >= 0) {
                args.put("version", String.valueOf(this.version));
            }
            // These holders let the callback hand its results back to this thread; status stays -1
            // if no reply parses, which skips the update.
            final AtomicBoolean finished = new AtomicBoolean(false);
            final int[] status = new int[] { -1 };
            final ItemListResponse[] response = new ItemListResponse[1];
            this.client.get("/whitelist/check", args, new HttpRequest.ResponseCallback<String>(AsyncCallback.ExecType.Current) {
                protected void handleResponse(String data) {
                    // Taking this monitor means the notify cannot slip in between the finished
                    // check and the wait below.
                    synchronized (WhiteListSync.this) {
                        try {
                            ParsedResponse<ItemListResponse> resp = new ParsedResponse(data, new WhiteListParser());
                            status[0] = resp.statusCode;
                            response[0] = (ItemListResponse) resp.data;
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportFailure();
                        }
                        finished.set(true);
                        WhiteListSync.this.notifyAll();
                    }
                }

                @Override
                protected void onFailure(int status, String message) {
                    synchronized (WhiteListSync.this) {
                        reportFailure();
                        finished.set(true);
                        WhiteListSync.this.notifyAll();
                    }
                }

                @Override
                protected void onSuccess(String o) {
                    handleResponse(o);
                }
            });
            // wait for the check request to complete, at most 15 seconds
            synchronized (this) {
                // The flag covers a reply that arrived before this point, which would otherwise
                // leave the thread waiting the full timeout; wait releases the lock that currentId
                // holds so the callback can enter.
                if (!finished.get()) {
                    try {
                        wait(15000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // After a timeout, status is still -1, so nothing is applied and the sync time is not
            // advanced; a later call can retry.
            if (status[0] == 0) {
                ItemListResponse itemListResponse = (ItemListResponse) response[0];
                if (itemListResponse != null) {
                    int previousVersion = this.version;
                    db.beginTransaction();
                    try {
                        int updateVersion = itemListResponse.getVersion();
                        // Example: with version 3 held, an update to 5 with items "add x" and
                        // "remove y" inserts x at order 0, deletes y and sets the version to 5; an
                        // update of 3 changes no words.
                        if (updateVersion > this.version) {
                            ArrayList<ListItem> items = itemListResponse.getList();
                            if (items != null && items.size() > 0) {
                                // A reset list replaces the app's words rather than patching them.
                                if (itemListResponse.isReset()) {
                                    deleteWhiteList(db);
                                }
                                int i = 0;
                                while (i < items.size()) {
                                    ListItem item = (ListItem) items.get(i);
                                    String word = item.getText();
                                    int action = item.getType();
                                    // Types other than 0 and 1 are skipped.
                                    if (action == 0) {
                                        insertWord(word, i, db);
                                    } else if (action == 1) {
                                        deleteWord(word, db);
                                    }
                                    i++;
                                }
                                try {
                                    Map<String, Object> map = new HashMap();

                                    map.put("current_version", Integer.valueOf(updateVersion));

                                    this.client.logEventMap("whitelistUpdateSuccess", "count", map);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                this.version = updateVersion;
                                synchronized (this) {
                                    notifyAll();
                                }
                            }
                        }
                        // This runs even when there are no new words, so the sync time moves
                        // forward and the next check waits a full interval. With an empty item
                        // list the stored version still becomes updateVersion, and the next
                        // loadMetadata picks it up.
                        saveMetadata(Math.max(updateVersion, this.version), System.currentTimeMillis(), db);
                        db.setTransactionSuccessful();
                    } catch (Exception e22) {
                        e22.printStackTrace();
                        // endTransaction without setTransactionSuccessful rolls the words back, so
                        // the in-memory version is restored to match.
                        this.version = previousVersion;
                        reportFailure();
                    } finally {
                        db.endTransaction();
                    }
                }
            }
            // Returns 0 whether or not the sync succeeded; failures show only as logged events.
            return 0;
        }
        return 0;
    }

    @Override
    protected String errorMessage(int status) {
        return null;
    }

    @Override
    protected void handleResult(int status, Message task) {
        // Each message is cast to the WhiteListMessage built by checkWord; a query error answers
        // false.
        WhiteListMessage m = (WhiteListMessage) task.obj;
        try {
            Cursor cursor = AppContext.getReadableDatabase().query("white_list", new String[]{"word"}, "app_id=? AND word=?", new String[]{this.appId, m.word}, null, null, null);
            boolean contains = cursor.getCount() > 0;
            cursor.close();
            m.callback.onResult(contains);
        } catch (Exception e) {
            e.printStackTrace();
            m.callback.onResult(false);
        }
    }
}
