package com.ixdetec.bqmmsdk.ui;

import com.valnezo.sdk.DensityUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The data of a GIF's NETSCAPE2.0 application extension, read up to its terminator: the number of
 * times the animation repeats (0 means forever).
 */
public final class LoopExtension {

    private int loopCount = 0;

    /**
     * The stream must sit right after the application identifier.
     */
    public LoopExtension(InputStream input, byte[] buffer) throws IOException {
        for (int size = DensityUtils.readByte(input, buffer); size > 0;
             size = DensityUtils.readByte(input, buffer)) {
            int id = DensityUtils.readByte(input, buffer);
            size--;
            if (id == 1 && size >= 2) {
                loopCount = DensityUtils.readShort(input, buffer);
                size -= 2;
            }
            while (size-- > 0) {
                DensityUtils.readByte(input, buffer);
            }
        }
    }

    public int getLoopCount() {
        return loopCount;
    }
}
