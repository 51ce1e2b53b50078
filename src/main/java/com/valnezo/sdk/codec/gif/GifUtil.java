package com.valnezo.sdk.codec.gif;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.baseframe.storage.DeviceInfo;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Functions for processing GIF data.
 */
public class GifUtil {
    private final String path;
    private final String name;
    private final String extension;

    private static boolean expectChar(InputStream input,
            byte[] tempBuffer, char wanted) throws IOException {
        // One byte is read into tempBuffer[0]; end of stream counts as a mismatch.
        return ((input.read(tempBuffer, 0, 1) != -1)) && tempBuffer[0] == wanted;
    }

    /**
     * Checks the validity of the GIF file, and reads the header.校验gif文件
     * @param input      Input stream.
     * @param tempBuffer 2 byte buffer, used temporarily for reading data
     *                   from the input stream.
     * @return {@code true} if the GIF is valid, {@code false} otherwise.
     * @throws IOException if an I/O error occurs.
     */
    public static boolean isGifHeader(InputStream input, byte[] tempBuffer) throws IOException {
        //GIF87a and GIF89a
        boolean isGif =

                expectChar(input, tempBuffer, 'G') && expectChar(input, tempBuffer, 'I') &&
                        expectChar(input, tempBuffer, 'F')

                        && expectChar(input, tempBuffer, '8')
                        && (expectChar(input, tempBuffer, '9') || tempBuffer[0] == '7');

        isGif = isGif && expectChar(input, tempBuffer, 'a');//最后一个字节为‘a’，而前面的5个字节是GIF87或GIF89

        return isGif;
    }

    /**
     * Skips data sub blocks from the input stream.跳过子包数据
     *
     * @param input      Input stream.
     * @param tempBuffer 2 byte buffer, used temporarily for reading data
     *                   from the input stream.
     * @throws IOException if an I/O error occurs.
     */
    public static void skipSubBlocks(InputStream input, byte[] tempBuffer) throws IOException {
        // Each sub-block is a length byte followed by that many bytes, and a zero length ends the
        // chain; 3,a,b,c,0 consumes 5 bytes.
        for (int size = DensityUtils.readByte(input, tempBuffer);
             size > 0; size = DensityUtils.readByte(input, tempBuffer)) {
            while (size-- > 0) {
                DensityUtils.readByte(input, tempBuffer); // Discard.
            }
        }
    }

    /**
     * Checks for a Netscape Extension.判断是否扩展块里面有netscape2.0
     *
     * @param input      Input stream.
     * @param tempBuffer 2 byte buffer, used temporarily for reading data
     *                   from the input stream.
     * @return {@code true} if it is a Netscape Extension.
     * @throws IOException if an I/O error occurs.
     */
    public static boolean isNetscapeExtension(InputStream input,
            byte[] tempBuffer) throws IOException {
        // Every expectChar call comes before the &&, so all 11 identifier bytes are always
        // consumed even after a mismatch. The stream then sits at the sub-blocks either way.
        boolean extension = false;

        int size = DensityUtils.readByte(input, tempBuffer);
        extension = size == 11;//size=11


        extension = (expectChar(input, tempBuffer, 'N')) && extension;

        extension = (expectChar(input, tempBuffer, 'E')) && extension;

        extension = (expectChar(input, tempBuffer, 'T')) && extension;

        extension = (expectChar(input, tempBuffer, 'S')) && extension;

        extension = (expectChar(input, tempBuffer, 'C')) && extension;

        extension = (expectChar(input, tempBuffer, 'A')) && extension;

        extension = (expectChar(input, tempBuffer, 'P')) && extension;

        extension = (expectChar(input, tempBuffer, 'E')) && extension;

        extension = (expectChar(input, tempBuffer, '2')) && extension;
        extension = (expectChar(input, tempBuffer, '.')) && extension;
        extension = (expectChar(input, tempBuffer, '0')) && extension;

        return extension;
    }

    /**
     * 动图分解帧写入磁盘
     *
     * @param outputFile 要保存的帧文件
     * @param screen 动图描述信息块
     * @param colorTable 此帧的颜色索引表
     * @param descriptor 图片块描述信息
     * @param frameControl 图片块控制信息
     * @param input 输入流
     * @param tempBuffer 读取整型的临时数组
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeFrame(File outputFile, DrawableFactory screen,
            ColorTable colorTable, DeviceInfo descriptor, FrameControl frameControl,
            InputStream input, byte[] tempBuffer) throws IOException {
        // This builds a standalone single-image GIF whose logical screen is the frame's own size.
        BufferedOutputStream output = new BufferedOutputStream(new
                FileOutputStream(outputFile));//保存gif分解帧的缓存流
        try {

        output.write(new byte[]{'G', 'I', 'F', '8', '7', 'a'});
        DensityUtils.writeShort(output, (short) descriptor.total);
        DensityUtils.writeShort(output, (short) descriptor.index);

        //颜色索引表的位数，由动图的描述信息块中的压缩域控制
        output.write((screen.count & 0x78) // Color resolution and sort flag.
                | (colorTable != null ? 0x80 : 0x00) // Color Table Flag.
                | (colorTable != null ? colorTable.getBits() : 0)); // Size of Global Color Table.包含了颜色索引数的信息

        output.write(screen.x);
        output.write(screen.y);//前者为背景颜色索引，后者为像素宽高比

        if (colorTable != null) {
            int[] colors = colorTable.getColors();
            for (int color : colors) {
                // write(int) keeps only the low 8 bits, so each shift outputs one channel without
                // masking.
                output.write(color >> 16);
                output.write(color >> 8);
                output.write(color);
            }
        }

        // The graphic control block is written with delay 0 and no disposal; the caller keeps
        // those values separately.
        if (frameControl != null) {
            output.write(33);
            output.write(249);
            output.write(4);
            output.write(frameControl.transparentIndex == -1 ? 0 : 1);
            DensityUtils.writeShort(output, (short) 0);
            output.write(frameControl.transparentIndex == -1 ? 0 : frameControl.transparentIndex);
            output.write(0);
        }

        // The image sits at 0,0 with no local-table flag, because its table was already written as
        // global.
        output.write(44);
        DensityUtils.writeShort(output, (short) 0);
        DensityUtils.writeShort(output, (short) 0);
        DensityUtils.writeShort(output, (short) descriptor.total);
        DensityUtils.writeShort(output, (short) descriptor.index);
        output.write(descriptor.visible ? 0x40 : 0x00);

        // LZW data is copied byte for byte, sub-block by sub-block, up to the zero-length
        // terminator.
        int dataSize = DensityUtils.readByte(input, tempBuffer);
        //LZW 最小编码长度
        output.write(dataSize);
        int size = DensityUtils.readByte(input, tempBuffer);
        while (size > 0) {
            output.write(size);
            for (int i = 0; i < size; i++) {
                int byteRead = DensityUtils.readByte(input, tempBuffer);
                output.write(byteRead);
            }
            size = DensityUtils.readByte(input, tempBuffer);
        }

        output.write(0x00);

        output.write(59);

        } finally {
            output.close();
        }
    }

    /**
     * Constructor.
     */
    public GifUtil(String path, String name, String extension) {
        this.path = path;
        this.name = name;
        this.extension = extension;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the extension
     */
    public String getExtension() {
        return extension;
    }
}
