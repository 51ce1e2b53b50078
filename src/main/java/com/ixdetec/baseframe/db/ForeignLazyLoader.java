package com.ixdetec.baseframe.db;

import com.ixdetec.baseframe.database.Database;

/**
 * A reference from an entity (O) to another entity (M) by id, read from the database on first
 * get.
 */
public class ForeignLazyLoader<O, M> {

    private final Class<M> foreignClass;
    private final Database database;
    private Object fieldValue;
    private M foreignEntity;
    private boolean loaded;

    public ForeignLazyLoader(Class<M> foreignClass, Object fieldValue, Database database) {
        this.foreignClass = foreignClass;
        this.fieldValue = fieldValue;
        this.database = database;
    }

    public M get() {
        if (!loaded && fieldValue != null) {
            foreignEntity = database.findById(fieldValue, foreignClass);
            loaded = true;
        }
        return foreignEntity;
    }
}
