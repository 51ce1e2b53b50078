/*
 * Stores events in an append-only on-disk queue split across numbered files, named
 * "<index>.dtlog", each holding up to MAX_LINE lines. A line holds three encoded fields joined by
 * commas. Write and read positions are kept as a file index plus a line count, and all four are
 * saved to Prefs so the queue survives restarts. EventLogReader reads ahead on its own cursor.
 * Only commitProgress moves the log's read position and deletes old files, so an unconfirmed batch
 * is read again later.
 */
package com.valnezo.account.events;

import android.content.Context;

import com.valnezo.account.holder.Prefs;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.codec.gif.GifUtil;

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

/**
 * <ul>
 * <li>事件日志</li>
 * <li>单次事件处理中不能直接删除日志，因为还不知道以及存交到服务器了；要等服务器返回成功后再删除</li>
 * </ul>
 * 
 */
public final class EventLog {
	/**
	 * Lines per file; the uploader also uses it as the largest batch size.
	 */
	static final int MAX_LINE = 200;

	private File logDir;

	private long readHead;

	private long writeHead;

	private int readPointer;

	private int writePointer;

	EventLog(Context context) {
		this.logDir = new File(context.getFilesDir(), "SdkData" + File.separator + "events");
		this.logDir.mkdirs();

		Prefs prefs = Prefs.getInstance();

		readHead = prefs.get(Prefs.Key.DT_LOG_READ_HEAD, 0L);
		writeHead = prefs.get(Prefs.Key.DT_LOG_WRITE_HEAD, 0L);

		readPointer = prefs.get(Prefs.Key.DT_LOG_READ_POINTER, 0);
		writePointer = prefs.get(Prefs.Key.DT_LOG_WRITE_POINTER, 0);
	}

	final int pendingCount() {
		// Example: readHead 2, readPointer 150, writeHead 3, writePointer 40 gives 1*200 - 150 +
		// 40 = 90 pending lines.
		int count = (int) (writeHead - readHead) * MAX_LINE - readPointer + writePointer;
		return count >= 0 ? count : -1;
	}

	public final void append2(GifUtil event) {
		if (event == null)
			return;

		if (writePointer >= MAX_LINE) {
			writePointer = 0;
			++writeHead;
		}

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(this.fileFor(writeHead), true)));
			writer.write(DensityUtils.base64Encode(event.getPath()));
			writer.write(",");
			writer.write(DensityUtils.base64Encode(event.getName()));
			writer.write(",");
			writer.write(DensityUtils.base64Encode(event.getExtension()));
			writer.newLine();
			// The count moves only after all three fields and the newline were written; a failed
			// write leaves it unchanged.
			writePointer++;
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
		// State is saved even when the write failed.
		this.saveState();
	}

	private void saveState() {
		Prefs prefs = Prefs.getInstance();

		prefs.put(Prefs.Key.DT_LOG_READ_HEAD, readHead);
		prefs.put(Prefs.Key.DT_LOG_WRITE_HEAD, writeHead);
		prefs.put(Prefs.Key.DT_LOG_READ_POINTER, readPointer);
		prefs.put(Prefs.Key.DT_LOG_WRITE_POINTER, writePointer);
	}

	/**
	 * The file name is the index given, e.g. 3 maps to 3.dtlog inside logDir.
	 */
	private File fileFor(long timestamp) {
		return new File(this.logDir, String.valueOf(timestamp) + ".dtlog");
	}

	final static class EventLogReader {
		private final EventLog log;
		private int pointer;
		private long fileIndex;

		EventLogReader(EventLog eventLog) {
			this.log = eventLog;

			// The cursor starts at the log's last committed position and changes only on this
			// reader.
			this.pointer = log.readPointer;
			this.fileIndex = log.readHead;
		}

		/**
		 * Read count events.
		 */
		final List<GifUtil> readBatch(int count) {
			List<GifUtil> events = new ArrayList<GifUtil>(count);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(this.log.fileFor(this.fileIndex)));
				// Lines before the committed pointer were already sent, so they are skipped.
				int skip = this.pointer;
				while (skip-- > 0) {
					reader.readLine();
				}
				while (count > 0) {
					String line = reader.readLine();
					// At the end of a file the reader moves on to the next index if that file
					// exists. Otherwise it stops and returns fewer than count events.
					if (line == null) {
						reader.close();
						File nextLogFile = this.log.fileFor(this.fileIndex + 1);
						if (nextLogFile.exists()) {
							++this.fileIndex;
							this.pointer = 0;
							reader = new BufferedReader(new FileReader(nextLogFile));
						} else {
							break;
						}
					} else {
						// parses the event
						try {
							String[] parts = line.split(",");
							// The pointer and count advance before parsing, so a malformed line is
							// skipped and still counted, rather than blocking the queue.
							++this.pointer;
							--count;
							events.add(new GifUtil(DensityUtils.base64Decode(parts[0]),
									DensityUtils.base64Decode(parts[1]), DensityUtils.base64Decode(parts[2])));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} catch (IOException e) {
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

			return events;
		}

		/**
		 * Should be called when a batch have been committed successfully.
		 */
		final void commitProgress() {
			// The reader's cursor becomes the log's read position and is persisted before any
			// deletion.
			this.log.readPointer = this.pointer;
			this.log.readHead = this.fileIndex;
			this.log.saveState();
			File[] deletable = this.log.logDir.listFiles(new FileFilter() {
				@Override
				public final boolean accept(File file) {
					return file.isFile() && file.getName().endsWith(".dtlog");
				}
			});

			// Only files with an index below readHead are removed, so the file currently being
			// read is kept. With readHead 3, files 0 to 2 are deleted.
			for (File deletableFile : deletable) {
				String name = deletableFile.getName();
				long timestamp = name.endsWith(".dtlog") ? Long.valueOf(name.substring(0,
						name.indexOf('.'))) : Long.MAX_VALUE;
				if (timestamp < this.log.readHead) {
					deletableFile.delete();
				}
			}
		}

	}

}
