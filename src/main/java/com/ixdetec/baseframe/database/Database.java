/*
 * Keeps one process-wide SQLite connection and maps entity objects to rows, creating each entity's
 * table the first time any method touches that class. Write and select statements come from
 * DensityUtils and TableInfo. Reads go through findAllBySql, which builds each object with its
 * no-argument constructor and fills its fields from the row's column strings. init has to run
 * before open, because the version and the upgrade listener are read only when the singleton is
 * first created.
 */
package com.ixdetec.baseframe.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdetec.baseframe.db.SqlBuilder;
import com.ixdetec.baseframe.db.SqlInfo;
import com.ixdetec.baseframe.db.table.IdInfo;
import com.ixdetec.baseframe.db.table.Property;
import com.ixdetec.baseframe.db.table.TableInfo;
import com.valnezo.sdk.DensityUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entity store: one SQLite file, one table per entity class, created on first use.
 */
public class Database {

    public static final String DB_NAME = "bqmm_emoji.db";

    private static Database instance;
    /**
     * Read only by the constructor, so a value set after the singleton exists has no effect on the
     * open file.
     */
    private static int version = 1;
    private static UpgradeListener upgradeListener;

    private final SQLiteDatabase db;

    /**
     * Called when the file holds an older schema version than the one given to init.
     */
    public interface UpgradeListener {
        void onUpgrade(SQLiteDatabase database, int oldVersion);
    }

    private Database(Context context) {
        // onCreate is empty because tables are made per class by checkTableExist;
        // getWritableDatabase opens the file at once and runs onUpgrade with the stored version
        // when that version is lower than version.
        db = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, version) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                if (upgradeListener != null) {
                    upgradeListener.onUpgrade(database, oldVersion);
                }
            }
        }.getWritableDatabase();
    }

    /**
     * Sets the schema version and its upgrade steps, and opens the database with them.
     */
    public static synchronized Database init(Context context, int dbVersion, UpgradeListener listener) {
        version = dbVersion;
        upgradeListener = listener;
        // The version and listener are stored on every call, but the connection is opened only by
        // the first call that finds no instance.
        if (instance == null) {
            instance = new Database(context);
        }
        return instance;
    }

    public static synchronized Database open(Context context) {
        if (instance == null) {
            instance = new Database(context);
        }
        return instance;
    }

    public void save(Object entity) {
        checkTableExist(entity.getClass());
        SqlInfo sqlInfo = DensityUtils.buildInsertStatement(entity);
        // A null statement means nothing is inserted and the entity keeps its id.
        if (sqlInfo == null) {
            return;
        }
        db.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgsAsArray());
        IdInfo id = TableInfo.get(entity.getClass()).getId();
        Class<?> idType = id.getDataType();
        // Only numeric ids are filled back: after an insert that becomes row 7, last_insert_rowid
        // gives 7 and it is written into the entity's id field; ids of other types are left as
        // they were.
        if (idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class) {
            Cursor cursor = db.rawQuery("SELECT last_insert_rowid()", null);
            try {
                if (cursor.moveToFirst()) {
                    id.setValue(entity, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
    }

    public void saveAll(List<?> entities) {
        // One transaction wraps all the saves: if any save throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the whole batch back.
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(Object entity) {
        checkTableExist(entity.getClass());
        SqlInfo sqlInfo = DensityUtils.buildUpdateStatement(entity);
        if (sqlInfo != null) {
            db.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgsAsArray());
        }
    }

    public void delete(Object entity) {
        checkTableExist(entity.getClass());
        SqlInfo sqlInfo = DensityUtils.buildDeleteStatement(entity);
        db.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgsAsArray());
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        checkTableExist(clazz);
        db.execSQL(DensityUtils.buildDeleteWhere(clazz, strWhere));
    }

    /**
     * Deletes up to limit rows, the ones that a plain select would list first.
     */
    public void deleteLimit(Class<?> clazz, int limit) {
        checkTableExist(clazz);
        db.execSQL(DensityUtils.buildDeleteIdsLimit(clazz, limit));
    }

    public <T> T findById(Object idValue, Class<T> clazz) {
        checkTableExist(clazz);
        TableInfo table = TableInfo.get(clazz);
        // The id is bound as a string and compared with the id column; with no match the result is
        // null, and with several matches only the first is returned.
        List<T> list = findAllBySql(clazz, "SELECT * FROM " + table.getTableName() + " WHERE "
                + table.getId().getColumn() + "=?", new String[] { String.valueOf(idValue) });
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        checkTableExist(clazz);
        return findAllBySql(clazz, DensityUtils.buildSelectTable(clazz), null);
    }

    public <T> List<T> findAllOrderBy(Class<T> clazz, String orderBy) {
        checkTableExist(clazz);
        // orderBy is appended after ORDER BY as written, for example "id DESC".
        return findAllBySql(clazz, DensityUtils.buildSelectTable(clazz) + " ORDER BY " + orderBy, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        checkTableExist(clazz);
        return findAllBySql(clazz, DensityUtils.buildSelectWhere(clazz, strWhere), null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String[] args) {
        checkTableExist(clazz);
        return findAllBySql(clazz, DensityUtils.buildSelectWhere(clazz, strWhere), args);
    }

    public <T> List<T> findLimit(Class<T> clazz, int limit) {
        checkTableExist(clazz);
        return findAllBySql(clazz, DensityUtils.buildSelectLimit(clazz, limit), null);
    }

    public long count(Class<?> clazz) {
        checkTableExist(clazz);
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TableInfo.get(clazz).getTableName(), null);
        try {
            // An empty cursor counts as 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private <T> List<T> findAllBySql(Class<T> clazz, String sql, String[] args) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            TableInfo table = TableInfo.get(clazz);
            while (cursor.moveToNext()) {
                list.add(toEntity(cursor, clazz, table));
            }
        } finally {
            // The cursor is closed even when building an entity throws.
            cursor.close();
        }
        return list;
    }

    private static <T> T toEntity(Cursor cursor, Class<T> clazz, TableInfo table) {
        T entity;
        try {
            // The class needs a no-argument constructor of any visibility, since it is made
            // accessible; without one a RuntimeException wraps the cause.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + clazz, e);
        }
        // Each column is read as a string and handed to the matching property or to the id;
        // columns that match neither, such as a COUNT alias, are skipped.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            String value = cursor.getString(i);
            Property property = table.propertyMap.get(column);
            if (property != null) {
                property.setValue(entity, value);
            } else if (table.getId().getColumn().equals(column)) {
                table.getId().setValue(entity, value);
            }
        }
        return entity;
    }

    private void checkTableExist(Class<?> clazz) {
        TableInfo table = TableInfo.get(clazz);
        // The flag lives on the class's TableInfo, so after the first check for a class, later
        // calls return here without querying sqlite_master.
        if (table.isChecked()) {
            return;
        }
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] { table.getTableName() });
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                table.setChecked(true);
                return;
            }
        } finally {
            cursor.close();
        }
        // Runs only when sqlite_master lists no table of that name, using the CREATE statement
        // built from the class.
        db.execSQL(SqlBuilder.getCreateTableSql(clazz));
        table.setChecked(true);
    }
}
