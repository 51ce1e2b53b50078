package com.ixdetec.sop.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.ixdetec.baseframe.storage.FileUtil;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for an event log that writes messages to chunk files on a background thread
 * and later hands the stored messages to the subclass.
 */
public abstract class ChunkedEventLog {
    private static final int MESSAGE_STORE = 100;
    private static HandlerThread logThread = new HandlerThread("bqmm-gif-callback-logging",
            android.os.Process.THREAD_PRIORITY_BACKGROUND);
    private static final File logDir = new File(SdkManager.getInstance().getContext().getCacheDir(),
            "log_chunks");

    private boolean dirReady = false;

    private File dir;

    private int maxPerChunk;
    private long lastChunk = -1;
    private long currentChunk = 0;
    private int eventCount = 0;

    protected ChunkedEventLog(String dirName, int maxPerChunk) {
        dir = new File(logDir, dirName);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Create the directory, replacing a plain file of the same name.
                if (!dir.exists()) {
                    dirReady = dir.mkdirs();
                } else if (!dir.isDirectory()) {
                    dirReady = FileUtil.deleteFile(dir);
                    dirReady = dirReady && dir.mkdirs();
                }

                // A directory created just now holds no chunks.
                if (dirReady) {
                    return;
                }

                // Submit leftover chunks, then continue numbering after the highest remaining one.
                sendPendingChunks();
                List<Long> fids = new ArrayList<>();
                for (String str : dir.list()) {
                    String[] p = str.split("\\.");
                    if (p.length == 2 && p[1].equals("bqev")) {
                        try {
                            fids.add(Long.parseLong(p[0]));
                        } catch (Exception e) {
                            // Not a chunk id.
                        }
                    }
                }

                for (long fid : fids) {
                    if (fid > lastChunk) {
                        lastChunk = fid;
                    }
                }

                currentChunk = lastChunk + 1;
            }
        });
        this.maxPerChunk = maxPerChunk;
    }

    static {
        logThread.start();
    }

    static File chunkFile(File dir, long fileId) {
        return new File(dir, fileId + ".bqev");
    }

    private final Handler handler = new Handler(logThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STORE:
                    String event = (String) msg.obj;
                    // Start a new chunk if the old one is full.
                    if (eventCount == maxPerChunk) {
                        currentChunk++;
                        eventCount = 0;
                        // Submit pending chunks once more than two are unreported.
                        if (currentChunk - lastChunk > 2) {
                            sendPendingChunks();
                        }
                    }

                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(
                                new FileWriter(chunkFile(dir, currentChunk), true));
                        writer.write(event.replaceAll("[\r\n]+", ""));
                        writer.newLine();
                        eventCount++;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
            }
            msg.obj = null;
        }
    };

    public final void log(String message) {
        handler.sendMessage(handler.obtainMessage(MESSAGE_STORE, message));
    }

    /**
     * Sends the chunks that have been stored since the last read.
     * Called at startup and when too many chunks are unreported.
     */
    protected void sendPendingChunks() {
        final File logDir = dir;

        long currentChunk = this.currentChunk;
        long lastChunk = this.lastChunk;

        List<File> chunks = new ArrayList<>();
        if (currentChunk == 0) {
            // The special 0 label indicates a new start.
            chunks.addAll(Arrays.asList(logDir.listFiles()));
        } else {
            for (long i = lastChunk + 1; i <= currentChunk; i++) {
                File f = chunkFile(logDir, i);
                if (f.exists()) {
                    chunks.add(f);
                }
            }
        }

        for (File f : chunks) {
            try {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(f));
                    String str;
                    for (str = reader.readLine(); str != null; str = reader.readLine()) {
                        try {
                            onEvent(str);
                        } catch (Exception e) {
                            // A failing event does not stop the remaining ones.
                        }
                    }
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }

                if (!f.delete()) {
                    Log.e("event", "Unable to delete event log chunk.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only write this after submitting all files.
        this.lastChunk = this.currentChunk - 1;
    }

    protected abstract void onEvent(String message);
}
