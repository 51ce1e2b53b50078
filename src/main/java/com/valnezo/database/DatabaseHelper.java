/*
 * Opens one SQLite database on demand, creating its parent directory, and caches the writable
 * handle for later calls. getDatabase and close both lock the helper, and openDatabase is reached
 * only from getDatabase, so the cached handle and the initializing flag change under one monitor.
 * A database whose stored version is 0 is built by onCreate inside a transaction before the
 * configured version is written.
 */
package com.valnezo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

/**
 * 数据库辅助类，负责处理数据库创建和更新
 *
 */
public abstract class DatabaseHelper {

  private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * 数据库名字
     */
  private final String name;

    /**
     * 游标工厂
     */
  private final SQLiteDatabase.CursorFactory cursorFactory;

    /**
     * 数据库版本
     */
  private final int version;

  private final File databaseFile;

    /**
     * 数据库
     */
  private SQLiteDatabase database;

    /**
     * 是否正在初始化
     */
  private boolean initializing;

  public DatabaseHelper(Context context, String name,
      SQLiteDatabase.CursorFactory factory, int version) {
    databaseFile = context.getDatabasePath(name);
    this.name = name;
    this.cursorFactory = factory;
    this.version = version;
  }
    /**
     * 获取当前的数据库
     */
  public final SQLiteDatabase getDatabase() {
    synchronized (this) {
      return openDatabase();
    }
  }

  public final synchronized void close() {
    // Since the lock is reentrant, only code inside onCreate on the opening thread can reach this
    // point while an open is in progress.
    if (initializing) {
      throw new IllegalStateException("Closed during initialization");
    }
    if (database != null && database.isOpen()) {
      database.close();
      database = null;
    }
  }

    /**
     * 首次初始化数据库时调用
     */
  public abstract void onCreate(SQLiteDatabase db);

    /**
     * 如果有必要，创建并/或打开一个数据库。
     */
  private SQLiteDatabase openDatabase() {
    // A cached handle is reused only if it is open and writable; otherwise it is dropped, and a
    // read-only one is closed first.
    if (database != null) {
      if (!database.isOpen()) {
        // The database was closed.
        database = null;
      } else if (!database.isReadOnly()) {
        // The database is already open for business.
        return database;
      } else {
        // The database is open, but read-only.  Close it and open one that is writable.
        database.close();
        database = null;
      }
    }

    // Stops onCreate from reopening through getDatabase, which the reentrant lock would otherwise
    // let through.
    if (initializing) {
      throw new IllegalStateException("getDatabase called recursively");
    }

    SQLiteDatabase db = null;
    try {
      initializing = true;
      if (name == null) {
        // A null name gives a temporary in-memory database with no file or directory.
        db = SQLiteDatabase.create(null);
      } else {
        File parent = databaseFile.getParentFile();
        if (parent.isDirectory() || parent.mkdirs()) {
          db = SQLiteDatabase.openDatabase(databaseFile.getPath(), cursorFactory,
              SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } else {
          throw new SQLiteException("Can't access database.");
        }
      }
      // Example: a new file reports 0 against a configured 3, so onCreate runs and 3 is written; a
      // stored 2 only has its version set to 3.
      int version = db.getVersion();
      if (version != this.version) {
        if (db.isReadOnly()) {
          throw new SQLiteException("Can't upgrade read-only database from version " +
              db.getVersion() + " to " + this.version + ": " + name);
        }

        // If onCreate throws, the rollback keeps version 0, so the next open retries creation.
        db.beginTransaction();
        try {
          if (version == 0) {
            onCreate(db);
          }

          db.setVersion(this.version);
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
      }
      if (db.isReadOnly()) {
        Log.w(TAG, "Opened " + name + " in read-only mode");
      }
      database = db;
      return db;
    } finally {
      initializing = false;
      // Closes a handle that was opened but never cached because an exception was thrown.
      if (db != null && db != database) {
        db.close();
      }
    }
  }
}
