package com.ixdetec.baseframe.db.table;

/**
 * A collection field of entities of another table.
 */
public class OneToMany extends Property {

    private Class<?> oneClass;

    public void setOneClass(Class<?> oneClass) {
        this.oneClass = oneClass;
    }
}
