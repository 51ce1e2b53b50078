/*
 * Parses the JSON envelope of a reply into status, message, expiry and data. Turning data into a
 * model is left to a ModelParser, and the base methods here return null. The static part loads
 * images: load merges concurrent requests for the same url, runs fetch on HeavyExecutor, caches
 * the resulting FrameSequence and calls back every waiter. fetch downloads to a temporary file,
 * checks the md5, renames the file into place, then splits it into GIF frames or falls back to a
 * single still image. init must run before the first load.
 */
package com.valnezo.sdk.cache;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.valnezo.api.request.RequestTask;
import com.valnezo.executor.HeavyExecutor;
import com.valnezo.executor.TaskCallback;
import com.valnezo.sdk.DensityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Envelope of a GIF API reply (status, msg, expires_in, data), and the base of the parsers that
 * turn its data into models. The static part downloads images into the cache and splits GIFs into
 * frame files.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ApiResponse<T> implements ModelParser {

    // -1 stays when the body is not JSON or has no status.
    private int status = -1;
    private String message;
    private long expiresIn;
    private T data;

    public ApiResponse() {
    }

    /**
     * A body that is not JSON leaves status -1 and data null. data is built by the parser from the
     * "data" key.
     */
    public ApiResponse(String json, ModelParser parser) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        status = object.optInt("status", -1);
        // The null fallback makes a missing msg come back as null.
        message = object.optString("msg", null);
        expiresIn = object.optLong("expires_in", 0);
        // A parser exception leaves data null while status, msg and expires_in keep the values
        // already read.
        if (object.has("data") && !object.isNull("data")) {
            try {
                data = (T) parser.constructFromObject(object, "data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public T getData() {
        return data;
    }

    // Base parsers yield null, so using a plain ApiResponse as the parser leaves data null.
    @Override
    public Object constructFromArray(JSONArray array, int index) {
        return null;
    }

    @Override
    public Object constructFromObject(JSONObject object, String key) {
        return null;
    }

    /**
     * Delivers a FrameSequence to onSuccess.
     */
    public static abstract class LoadCallback extends RequestTask.Callback<Object> {
        protected LoadCallback(TaskCallback.ExecType execType) {
            super(execType);
        }
    }

    // Both maps are read and written only under the pending lock. A url is in pending only while
    // its download runs.
    private static File imageDir;
    private static final Map<String, FrameSequence> sequences = new HashMap<String, FrameSequence>();
    private static final Map<String, List<LoadCallback>> pending = new HashMap<String, List<LoadCallback>>();

    public static void init(Context context) {
        imageDir = DensityUtils.getCacheFile(context.getApplicationContext(), "images");
        imageDir.mkdirs();
    }

    /**
     * Downloads url once into the image cache (checked against the md5 in extra when one is given),
     * splits a GIF into frames, and hands the FrameSequence to every callback waiting for url.
     */
    public static void load(final String url, final String extra, LoadCallback callback) {
        // A cached sequence counts only while its first frame file still exists on disk; otherwise
        // the url is fetched again. A request that arrives during a download joins its waiting
        // list, so each url has at most one download at a time.
        synchronized (pending) {
            FrameSequence sequence = sequences.get(url);
            if (sequence != null && sequence.getFile(0) != null && sequence.getFile(0).exists()) {
                callback.callSuccess(sequence);
                return;
            }
            List<LoadCallback> waiting = pending.get(url);
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            waiting = new ArrayList<LoadCallback>();
            waiting.add(callback);
            pending.put(url, waiting);
        }
        // The download runs outside the lock, so other urls are not blocked.
        HeavyExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                FrameSequence sequence = null;
                try {
                    sequence = fetch(url, extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<LoadCallback> waiting;
                synchronized (pending) {
                    // The list is removed and the sequence cached under one lock, so a later
                    // request either hits the cache or starts a new fetch. Callbacks run outside
                    // the lock, and an exception or a null result becomes failure 500 for every
                    // waiter.
                    waiting = pending.remove(url);
                    if (sequence != null) {
                        sequences.put(url, sequence);
                    }
                }
                for (LoadCallback cb : waiting) {
                    if (sequence != null) {
                        cb.callSuccess(sequence);
                    } else {
                        cb.callFailure(500, "Failed loading image.");
                    }
                }
            }
        });
    }

    private static FrameSequence fetch(String url, String md5) throws Exception {
        // Without init there is no cache directory.
        if (imageDir == null) {
            throw new IllegalStateException("ApiResponse.init was not called.");
        }
        // Each url gets its own directory, named by the url's md5. Data is written to .part and
        // renamed to .f only after it passes the check, so an existing .f always holds a complete
        // download.
        File dir = new File(imageDir, DensityUtils.md5(url));
        File file = new File(dir, ".f");
        if (!file.exists()) {
            dir.mkdirs();
            File part = new File(dir, ".part");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try {
                // Any status other than 200 gives null, which load reports as a failure.
                if (conn.getResponseCode() != 200) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) >= 0) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            // The check runs only when a non-empty md5 is given. It ignores case against the
            // lowercase hex from fileMd5, and a mismatch deletes the partial file.
            if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(fileMd5(part))) {
                part.delete();
                return null;
            }
            if (!part.renameTo(file)) {
                return null;
            }
        }
        // When no GIF frames come out, only the image bounds are decoded. A file with no readable
        // size is deleted, so the next load downloads it again.
        FrameSequence sequence = DensityUtils.decodeGif(file, new File(dir, "frames"));
        if (sequence != null) {
            return sequence;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            file.delete();
            return null;
        }
        return FrameSequence.still(options.outWidth, options.outHeight, file);
    }

    private static String fileMd5(File file) throws Exception {
        // Each digest byte is written as two lowercase hex digits, so the 16-byte MD5 gives a
        // 32-character string.
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) >= 0) {
            digest.update(buffer, 0, count);
        }
        in.close();
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
