/*
 * Keeps a persistent on-disk queue of event records, split across numbered files of up to 200
 * lines each. Appends go to the file at writeHead and advance writePointer. Reads go through a
 * cursor that starts at readHead/readPointer and walks forward across files. The stored read
 * position moves only when the cursor's commit or removeUploaded is called. The four positions are
 * saved to preferences after appends and cursor updates, and files numbered below readHead are
 * deleted once the read position passes them.
 */
package com.valnezo.sdk.events;

import android.content.Context;
import android.text.TextUtils;

import com.valnezo.util.CodecUtils;
import com.valnezo.util.PrefStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class EventLogStore {

    private Context context;

    /**
     * readHead and writeHead are file numbers, and readPointer and writePointer are line counts
     * within those files; together they mark the oldest unconsumed record and the next write slot.
     */
    private File logDir;
    private long readHead;
    private int readPointer;
    private long writeHead;
    private int writePointer;

    EventLogStore(Context context) {
        this.context = context.getApplicationContext();
        this.logDir = new File(this.context.getFilesDir(), "VendorSdk" + File.separator + "events");
        this.logDir.mkdirs();
        PrefStore store = new PrefStore(this.context);
        this.readHead = store.get(PrefStore.Key.DT_LOG_READ_HEAD, 0L);
        this.writeHead = store.get(PrefStore.Key.DT_LOG_WRITE_HEAD, 0L);
        this.readPointer = store.get(PrefStore.Key.DT_LOG_READ_POINTER, 0);
        this.writePointer = store.get(PrefStore.Key.DT_LOG_WRITE_POINTER, 0);
    }

    /**
     * Turns a name such as "12.dtlog" into 12 by parsing the text before the first dot. Names
     * without the extension map to Long.MAX_VALUE, which is never below readHead, so
     * deleteExpiredFiles keeps them.
     */
    private static Long parseFileIndex(File logFile) {
        String filename = logFile.getName();
        if (filename.endsWith(LOG_FILE_EXT)) {
            return Long.valueOf(filename.substring(0, filename.indexOf('.')));
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Counts records between the read and write positions as full files times 200, minus lines
     * already read in the first file, plus lines written to the last. For example, writeHead 3,
     * readHead 1, readPointer 50 and writePointer 20 give 2*200-50+20 = 370. A negative result is
     * reported as -1.
     */
    int getPendingCount() {
        int num = (int) (writeHead - readHead) * RECORDS_PER_FILE - readPointer + writePointer;
        if (num >= 0) {
            return num;
        } else {
            return -1;
        }
    }

    public void append(EventRecord record) {
        if (record == null) {
            return;
        }

        rollWriteFile();
        writeRecord(record);
        saveState();
    }

    /**
     * Writes all four positions every time, so the persisted read and write state always come from
     * the same in-memory snapshot.
     */
    private void saveState() {
        PrefStore store = new PrefStore(context);
        store.put(PrefStore.Key.DT_LOG_READ_HEAD, readHead);
        store.put(PrefStore.Key.DT_LOG_WRITE_HEAD, writeHead);
        store.put(PrefStore.Key.DT_LOG_READ_POINTER, readPointer);
        store.put(PrefStore.Key.DT_LOG_WRITE_POINTER, writePointer);
    }

    private File[] listLogFiles() {
        return logDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().endsWith(LOG_FILE_EXT);
            }
        });
    }

    /**
     * writePointer reaching RECORDS_PER_FILE means the current file is full, so the next record
     * starts a new file number.
     */
    private void rollWriteFile() {
        if (writePointer >= RECORDS_PER_FILE) {
            writePointer = 0;
            writeHead += 1;
        }
    }

    // One record per line: encoded appId, openId and payload separated by commas
    private void writeRecord(EventRecord record) {
        // Opens the file in append mode so earlier lines are kept; writePointer is only
        // incremented after the whole line has been handed to the writer, so an exception before
        // that leaves the write position unchanged.
        File logFile = getLogFile(writeHead);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));
            writer.write(CodecUtils.base64Encode(record.getAppId()));
            writer.write(",");
            writer.write(CodecUtils.base64Encode(record.getOpenId()));
            writer.write(",");
            writer.write(CodecUtils.base64Encode(record.getPayload()));
            writer.newLine();
            writePointer += 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private File getLogFile(long num) {
        return new File(logDir, num + LOG_FILE_EXT);
    }

    /**
     * Removes every log file numbered below readHead, since those files lie wholly before the
     * saved read position.
     */
    private void deleteExpiredFiles() {
        File[] files = listLogFiles();
        for (File file : files) {
            if (parseFileIndex(file) < readHead) {
                file.delete();
            }
        }
    }

    /**
     * Each cursor copies the store's read position at creation, so reads through it do not change
     * the store until commit or removeUploaded.
     */
    public EventLogCursor openCursor() {
        return new EventLogCursor(this);
    }

    /**
     * A read position held apart from the store: linesRead and fileIndex advance as records are
     * read and are copied back only by commit or removeUploaded.
     */
    static class EventLogCursor {

        private final EventLogStore store;

        int linesRead;
        long fileIndex;

        private EventLogCursor(EventLogStore store) {
            this.store = store;
            linesRead = store.readPointer;
            fileIndex = store.readHead;
        }

        /**
         * Returns up to n records from the cursor position, crossing into later files as each runs
         * out. When the current file exists, its first linesRead lines are skipped to reach the
         * unread part.
         */
        List<EventRecord> readRecords(int n) {
            List<EventRecord> ret = new ArrayList<EventRecord>(n);
            BufferedReader reader = null;
            try {
                File file = store.getLogFile(fileIndex);
                if (file.exists()) {
                    reader = new BufferedReader(new FileReader(store.getLogFile(fileIndex)));
                    for (int i = linesRead; i > 0; --i) {
                        if (reader.readLine() == null) {
                            break;
                        }
                    }
                } else {
                    linesRead = 0;
                    while (fileIndex < store.writeHead) {
                        fileIndex++;
                        file = store.getLogFile(fileIndex);
                        if (file.exists()) {
                            break;
                        }
                    }
                }
                if (!file.exists()) {
                    return ret;
                }
                if (reader == null) {
                    reader = new BufferedReader(new FileReader(file));
                }
                while (n > 0) {
                    String line = reader.readLine();
                    if (line != null) {
                        try {
                            // linesRead and n are updated before the fields are decoded, so a line
                            // with fewer than three fields or a bad encoding counts as consumed
                            // but adds no record.
                            String[] fields = line.split(",");
                            ++linesRead;
                            --n;
                            ret.add(new EventRecord(
                                    CodecUtils.base64Decode(fields[0]),
                                    CodecUtils.base64Decode(fields[1]),
                                    CodecUtils.base64Decode(fields[2])));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Try next file
                        reader.close();
                        reader = null;
                        // At end of file, reading moves on only if the next numbered file exists;
                        // otherwise fewer than n records are returned.
                        File nextFile = store.getLogFile(fileIndex + 1);
                        if (nextFile.exists()) {
                            linesRead = 0;
                            ++fileIndex;
                            reader = new BufferedReader(new FileReader(nextFile));
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }

        /**
         * Saves the cursor position as the store's read position, then deletes the files the new
         * readHead has moved past.
         */
        void commit() {
            store.readPointer = linesRead;
            store.readHead = fileIndex;
            store.saveState();
            store.deleteExpiredFiles();
        }

        /**
         * Advances the stored read position like commit, then appends back each record from the
         * batch whose appId or openId differs from the given pair. Records read but not part of
         * the sent group therefore go back into the queue at its write end.
         */
        void removeUploaded(List<EventRecord> uploadedRecords, String appId, String openId) {
            store.readPointer = linesRead;
            store.readHead = fileIndex;
            store.saveState();
            store.deleteExpiredFiles();
            for (EventRecord record : uploadedRecords) {
                if (!TextUtils.equals(record.getOpenId(), openId) || !TextUtils.equals(record.getAppId(), appId)) {
                    store.append(record);
                }
            }
        }
    }

    /**
     * Line count at which a log file counts as full; UploadScheduler also uses it as the
     * pending-count threshold for an early upload.
     */
    public static final int RECORDS_PER_FILE = 200;

    public static final String LOG_FILE_EXT = ".dtlog";
}
