/*
 * Adds columns to the SQLite table mapped to a class, but only those it does not already find.
 * addColumn builds an ALTER TABLE statement and runs it only when columnExists reports the column
 * missing. columnExists first creates the table if needed, then reads the table's stored CREATE
 * statement from sqlite_master and searches it. tableExists caches a positive answer on the
 * class's TableInfo, so later checks skip the query.
 */
package com.ixdetec.bqmmsdk.event.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdetec.baseframe.db.SqlBuilder;
import com.ixdetec.baseframe.db.table.TableInfo;
import com.ixdetec.baseframe.db.table.TableUtils;
import com.valnezo.sdk.DensityUtils;

public class TableUpgrader {

  /**
   * Columns are handled in array order, and each one is checked on its own.
   */
  public static void addColumns(SQLiteDatabase db, Class<?> clazz, String[] columns) {
    for (String column : columns) {
      addColumn(db, clazz, column);
    }
  }

  /**
   * The column string goes into the statement verbatim after ADD COLUMN, and the same string is
   * passed to the existence check.
   */
  public static void addColumn(SQLiteDatabase db, Class<?> clazz, String column) {
    String sql = "ALTER TABLE "
        + TableUtils.getTableName(clazz)
        + " ADD COLUMN "
        + column;
    // Skipping a column that is already present avoids SQLite's duplicate-column error.
    if (!columnExists(db, column, clazz)) {
      db.execSQL(sql);
    }
  }

  /**
   * 判断表中某字段是否存在
   *
   * @param column 字段名称
   * @return 是否存在
   */
  private static boolean columnExists(SQLiteDatabase db, String column, Class<?> clazz) {
    // Creating the table first means a new table's CREATE statement is already in sqlite_master
    // when it is read below.
    createTableIfAbsent(clazz, db);
    String sql = null;
    String tableName = TableUtils.getTableName(clazz);
    Cursor cursor = db.rawQuery(String.format("select sql from sqlite_master where type = 'table' and name = '%s'", tableName), null);

    try {
      if (cursor != null && cursor.moveToFirst()) {
        sql = cursor.getString(cursor.getColumnIndex("sql"));
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // Existence is a search of the table's stored CREATE statement; no statement means false.
    return DensityUtils.definesColumn(sql, column);
  }

  private static void createTableIfAbsent(Class<?> clzz, SQLiteDatabase db) {
    if (!tableExists(TableInfo.get(clzz), db)) {
      db.execSQL(SqlBuilder.getCreateTableSql(clzz));
    }
  }

  private static boolean tableExists(TableInfo table, SQLiteDatabase db) {
    // Once a table has been seen, the flag short-circuits every later call without a query.
    if (table.isChecked()) {
      return true;
    }
    Cursor cursor = null;
    try {
      cursor = db.rawQuery("SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='" + table.getTableName() + "' ", null);
      if (cursor != null && cursor.moveToNext()) {
        int count = cursor.getInt(0);
        if (count > 0) {
          // The flag is set only on a positive count, so a missing table is queried again on every
          // call.
          table.setChecked(true);
          return true;
        } else {
          return false;
        }
      }
    } catch (Exception e) {
      // A failed query is printed and falls through to false, which makes createTableIfAbsent run
      // CREATE.
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return false;
  }
}
