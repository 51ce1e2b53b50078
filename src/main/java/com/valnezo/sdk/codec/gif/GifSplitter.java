/*
 * Splits an animated GIF read from a stream into one standalone GIF file per image in an output
 * directory, and collects per-frame metadata into a FrameSequence. readHeader must run first: it
 * parses the logical screen descriptor and any global color table, prepares the directory and sets
 * isGif, which split requires. split then reads blocks in stream order, holding a Graphic Control
 * Extension in frameControl until the next image block uses it, and copies each image out through
 * GifUtil.writeFrame. Offsets, backgrounds, delays and disposals are gathered in lists indexed
 * like frameFiles.
 */
package com.valnezo.sdk.codec.gif;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.cache.FrameSequence;
import com.ixdetec.baseframe.storage.DeviceInfo;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.LoopExtension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Class for breaking a GIF into frames. 把gif 帧分解成分解图片,保存到设备上。
 */
public final class GifSplitter {
    private final byte[] buffer = new byte[2];//临时缓存
    private final InputStream input;
    private final File outputDir;//输出目录

    private DrawableFactory screen;//接收动图描述信息
    /**
     * Stays null when the screen's 0x80 flag is clear; image blocks without a local table then
     * pass null to writeFrame.
     */
    private ColorTable colorTable;//全局颜色索引表
    /**
     * Pending graphic control for the next image block, or null when none applies.
     */
    private FrameControl frameControl;//帧控制信息
    private boolean isGif;

    //各个分解帧的文件
    private final ArrayList<File> frameFiles = new ArrayList<File>();

    //不同帧间延迟
    private final ArrayList<Integer> frameDelays = new ArrayList<Integer>();
    private final ArrayList<FrameControl.DisposalMethod> disposals =
            new ArrayList<FrameControl.DisposalMethod>();

    /**
     * Constructor.
     *
     * @param input     Gif的输入流
     * @param outputDir 每个分解帧的保存目录
     */
    public GifSplitter(InputStream input, File outputDir) {
        this.input = input;
        this.outputDir = outputDir;
    }

