package com.ixdetec.baseframe.db;

import java.util.Date;
import java.util.LinkedList;

/**
 * A statement and the values bound to its placeholders, in order.
 */
public class SqlInfo {

    private String sql;
    private LinkedList<Object> bindArgs;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * Dates are bound as their time in milliseconds.
     */
    public Object[] getBindArgsAsArray() {
        if (bindArgs == null) {
            return null;
        }
        Object[] args = bindArgs.toArray();
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Date) {
                args[i] = ((Date) args[i]).getTime();
            }
        }
        return args;
    }

    public void addValue(Object value) {
        if (bindArgs == null) {
            bindArgs = new LinkedList<Object>();
        }
        bindArgs.add(value);
    }
}
