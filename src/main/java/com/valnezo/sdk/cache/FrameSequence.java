package com.valnezo.sdk.cache;

import com.valnezo.sdk.codec.gif.FrameControl;
import com.valnezo.sdk.helper.AnimatedImage;

import java.io.File;

/**
 * The frames of one image on disk, as GifSplitter writes them; a sequence of one frame is a still
 * image.
 */
public final class FrameSequence extends AnimatedImage {

    public FrameSequence(int width, int height, int loopCount, File[] frames, int[][] offsets,
                         int[] backgrounds, int[] delays, FrameControl.DisposalMethod[] disposals) {
        super(width, height, loopCount, frames, offsets, backgrounds, delays, disposals);
    }

    static FrameSequence still(int width, int height, File file) {
        return new FrameSequence(width, height, 0, new File[] { file }, null, null, null, null);
    }

    public File getFile(int index) {
        return getFrame(index);
    }
}