    /**
     * Checks the validity of the GIF file, and reads the header.
     * 读取gif header，先读取6个字节，判断是否出GIf，确定是，那再读取7个字节，可以解析出GIF的大小，
     *
     * @return <code>true</code> if the GIF is valid, <code>false</code>
     * otherwise.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public final boolean readHeader() throws IOException {
        isGif = GifUtil.isGifHeader(input, buffer);
        if (isGif) {
            DrawableFactory logicalScreen = new DrawableFactory();
            logicalScreen.width = DensityUtils.readShort(input, buffer);
            logicalScreen.height = DensityUtils.readShort(input, buffer);
            logicalScreen.count = DensityUtils.readByte(input, buffer);
            if (logicalScreen.count >= 0) {
                // Bit 0x80 flags a global color table and the low 3 bits give its size exponent,
                // e.g. 0xF7 yields selected = true and index 7, a 256-entry table.
                logicalScreen.selected = (logicalScreen.count & 0x80) != 0;
                logicalScreen.index = logicalScreen.count & 7;
                logicalScreen.x = DensityUtils.readByte(input, buffer);
                logicalScreen.y = DensityUtils.readByte(input, buffer);
                // The screen is kept only when isValid() accepts it; otherwise the stream is not a
                // GIF.
                screen = logicalScreen.isValid() ? logicalScreen : null;
            } else {
                // A negative value from readByte leaves no screen, which turns isGif off below.
                screen = null;
            }
            if (screen != null) {
                if (screen.selected) {
                    // The global table directly follows the screen descriptor, so it must be read
                    // here before split looks for blocks.
                    colorTable = new ColorTable(screen.index, input, buffer);
                }
            } else {
                isGif = false; // invalid
            }
        }

        if (isGif) {
            // An existing non-directory at outputDir is deleted and recreated; if mkdirs fails,
            // readHeader returns false even for a valid GIF.
            if (outputDir.exists()) {
                if (!outputDir.isDirectory()) {
                    DensityUtils.deleteRecursively(outputDir);

                    isGif = outputDir.mkdirs();
                }
            } else {
                isGif = outputDir.mkdirs();
            }
        }
        return isGif;
    }

    /**
     * Splits the GIF into frames, and writes them to
     * disk.获取GIF图片的每一帧，保存到磁盘上
     *
     * @return 分解出的帧序列信息
     * @throws java.io.IOException if an I/O error occurs.
     * @throws IllegalStateException When calling this method and
     *                               {@link #readHeader()} has not been
     *                               called.
     */
    public final FrameSequence split() throws IOException {
        if (!isGif) {
            throw new IllegalStateException("This is not a gif, I'm not able to break it.");
        }

        int frameIndex = 0;
        int loopCount = 0;
        boolean end = false;
        ArrayList<Integer> backgrounds = new ArrayList<Integer>();
        ArrayList<int[]> texCoords = new ArrayList<int[]>();
        while (!end) {//循环读取选项块
            // 44 introduces an image descriptor, 33 an extension and 59 the trailer; any other
            // byte matches no case and the loop reads on.
            int block = DensityUtils.readByte(input, buffer);
            switch (block) {
                case 44://图像描述块标识
                    DeviceInfo descriptor = new DeviceInfo();//获取图片块描述
                    // The four shorts are left, top, width and height in GIF order: mode and limit
                    // become the frame offset, total and index its size.
                    descriptor.mode = DensityUtils.readShort(input, buffer);
                    descriptor.limit = DensityUtils.readShort(input, buffer);
                    descriptor.total = DensityUtils.readShort(input, buffer);
                    descriptor.index = DensityUtils.readShort(input, buffer);
                    // Bit 0x80 means a local color table follows, 0x40 interlacing, and the low 3
                    // bits the local table size exponent.
                    int flags = DensityUtils.readByte(input, buffer);
                    descriptor.enabled = (flags & 0x80) != 0;
                    descriptor.visible = (flags & 0x40) != 0;
                    descriptor.count = flags & 7;
                    //没有透明色时，背景取全局颜色表中的背景色
                    int background = frameControl != null && frameControl.transparentIndex < 0
                            && colorTable != null ?
                            colorTable.getColor(screen.x)
                            : 0;
                    // A local table must be read here, before writeFrame, because its bytes
                    // precede the image data in the stream.
                    ColorTable table = descriptor.enabled ?
                            new ColorTable(descriptor.count, input, buffer) : colorTable;//有局部颜色表时读取，否则使用全局颜色表

                    int[] tex = new int[2];
                    tex[0] = descriptor.mode;
                    tex[1] = descriptor.limit;
                    texCoords.add(tex);
                    // The background is the global color at the screen's background index only
                    // when a pending control has no transparent color and a global table exists;
                    // otherwise it is 0.
                    backgrounds.add(background);
                    File frameFile = new File(outputDir, frameIndex++ + ".gif");

                    // writeFrame reads the image's LZW sub-blocks from input, leaving the stream
                    // at the next block introducer.
                    GifUtil.writeFrame
                            (frameFile, screen, table, descriptor,
                                    frameControl, input, buffer);//把当前帧写入新文件

                    frameFiles.add(frameFile);//frameFiles保存这些新创建文件的路径

                    frameDelays.add(frameControl != null ? frameControl.delay : 0);
                    disposals.add(frameControl != null ? frameControl.disposal
                            : FrameControl.DisposalMethod.NOT_SPECIFIED);//记录各帧的处理方式
                    // block is 44 here, so the pending control is always cleared after an image
                    // and applies to that image only.
                    resetFrameControl(block);//如果block在0-127范围内才会重置循环控制信息
                    break;
                case 59:
                    end = true;
                    break;
                case 33://扩展块标识
                    int label = DensityUtils.readByte(input, buffer);
                    switch (label) {
                        case 249:
                            DensityUtils.readByte(input, buffer); // Block size.

                            FrameControl control = new FrameControl();//创建一个循环控制对象
                            // Example: packed 0x09 gives disposal (0x09 & 0x1c) >> 2 = 2,
                            // RESTORE_TO_BACKGROUND_COLOR, and with bit 0 set the following byte
                            // becomes transparentIndex; without it transparentIndex is -1.
                            int packed = DensityUtils.readByte(input, buffer);//获取画面处理方案字节

                            //这部分决定了是什么样的画面处理方案
                            control.disposal = FrameControl.DisposalMethod.fromCode((packed & 0x1c) >> 2);
                            control.hasTransparency = (packed & 2) != 0;
                            control.delay = DensityUtils.readShort(input, buffer);

                            int transparent = DensityUtils.readByte(input, buffer);
                            control.transparentIndex = (packed & 1) != 0 ? transparent : -1;

                            DensityUtils.readByte(input, buffer); // Block Terminator.

                            frameControl = control;
                            break;
                        case 255://应用程序扩展，存放循环控制信息
                            // isNetscapeExtension always consumes the size byte and 11 identifier
                            // bytes, so either branch continues from the sub-blocks after them.
                            if (GifUtil.isNetscapeExtension(input, buffer)) {
                                LoopExtension loopExtension = new LoopExtension(input, buffer);//获得循环控制信息
                                loopCount = loopExtension.getLoopCount();
                            } else {
                                GifUtil.skipSubBlocks(input, buffer);
                            }
                            break;
                        default:
                            GifUtil.skipSubBlocks(input, buffer);
                    }
                    // Labels 249 and 255 exceed 127, so a control read just above survives until
                    // the next image; only labels 0 to 127 clear it.
                    resetFrameControl(label);
                    break;
            }
        }
        File[] frames = frameFiles.toArray(new File[frameFiles.size()]);
        int[][] textureCoords = new int[frameFiles.size()][];
        int[] backgroundArray = new int[textureCoords.length];
        int[] frameDelays = new int[textureCoords.length];
        for (int i = 0; i < frameDelays.length; i++) {
            textureCoords[i] = texCoords.get(i);
            backgroundArray[i] = backgrounds.get(i);
            // A stored delay of 5 becomes 50 ms.
            frameDelays[i] = this.frameDelays.get(i) * 10;//由 1/100 秒换算为毫秒
        }
        FrameControl.DisposalMethod[] disposalMethods = new FrameControl.DisposalMethod[
                disposals.size()];
        disposals.toArray(disposalMethods);

        // screen is non-null here because isGif stays true only when readHeader kept a screen.
        return new FrameSequence(screen.width, screen.height, loopCount,
                frames, textureCoords, backgroundArray, frameDelays, disposalMethods);
    }

    //如果block在0-127范围内才会重置循环控制信息
    private void resetFrameControl(int block) {
        if (block >= 0 && block <= 127) {
            frameControl = null;
        }
    }
}
