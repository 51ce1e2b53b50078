/*
 * Opens and caches one SQLite database, creating its directory and file as needed. When the stored
 * schema version differs from the one given at construction, it runs the subclass's onCreate or
 * onUpgrade inside a transaction. getWritableDatabase and close synchronize on the same instance,
 * and an initializing flag rejects reentrant opens or closes while those callbacks run.
 */
package com.valnezo.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

public abstract class DatabaseHelper {

    private static final String tag = DatabaseHelper.class.getSimpleName();

    private final File file;
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;

    private SQLiteDatabase database;
    private boolean initializing;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);

        // A null name means an in-memory database, so no file path is resolved.
        this.file = name == null ? null : context.getDatabasePath(name);
        this.name = name;
        this.factory = factory;
        this.version = version;
    }

    /**
     * Limits read and write permission to the owning user.
     */
    private static void makeAccessible(File file) {
        file.setReadable(true, true);
        file.setWritable(true, true);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            return openDatabase();
        }
    }

    public synchronized void close() {
        if (initializing)
            throw new IllegalStateException("Closed during initialization");

        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

    private SQLiteDatabase openDatabase() {
        // An open writable handle is reused. A closed handle is dropped, and a read-only one is
        // closed so that a writable one is opened in its place.
        if (database != null) {
            if (!database.isOpen()) {
                database = null;
            } else if (!database.isReadOnly()) {
                return database;
            } else {
                database.close();
                database = null;
            }
        }

        if (initializing)
            throw new IllegalStateException("getDatabase called recursively");

        SQLiteDatabase db = null;
        try {
            initializing = true;

            if (name == null) {
                db = SQLiteDatabase.create(null);
            } else {
                final File parent = file.getParentFile();
                // Opening fails early if the parent directory neither exists nor can be created.
                if (!(parent.isDirectory() || parent.mkdirs())) {
                    throw new SQLiteException("Can't access database.");
                }

                db = SQLiteDatabase.openDatabase(file.getPath(), factory, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                makeAccessible(file);
            }

            int version = db.getVersion();
            if (version != this.version) {
                if (db.isReadOnly())
                    throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to " + this.version + ": " + name);

                db.beginTransaction();
                try {
                    // Version 0 marks a new file, so onCreate builds the schema. A stored version
                    // of 2 with a helper version of 3 calls onUpgrade(db, 2, 3). A stored version
                    // above the helper's runs no callback, but it is still overwritten.
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        if (version < this.version)
                            onUpgrade(db, version, this.version);
                    }
                    db.setVersion(this.version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            if (db.isReadOnly()) {
                Log.w(tag, "Opened " + name + " in read-only mode");
            }

            database = db;
            return db;
        } finally {
            initializing = false;
            // If an exception left db unassigned, the half-opened handle is closed here.
            if (db != null && db != database) db.close();
        }
    }
}
