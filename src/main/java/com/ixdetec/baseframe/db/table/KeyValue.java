/*
 * Pairs a key string with any value, both fixed at construction and only readable afterwards.
 */
package com.ixdetec.baseframe.db.table;

public class KeyValue {

    private String key;
    private Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
