/*
 * Creates the SDK's SQLite schema: a per-app word table, indexed on app id and word for lookups,
 * and a metadata table keyed by app id that holds its version and sync time.
 */
package com.valnezo.account.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The SDK database: the keyword whitelist and its sync state per app.
 */
public final class DatabaseHelper extends com.valnezo.database.DatabaseHelper {

	static final String NAME = "valnezo_sdk.db";

	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		// Passes the file name and schema version 1 to the base helper; createTables uses IF NOT
		// EXISTS, so it can run again on an existing database.
		super(context, NAME, factory, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	public static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS white_list (app_id TEXT NOT NULL, word TEXT NOT NULL, insert_order INTEGER)");
		db.execSQL("CREATE INDEX IF NOT EXISTS white_list_app_word ON white_list (app_id, word)");
		db.execSQL("CREATE TABLE IF NOT EXISTS white_list_metadata (app_id TEXT PRIMARY KEY, version INTEGER, sync_time INTEGER)");
	}
}
