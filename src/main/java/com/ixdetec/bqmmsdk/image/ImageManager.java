/*
 * Downloads images into local storage and reports the local file path to callers on the main
 * thread. Requests from submit or submitHighPriority go to a background HandlerThread, which
 * groups callbacks by URL hash in pendingCallbacks, so one URL is fetched once however many
 * callers ask for it. If the file is already on disk, the request skips straight to the finish
 * step; otherwise a DownloadTask runs on the priority pool. The finish step also runs on the
 * background thread: it saves the ImageRecord and hands the collected callbacks to the main
 * handler. A failed attempt goes to the main handler, which resubmits the task until the retry
 * limit and then fails every waiting callback.
 */
package com.ixdetec.bqmmsdk.image;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixdetec.baseframe.utils.StringUtils;
import com.ixdetec.bqmmsdk.bean.ImageRecord;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.ImageRecordDao;
import com.ixdetec.bqmmsdk.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;

public class ImageManager {
    /**
     * One shared pool serves all downloads. Retries are resubmitted here with their original
     * priority, so they compete with new requests. Threads are named ImageManager-download-0, -1
     * and so on, in creation order.
     */
    private static final PriorityThreadPool downloadExecutor = new PriorityThreadPool(new ThreadFactory() {
        int threadNumber = 0;

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageManager-download-" + threadNumber++);
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    });

    /**
     * These values are passed to PriorityThreadPool, where a higher number leaves the queue first:
     * a waiting 20 task starts before a waiting 10 task.
     */
    private static final int PRIORITY_HIGH = 20;
    private static final int PRIORITY_NORMAL = 10;

    public static interface DownloadCallback {
        void onSuccess(String localFile);
        void onFailure();
    }

    /**
     * The first two codes are handled by backgroundHandler and the last two by mainHandler.
     */
    private static final int WHAT_DOWNLOAD = 110;
    private static final int WHAT_DOWNLOADED = 111;
    private static final int WHAT_DOWNLOAD_SUCCESS = 100;
    private static final int WHAT_DOWNLOAD_FAILURE = 101;

    /**
     * This is compared with retryCount, which is 0 on the first attempt. A URL is therefore tried
     * at most four times (counts 0, 1, 2 and 3) before its callbacks get onFailure.
     */
    private static final int RETRY_TIMES = 3;

    /**
     * Keyed by URL.hashCode(). An entry exists only while a request for that URL is in flight, and
     * it is removed under this lock when the request ends, so a later request for the same URL
     * starts fresh.
     */
    private static final SparseArray<List<DownloadCallback>> pendingCallbacks = new SparseArray<List<DownloadCallback>>();

