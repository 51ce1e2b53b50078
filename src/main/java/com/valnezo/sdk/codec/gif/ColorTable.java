/*
 * Reads a GIF color table of 2^(bits+1) RGB byte triples from the stream into opaque ARGB ints,
 * then answers lookups by index; an index out of range or equal to transparentIndex yields 0.
 */
package com.valnezo.sdk.codec.gif;

import com.valnezo.sdk.DensityUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * @details 颜色表，此类负责读取动图中的颜色列表
 */
public final class ColorTable {
    private final int[] colors;
    private final int bits;
    private int transparentIndex = -1;

    ColorTable(int bits, InputStream inputStream,
            byte[] tempBuffer) throws IOException {
        this.bits = bits;//颜色表索引位数-1.
        // For bits = 2 this is 2^3 = 8 entries, so 24 bytes are read.
        int numColors = (int) Math.pow(2, bits + 1);//颜色索引数
        colors = new int[numColors];

        for (int i = 0; i < numColors; i++) {//读取每个索引项
            int r = DensityUtils.readByte(inputStream, tempBuffer);
            int g = DensityUtils.readByte(inputStream, tempBuffer);
            int b = DensityUtils.readByte(inputStream, tempBuffer);

            // Alpha is forced to 0xFF, e.g. r=0x12, g=0x34, b=0x56 gives 0xFF123456.
            colors[i] = (0xFF << 24) | (r << 16) | (g << 8) | b;//自右到左，依次为 蓝色 绿色 红色，透明度
        }
    }

    public final int getColor(int index) {
        if (index == transparentIndex || index < 0 || index >= colors.length) {
            return 0;
        }

        return colors[index];
    }

    public final int getBits() {
        return bits;
    }

    public final int[] getColors() {
        return colors;
    }
}
