package com.valnezo.sdk.helper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import com.valnezo.util.FileUtils;
import com.valnezo.sdk.codec.gif.FrameControl.DisposalMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gif image that contains all the frames in some directory.
 */
public class AnimatedImage {
    private final File[] frames;
    private final int[][] offsets;
    private final int width;
    private final int height;
    private final int loopCount;
    private final int[] backgroundColors;
    private final int[] delays;
    private final DisposalMethod[] disposals;


    /**
     * Per-frame arrays are either null or indexed like frames. For more than one frame, all four
     * must be non-null so that save writes keys the file constructor can read back.
     */
    public AnimatedImage(int width, int height, int loopCount, File[] frames, int[][] offsets,
            int[] backgroundColors, int[] delays, DisposalMethod[] disposals) {
        this.width = width;
        this.height = height;
        this.loopCount = loopCount;
        this.frames = frames;
        this.offsets = offsets;
        this.backgroundColors = backgroundColors;
        this.delays = delays;
        this.disposals = disposals;
    }

    /**
     * Reads the format written by save. Missing required keys throw JSONException; a missing
     * "delay" reads as 0 through optInt.
     */
    AnimatedImage(File metaFile) throws JSONException {
        JSONObject object = new JSONObject(FileUtils.readText(metaFile));
        this.width = object.getInt("width");
        this.height = object.getInt("height");
        this.loopCount = object.getInt("loop_count");
        JSONArray fArray = object.getJSONArray("frames");
        int frameCount = fArray.length();
        this.frames = new File[frameCount];
        // Single-frame images keep every per-frame array null, so the getters fall back to their
        // defaults.
        if (frameCount > 1) {
            this.offsets = new int[frameCount][2];
            this.backgroundColors = new int[frameCount];
            this.delays = new int[frameCount];
            this.disposals = new DisposalMethod[frameCount];
        } else {
            this.offsets = null;
            this.backgroundColors = null;
            this.delays = null;
            this.disposals = null;
        }

        for (int i = 0; i < fArray.length(); i++) {
            JSONObject item = fArray.getJSONObject(i);
            frames[i] = new File(item.getString("path"));
            if (offsets != null) {
                offsets[i] = new int[2];
                offsets[i][0] = item.getInt("x");
                offsets[i][1] = item.getInt("y");
            }
            if (backgroundColors != null) {
                backgroundColors[i] = item.getInt("background_color");
            }
            if (delays != null) {
                delays[i] = item.optInt("delay");
            }
            if (disposals != null) {
                disposals[i] = DisposalMethod.fromValue(item.getInt("disposal"));
            }

        }
    }

    /**
     * Wraps one file as a single-frame image with width and height of -1 and a loop count of 0.
     */
    public static AnimatedImage ofFile(File file) {
        return new AnimatedImage(-1, -1, 0, new File[]{file}, null, null, null, null);
    }

    /**
     * Writes paths as absolute paths and writes per-frame keys only for non-null arrays. Failures
     * are printed, not thrown.
     */
    public void save(File metaFile) {
        JSONObject object = new JSONObject();
        try {
            object.put("width", width);
            object.put("height", height);
            object.put("loop_count", loopCount);
            JSONArray fArray = new JSONArray();
            for (int i = 0; i < frames.length; i++) {
                JSONObject item = new JSONObject();
                item.put("path", frames[i].getAbsolutePath());
                if (offsets != null) {
                    int[] offset = offsets[i];
                    item.put("x", offset[0]);
                    item.put("y", offset[1]);
                }
                if (backgroundColors != null) {
                    item.put("background_color", backgroundColors[i]);
                }
                if (delays != null) {
                    item.put("delay", delays[i]);
                }
                if (disposals != null) {
                    item.put("disposal", disposals[i].getValue());
                }
                fArray.put(item);
            }

            object.put("frames", fArray);

            BufferedWriter writer = new BufferedWriter(new FileWriter(metaFile));
            try {
                writer.write(object.toString());
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tells whether this object has (or can potentially have) frames other than the first one.
     */
    public boolean isAnimated() {
        return frames.length > 1;
    }

    /**
     * The number of frames that are currently available for this image.
     */
    public int getFrameCount() {
        return frames.length;
    }

    public File[] getFrames() {
        return frames;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @param frameIndex   The 0-based index of the frame to retrieve.
     * @return null if the frame is not present.
     */
    public File getFrame(int frameIndex) {
        if (frameIndex < 0 || frameIndex >= frames.length) {
            return null;
        } else {
            return frames[frameIndex];
        }
    }

    /**
     * Returns the stored array itself, so callers must not modify it. Out-of-range indexes or
     * absent offsets give {0, 0}.
     */
    public int[] getOffset(int frameIndex) {
        if (offsets == null || frameIndex >= offsets.length || frameIndex < 0) {
            return new int[]{0, 0};
        } else {
            return offsets[frameIndex];
        }
    }

    public int getBackgroundColor(int frameIndex) {
        if (backgroundColors == null || frameIndex >= backgroundColors.length || frameIndex < 0) {
            return 0;
        } else {
            return backgroundColors[frameIndex];
        }
    }

    /**
     * Defaults to 10 for an out-of-range index or when no delays are stored.
     */
    public int getDelay(int frameIndex) {
        if (delays == null || frameIndex >= delays.length || frameIndex < 0) {
            return 10;
        } else {
            return delays[frameIndex];
        }
    }

    /**
     * Defaults to NOT_SPECIFIED for an out-of-range index or when no disposals are stored.
     */
    public DisposalMethod getDisposal(int frameIndex) {
        if (disposals == null || frameIndex >= disposals.length || frameIndex < 0) {
            return DisposalMethod.NOT_SPECIFIED;
        } else {
            return disposals[frameIndex];
        }
    }
}