    /**
     * Created at class load, which starts the background thread; every static entry point goes
     * through this instance's handlers.
     */
    private static final ImageManager instance = new ImageManager();
    private HandlerThread backgroundThread = null;
    private Handler backgroundHandler;
    /**
     * Runs on the main looper, so every DownloadCallback method is called on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DOWNLOAD_SUCCESS:
                    String path = msg.getData().getString("path");
                    // msg.obj is the list removed from pendingCallbacks in the WHAT_DOWNLOADED
                    // step; it holds every callback that asked for this URL.
                    for (DownloadCallback callback : (List<DownloadCallback>)msg.obj) {
                        callback.onSuccess(path);
                    }
                    break;
                case WHAT_DOWNLOAD_FAILURE:
                    // Two senders share this case. DownloadTask sends itself after a failed
                    // attempt. postFailure sends a single callback whose URL never parsed, so it
                    // was never registered in pendingCallbacks.
                    if (msg.obj instanceof DownloadTask) {
                        DownloadTask task = (DownloadTask)msg.obj;
                        if (task.retryCount < RETRY_TIMES) {
                            // Resubmits the same task object, which keeps its record, priority and
                            // retryCount; download() raises retryCount again.
                            downloadExecutor.execute(downloadExecutor.newTaskFor(task));
                            break;
                        }
                        List<DownloadCallback> callbacks;
                        // The list is removed under the lock, so a new request for this URL that
                        // arrives afterwards starts its own download instead of joining a failed
                        // one.
                        synchronized (pendingCallbacks) {
                            callbacks = pendingCallbacks.get(task.record.getUrlHash());
                            pendingCallbacks.delete(task.record.getUrlHash());
                        }
                        for (DownloadCallback callback : callbacks) {
                            callback.onFailure();
                        }
                    } else {
                        ((DownloadCallback)msg.obj).onFailure();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static ImageManager getInstance() {
        return instance;
    }

    public ImageManager() {
        // Request handling and the finish step both run one at a time on this thread, so
        // startDownload and WHAT_DOWNLOADED never overlap.
        backgroundThread = new HandlerThread("BQMMBackgroundThread", Thread.MAX_PRIORITY);
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_DOWNLOAD:
                        DownloadCallback callback = (DownloadCallback) msg.obj;
                        try {
                            Bundle data = msg.getData();
                            // arg1 carries the priority that submit or submitHighPriority set.
                            startDownload(data.getString("url"), msg.arg1, data.getString("stance"), callback,
                                    data.getString("emojiGuid"), data.getString("packageGuid"));
                        } catch (MalformedURLException e) {
                            // new URL failed before any callback was registered, so only this
                            // caller is told.
                            postFailure(callback);
                        }
                        break;
                    case WHAT_DOWNLOADED:
                        ImageRecord record = (ImageRecord) msg.obj;
                        // The access time is refreshed on each delivery, whether a cache hit or a
                        // fresh download, before the record is saved.
                        record.setAccessTime(new Date());
                        ImageRecordDao.getInstance().save(record);
                        Message message = new Message();
                        synchronized (pendingCallbacks) {
                            List<DownloadCallback> callbackList = pendingCallbacks.get(record.getUrlHash());
                            pendingCallbacks.delete(record.getUrlHash());
                            message.obj = callbackList;
                        }
                        message.what = WHAT_DOWNLOAD_SUCCESS;
                        Bundle data = new Bundle();
                        data.putString("path", getLocalFile(record).getAbsolutePath());
                        message.setData(data);
                        instance.mainHandler.sendMessage(message);
                        break;
                }
            }
        };
    }

    /**
     * Exposes the background looper so other code can post work onto the same thread.
     */
    public Looper getLooper() {
        return backgroundThread.getLooper();
    }

    /**
     * Same as submit but with PRIORITY_HIGH, so the pool takes this task ahead of waiting
     * normal-priority tasks. Returns at once; the work starts on the background thread.
     */
    public static void submitHighPriority(String url, String stance, DownloadCallback callback, String emojiGuid, String packageGuid) {
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("stance", stance);
        data.putString("emojiGuid", emojiGuid);
        data.putString("packageGuid", packageGuid);
        Message msg = new Message();
        msg.what = WHAT_DOWNLOAD;
        msg.obj = callback;
        msg.arg1 = PRIORITY_HIGH;
        msg.setData(data);
        instance.backgroundHandler.sendMessage(msg);
    }

    /**
     * Queues the request on the background thread and returns at once. The callback later runs on
     * the main thread with either the local file path or a failure. stance is applied only when it
     * is CACHE or STORAGE.
     */
    public static void submit(String url, String stance, DownloadCallback callback, String emojiGuid, String packageGuid) {
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("stance", stance);
        data.putString("emojiGuid", emojiGuid);
        data.putString("packageGuid", packageGuid);
        Message msg = new Message();
        msg.what = WHAT_DOWNLOAD;
        msg.obj = callback;
        msg.arg1 = PRIORITY_NORMAL;
        msg.setData(data);
        instance.backgroundHandler.sendMessage(msg);
    }

