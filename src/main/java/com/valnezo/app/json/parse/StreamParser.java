package com.valnezo.app.json.parse;

import java.io.InputStream;

/**
 * Reads a value back from length bytes of a cache file.
 */
public interface StreamParser<V> {
    V parse(InputStream inputStream, long length);
}
