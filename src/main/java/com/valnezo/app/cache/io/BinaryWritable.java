package com.valnezo.app.cache.io;

import java.io.OutputStream;

/**
 * A value that writes its own bytes into a cache file.
 */
public interface BinaryWritable {
    void write(OutputStream out);
}