    /**
     * Runs on the caller's thread. It removes each stored record's file if present, then deletes
     * all those records from the DAO in one call.
     */
    public static void clearCache() {
        ImageRecordDao dao = ImageRecordDao.getInstance();
        List<ImageRecord> data = dao.queryRecords();
        for (ImageRecord record : data) {
            File file = getLocalFile(record);
            if (file.exists()) {
                if(file.delete());
            }
        }
        dao.delete(data);
    }

    /**
     * Runs on the background thread. If the URL already has a pending list, the callback joins it
     * and no second download starts. Otherwise a new list is registered before the cache check, so
     * requests that arrive during the check or the download join it.
     */
    private static void startDownload(String url, int priority, String stance, DownloadCallback callback, String emojiGuid, String packageGuid) throws MalformedURLException {
        URL _url = new URL(url);
        int hash = _url.hashCode();
        synchronized (pendingCallbacks) {
            if (null != pendingCallbacks.get(hash)) {
                pendingCallbacks.get(hash).add(callback);
                return;
            } else {
                List<DownloadCallback> callbackList = new ArrayList<DownloadCallback>();
                callbackList.add(callback);
                pendingCallbacks.put(hash, callbackList);
            }
        }
        // When several records share the hash, the last one in the list is used.
        List<ImageRecord> exist = ImageRecordDao.getInstance().findByUrlHash(hash);
        ImageRecord record;
        boolean hasRecord = false;
        if (null != exist && exist.size() > 0) {
            hasRecord = true;
            record = exist.get(exist.size() - 1);
            // A file on disk counts as a cache hit. The finish message is queued to this same
            // thread, so it runs after this method returns.
            if (getLocalFile(record).exists()) {
                if (TextUtils.equals(stance, "CACHE") || TextUtils.equals(stance, "STORAGE"))
                    record.setStance(stance);
                Message message = new Message();
                message.what = WHAT_DOWNLOADED;
                message.obj = record;
                instance.backgroundHandler.sendMessage(message);
                return;
            }
        }
        // Reuses the existing record whose file is missing and refills it, or makes a new one.
        if (hasRecord) {
            record = exist.get(exist.size() - 1);
        } else {
            record = new ImageRecord();
        }
        record.setUrl(url);
        record.setUrlHash(hash);
        // Type is set only for .png (1) and .gif (2); any other ending keeps the record's current
        // type. Type 2 later sends the file through GifProcessor.
        if (url.endsWith(".png")) {
            record.setType(1);
        } else if (url.endsWith(".gif")) {
            record.setType(2);
        }
        // Any other stance value leaves the record's stance unchanged.
        if (TextUtils.equals(stance, "CACHE") || TextUtils.equals(stance, "STORAGE"))
            record.setStance(stance);
        DownloadTask task = new DownloadTask(record, priority);
        task.emojiGuid = emojiGuid;
        task.packageGuid = packageGuid;
        // newTaskFor wraps the task together with its priority, which the pool's queue needs in
        // order to sort it.
        downloadExecutor.execute(downloadExecutor.newTaskFor(task));
    }

    /**
     * Each run is one download attempt. The same object is rerun for each retry, so its fields
     * carry over between attempts.
     */
    private static class DownloadTask implements PriorityThreadPool.PriorityTask, Callable {
        private ImageRecord record;
        private int priority;
        /**
         * Starts at -1 because download() raises it first, which makes the first attempt 0.
         */
        private int retryCount = -1;

        private String packageGuid;
        private String emojiGuid;

        public DownloadTask(ImageRecord record, int priority) {
            this.record = record;
            this.priority = priority;
        }

        @Override
        public int getPriority() {
            return priority;
        }

