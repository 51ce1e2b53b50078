package com.ixdetec.baseframe.db.table;

/**
 * A column holding the id of another entity.
 */
public class ManyToOne extends Property {

    private Class<?> foreignClass;

    public Class<?> getForeignClass() {
        return foreignClass;
    }

    public void setForeignClass(Class<?> foreignClass) {
        this.foreignClass = foreignClass;
    }
}
