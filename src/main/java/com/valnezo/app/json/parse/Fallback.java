package com.valnezo.app.json.parse;

/**
 * Supplies a value when the JSON has none.
 */
public interface Fallback<T> {
    T get();
}
