/*
 * Loads images for callbacks. A BitmapCache hit answers at once; otherwise ImageManager supplies a
 * file path, which a fixed pool of 8 threads decodes into a BitmapDrawable. Callbacks waiting on
 * the same path are grouped in pendingCallbacks, so one decode serves them all. Results return as
 * messages to one main-looper handler: 200 delivers the drawable, 201 retries a failed decode up
 * to a limit, and 202 reports an ImageManager failure.
 */
package com.ixdetec.bqmmsdk.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.download.ImageManager;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader extends Handler {
    private static final ImageLoader sharedHandler = new ImageLoader();

    private static final ExecutorService threadPool = Executors.newFixedThreadPool(8);
    /**
     * Keyed by file path. Every access is synchronized on the map itself, because ImageManager
     * callbacks and the main-thread handler both touch it.
     */
    private static final Map<String, List<ImageCallback>> pendingCallbacks = new HashMap<String, List<ImageCallback>>();

    public ImageLoader() {
        // Bound to the main looper, so handleMessage and the callbacks it calls run on the UI
        // thread.
        super(Looper.getMainLooper());
    }

    public interface ImageCallback {

        void onLoaded(Drawable drawable);

        void onFailed();
    }

    public static ImageRequest with(ImageView view) {
        return new ImageRequest(view);
    }

    public static void loadImage(final String url, final String alias, int priority, final ImageCallback callback) {
        // A hit calls back synchronously on the caller's thread.
        final BitmapDrawable cached = BitmapCache.getInstance().getDrawable(url);
        if (cached != null) {
            callback.onLoaded(cached);
            return;
        }

        ImageManager.request(url, alias, priority, new ImageManager.ImageCallback() {
            @Override
            public void onLoaded(String path) {
                synchronized (pendingCallbacks) {
                    // If a decode for this path is already pending, the callback joins its list,
                    // so only the first caller starts a LoadTask.
                    if (pendingCallbacks.containsKey(path)) {
                        pendingCallbacks.get(path).add(callback);
                    } else {
                        List<ImageCallback> callbacks = new ArrayList<ImageCallback>();
                        callbacks.add(callback);
                        pendingCallbacks.put(path, callbacks);

                        // The task decodes the path and also caches the drawable under the
                        // original url as alias, so later loadImage calls for that url hit the
                        // cache.
                        threadPool.execute(new LoadTask(path, url));
                    }
                }
            }

            @Override
            public void onFailed() {
                // An ImageManager failure bypasses the pending map and reaches only this callback,
                // on the main thread.
                Message msg = new Message();
                msg.what = 202;
                msg.obj = callback;
                sharedHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                LoadTask task = (LoadTask) msg.obj;
                synchronized (pendingCallbacks) {
                    // task.url holds the path used as the pending key. Every grouped callback gets
                    // the same drawable, then the entry is cleared.
                    for (ImageCallback cb : pendingCallbacks.get(task.url)) {
                        cb.onLoaded(task.drawable);
                    }
                    pendingCallbacks.remove(task.url);
                }
                break;
            case 201:
                LoadTask retryTask = (LoadTask) msg.obj;
                // attempts starts at -1 and run increments it first, so retries happen after
                // attempts 0, 1 and 2. That gives four decodes before every waiting callback gets
                // onFailed.
                if (retryTask.attempts < 3) {
                    threadPool.execute(retryTask);
                } else {
                    synchronized (pendingCallbacks) {
                        for (ImageCallback cb : pendingCallbacks.get(retryTask.url)) {
                            cb.onFailed();
                        }
                        pendingCallbacks.remove(retryTask.url);
                    }
                }
                break;
            case 202:
                ImageCallback cb = (ImageCallback) msg.obj;
                cb.onFailed();
                break;
            default:
                break;
        }
    }

    public static final class LoadTask implements Runnable {

        private int attempts = -1;
        private String url;
        private String alias;
        private BitmapDrawable drawable;

        public LoadTask(String url, String alias) {
            this.url = url;
            this.alias = alias;
        }

        @Override
        public void run() {
            attempts++;

            Message msg = new Message();
            msg.obj = this;

            Bitmap bm = BitmapFactory.decodeFile(url);
            if (bm != null) {
                drawable = new BitmapDrawable(SdkManager.getInstance().getContext().getResources(), bm);

                // Cached before the message is sent, so a loadImage call arriving meanwhile finds
                // it in BitmapCache.
                BitmapCache.getInstance().putDrawable(url, drawable);

                if (alias != null) {
                    BitmapCache.getInstance().putDrawable(alias, drawable);
                }

                msg.what = 200;
                sharedHandler.sendMessage(msg);
            } else {
                // The retry is posted to the handler after 50 to 149 ms, since nextInt(100)
                // returns 0 to 99.
                msg.what = 201;

                // Retry after a short random delay
                sharedHandler.sendMessageDelayed(msg, new Random().nextInt(100) + 50);
            }
        }
    }
}
