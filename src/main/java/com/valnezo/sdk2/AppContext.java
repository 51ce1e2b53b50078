/*
 * Holds process-wide state that init sets once: the application context and a helper for the
 * database file valnezo_sdk2.db at version 1. Each instance separately carries one UserClient.
 * Call init before get or the database getters.
 */
package com.valnezo.sdk2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valnezo.a.promotion.UserClient;
import com.valnezo.account.database.DatabaseHelper;

/**
 * What the SDK's tasks run with: the application context and database, set once by init, and the
 * signed client of one app.
 */
public class AppContext {

    private static Context context;
    private static Database database;

    private final UserClient httpClient;

    public AppContext(UserClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Only the first call takes effect, and later calls with another context are ignored. The
     * application context is used, falling back to cxt itself when it is null.
     */
    public static synchronized void init(Context cxt) {
        if (context == null) {
            context = cxt.getApplicationContext() != null ? cxt.getApplicationContext() : cxt;
            database = new Database(context);
        }
    }

    public static Context get() {
        return context;
    }

    /**
     * Before init, database is null, so this throws NullPointerException.
     */
    public static SQLiteDatabase getWritableDatabase() {
        return database.getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return database.getWritableDatabase();
    }

    public UserClient getHttpClient() {
        return httpClient;
    }

    /**
     * Extends the storage helper, but the tables come from the account package's DatabaseHelper.
     * Both callbacks call createTables inside the base class's version transaction.
     */
    private static class Database extends com.valnezo.storage.DatabaseHelper {

        Database(Context context) {
            super(context, "valnezo_sdk2.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DatabaseHelper.createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DatabaseHelper.createTables(db);
        }
    }
}
