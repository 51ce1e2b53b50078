package com.valnezo.util;

/**
 * Holds one value fixed at construction. get is protected, so only subclasses and this package
 * can read it.
 */
public class ValueHolder<T> {
    private final T value;
    
    public ValueHolder(T value) {
        this.value = value;
    }
    
    protected T get() {
        return value;
    }
}