        public Void download() {
            retryCount++;
            try {
                // The stored URL is decoded before use. Only http and https are fetched; any other
                // protocol falls straight through to the failure message.
                URL url = new URL(StringUtils.decodestr(record.getUrl()));
                if (TextUtils.equals(url.getProtocol(), "http") || TextUtils.equals(url.getProtocol(), "https")) {
                    InputStream in = null;
                    OutputStream out = null;
                    InputStream inFile = null;
                    HttpURLConnection urlConnection = null;
                    try {
                        // 跳出此块即视为下载失败，稍后重试
                        transfer:
                        {
                            urlConnection = (HttpURLConnection) url
                                    .openConnection();
                            // Read timeout is 10 s and connect timeout is 20 s. A timeout surfaces
                            // as an IOException, which is caught below and treated as a failed
                            // attempt.
                            urlConnection.setReadTimeout(10000);
                            urlConnection.setConnectTimeout(20000);
                            /* 设定 HTTP 要求使用 GET 方式 */
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setInstanceFollowRedirects(true);
                            urlConnection.connect();
                            /*
                             * 当HTTP response的代码为 HTTP_OK则执行接下步骤
                             */
                            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                break transfer;
                            }
                            int fileSize = urlConnection.getContentLength();// 根据响应获取文件大小
                            int bytesWritten = 0;
                            in = new BufferedInputStream(urlConnection.getInputStream());
                            out = new FileOutputStream(getLocalFile(record));
                            byte[] buf = new byte[4096];
                            int size = 0;
                            while ((size = in.read(buf)) != -1) {
                                bytesWritten += size;
                                out.write(buf, 0, size);
                            }
                            // getContentLength returns -1 when the server sends no length, and
                            // then any byte count is accepted. Example: writing 5000 bytes against
                            // a declared 6000 breaks out of the block and retries.
                            if (fileSize >= 0) {
                                if(bytesWritten != fileSize) {
                                    //文件下载不完整
                                    break transfer;
                                }
                            }
                            // GIFs are read back from disk and processed before success is
                            // reported, so an IOException here also fails the attempt.
                            if (record.getType() == 2) {
                                inFile = new FileInputStream(getLocalFile(record));
                                Context context = BQMM.getInstance().getApplicationContext();
                                new GifProcessor(context).process(inFile, emojiGuid, packageGuid);
                            }
                            // Success hands the record to the background thread's finish step.
                            // Returning inside try still runs the finally below, which closes the
                            // streams and the connection without deleting the file.
                            Message message = new Message();
                            message.what = WHAT_DOWNLOADED;
                            message.obj = record;
                            instance.backgroundHandler.sendMessage(message);
                            return null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }  finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (inFile != null) {
                            try {
                                inFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                    // Reached only on failure. If the output file was opened, the partial or
                    // rejected file is removed so that it is not later taken as a cache hit.
                    if (out != null) {
                        getLocalFile(record).delete();
                    }

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Message message = new Message();
            message.what = WHAT_DOWNLOAD_FAILURE;
            message.obj = this;
            // The failure is handled on the main thread after a delay of 50 to 149 ms. There the
            // task is either resubmitted or its callbacks are failed.
            instance.mainHandler.sendMessageDelayed(message, 50 + new Random().nextInt(100));
            return null;
        }

        @Override
        public Object call() {
            return download();
        }
    }

    /**
     * Used only when the URL cannot be parsed; the single callback is told on the main thread.
     */
    private static void postFailure(DownloadCallback callback) {
        Message message = new Message();
        message.what = WHAT_DOWNLOAD_FAILURE;
        message.obj = callback;
        instance.mainHandler.sendMessage(message);
    }


    /**
     * The path is images/<local dir name>/<local file name> under the directory StorageUtils
     * returns. It is built from the record's names, so the download, the cache check and
     * clearCache all look at the same file for one record.
     */
    private static File getLocalFile(ImageRecord record) {
        return new File(StorageUtils.getDirectory(BQMM.getInstance().getApplicationContext(), "images" + File.separator + record.getLocalDirName()), record.getLocalFileName());
    }
}
