/*
 * Wraps one value set at construction that can never be reassigned.
 */
package com.valnezo.holder;

/**
 * 不可变的引用类型
 */
public class Holder<T> {

    private final T value;

    public Holder(T value) {
        this.value = value;
    }

    public final T getValue() {
        return value;
    }
}
