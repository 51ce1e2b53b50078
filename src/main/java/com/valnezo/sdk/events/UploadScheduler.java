/*
 * Runs record writes and upload checks on the main thread's looper, and rate-limits uploads.
 * enqueue and uploadNow post messages. The handler then calls the subclass's writeRecord or runs
 * uploadIfDue, which starts an upload when enough records are pending or the interval has passed,
 * and schedules the next check. The uploading flag stops further checks from being posted while it
 * is set. UploadCompletion records the upload time only on success. uploadIfDue reads the
 * preference store created by init.
 */
package com.valnezo.sdk.events;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valnezo.a.promotion.PromotionClient;
import com.valnezo.sdk2.promotion.model.api.PromotionConfig;
import com.valnezo.task.MainThread;
import com.valnezo.util.PrefStore;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class UploadScheduler<E, K> {

    /**
     * Set when an upload check is posted, and cleared when a check ends or an upload reports back;
     * scheduleUpload posts nothing while it is set.
     */
    private final AtomicBoolean uploading = new AtomicBoolean(false);

    private PrefStore store;

    private final class InternalHandler extends Handler {

        protected InternalHandler(Looper lop) {
            super(lop);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_WRITE_RECORD:
                        writeRecord(msg.obj);
                        // Clears the message's reference to the record once it has been written.
                        msg.obj = null;
                        break;
                    case MSG_UPLOAD_IF_DUE:
                        uploadIfDue(msg.obj);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bound to the main thread's looper, so writes and upload checks run one at a time on that
     * thread.
     */
    private final InternalHandler handler = new InternalHandler(MainThread.handler.getLooper());

    public void init(Context context) {
        if (store == null) {
            store = new PrefStore(context);
        }
    }

    public void enqueue(E rec) {
        handler.sendMessage(handler.obtainMessage(MSG_WRITE_RECORD, rec));
    }

    public abstract void writeRecord(Object rec);

    protected abstract int getPendingCount();

    protected abstract void upload(Object uploadParams,
                                   UploadCompletion completion);

    private void uploadIfDue(Object uploadParams) {
        try {
            final long now = System.currentTimeMillis();
            final long lastUploadTime = store.get(PrefStore.Key.EVENT_UPLOAD_TIME, 0L);
            // Checks within 6000 ms of the last successful upload do nothing. After that, an
            // upload starts if more than 200 records are pending or the interval has passed. The
            // interval comes from the promotion config, or else 86400000 ms, one day. With no
            // recorded time the stored value is 0, so with the default interval the first check
            // uploads.
            if (now - lastUploadTime > 6000L) {
                final int pendingCount = getPendingCount();
                final PromotionConfig config = PromotionClient.getConfig();
                final long uploadInterval = config != null ?
                        config.uploadInterval : 86400000L;
                if (pendingCount > EventLogStore.RECORDS_PER_FILE
                        || now - lastUploadTime > uploadInterval) {
                    upload(uploadParams, new UploadCompletion(store, now));
                    // The flag is cleared before rescheduling, so scheduleUpload's compareAndSet
                    // succeeds and queues the next check one interval later.
                    uploading.set(false);
                    scheduleUpload(uploadParams, uploadInterval);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no upload was due or the check threw; clearing the flag lets a later
        // uploadNow post again.
        uploading.set(false);
    }

    public void uploadNow(K uploadParams) {
        scheduleUpload(uploadParams, 0);
    }

    private void scheduleUpload(Object uploadParams, long delay) {
        if (uploading.compareAndSet(false, true)) {
            handler.sendMessageDelayed(
                    handler.obtainMessage(MSG_UPLOAD_IF_DUE, uploadParams), delay);
        }
    }

    private static final int MSG_WRITE_RECORD = 101;

    private static final int MSG_UPLOAD_IF_DUE = 100;

    /**
     * Handed to upload so the subclass can report the outcome later from its own callback;
     * uploadTime is the moment the check started.
     */
    public class UploadCompletion {

        private final PrefStore store;

        private final long uploadTime;

        private UploadCompletion(PrefStore store, long uploadTime) {
            this.store = store;
            this.uploadTime = uploadTime;
        }

        /**
         * Only a success stores the upload time, so after a failure both the 6000 ms gap and the
         * interval are still measured from the last good upload.
         */
        public void markUploaded() {
            store.put(PrefStore.Key.EVENT_UPLOAD_TIME, uploadTime);
            uploading.set(false);
        }

        public void markFailed() {
            uploading.set(false);
        }

    }
}
