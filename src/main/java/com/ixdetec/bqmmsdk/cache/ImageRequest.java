/*
 * A fluent request that shows an image in an ImageView. Builder methods set a placeholder, an
 * error drawable and success or failure actions, then load starts the work on the main thread. A
 * string source goes through ImageLoader with this request as the callback, while an integer
 * source is set directly as a resource. A static map keyed by the view's hash code holds the
 * latest request per view, so a newer request deactivates the older one and the older one's late
 * results are dropped. A View placeholder swaps visibility with the ImageView.
 */
package com.ixdetec.bqmmsdk.cache;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import java.lang.ref.WeakReference;

public final class ImageRequest implements ImageLoader.ImageCallback {

    /**
     * Latest request per view hash. display and both callbacks reach it on the main thread.
     */
    private static final SparseArray<ImageRequest> requests = new SparseArray<ImageRequest>();

    private int viewHash;
    /**
     * Weak, so a pending load does not keep the view alive. If the view has been collected,
     * display and the callbacks do nothing.
     */
    private WeakReference<ImageView> viewRef;

    private Object source;
    private SourceType sourceType;
    /**
     * Holds a Drawable or a View. display applies only these two kinds.
     */
    private Object placeholder;

    private Runnable onSuccessAction;
    private Runnable onFailAction;
    private Drawable errorDrawable;

    /**
     * Cleared when a newer request for the same view replaces this one. The callbacks then return
     * without touching the view.
     */
    private boolean active = true;
    private boolean hasLoaded = false;

    /**
     * Runs display on the main thread when load is called from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    display();
                    break;
                default:
                    break;
            }
        }
    };

    public ImageRequest(ImageView view) {
        viewRef = new WeakReference<ImageView>(view);
        viewHash = view.hashCode();
    }

    public ImageRequest placeholderColor(int color) {
        placeholder = new ColorDrawable(color);
        return this;
    }

    public ImageRequest placeholderEmoji(String code) {
        View view = ResourceHelper.getDefaultColorView(code);
        return placeholderView(view);
    }

    /**
     * The placeholder is the drawable of that name among the host app's resources.
     */
    public ImageRequest placeholder(String drawableName) {
        return placeholderDrawable(ResourceHelper.getDrawable3(drawableName, null));
    }

    public ImageRequest placeholderDrawable(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    /**
     * The placeholder view is shown while loading and the target ImageView is hidden
     * until the image has been set.
     */
    public ImageRequest placeholderView(View view) {
        placeholder = view;
        return this;
    }

    /**
     * Same as placeholderDrawable: the drawable shows only until the load finishes.
     */
    public ImageRequest defaultDrawable(Drawable drawable) {
        return placeholderDrawable(drawable);
    }

    /**
     * Shown instead of the default failure image when the load fails.
     */
    public ImageRequest error(Drawable drawable) {
        errorDrawable = drawable;
        return this;
    }

    public ImageRequest onSuccess(Runnable action) {
        onSuccessAction = action;
        return this;
    }

    public ImageRequest onFail(Runnable action) {
        onFailAction = action;
        return this;
    }

    /**
     * A null source does nothing. Only String and Integer sources set sourceType.
     */
    public void load(Object source) {
        if (source == null) {
            return;
        }

        if (source instanceof String) {
            sourceType = SourceType.STRING;
        } else if (source instanceof Integer) {
            sourceType = SourceType.INTEGER;
        }
        this.source = source;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            display();
        } else {
            handler.sendEmptyMessage(100);
        }
    }

    @Override
    public void onLoaded(Drawable drawable) {
        if (!active) {
            return;
        }

        // The per-view entry is removed before the view check, so it is cleared even if the view
        // is gone.
        requests.remove(viewHash);

        ImageView view = viewRef.get();
        if (view == null) {
            return;
        }

        // Reverses display's swap: hides the placeholder view and shows the image view again.
        if (placeholder instanceof View) {
            ((View) placeholder).setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        view.setImageDrawable(drawable);

        if (onSuccessAction != null) {
            onSuccessAction.run();
        }
    }

    @Override
    public void onFailed() {
        if (!active) {
            return;
        }

        requests.remove(viewHash);

        ImageView view = viewRef.get();
        if (view == null) {
            return;
        }

        if (placeholder instanceof View) {
            ((View) placeholder).setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
        // Falls back to the SDK's load-fail drawable when no error drawable was set.
        view.setImageDrawable(errorDrawable != null ? errorDrawable : ResourceHelper.getDrawable("bqmm_emoji_loadfail", (Drawable) null));

        if (onFailAction != null) {
            onFailAction.run();
        }
    }

    void display() {
        ImageView view = viewRef.get();
        if (view == null) {
            return;
        }

        // The placeholder is applied before the duplicate check, so it shows even when the same
        // request is already running.
        if (placeholder != null) {
            if (placeholder instanceof Drawable) {
                view.setImageDrawable((Drawable) placeholder);
            } else if (placeholder instanceof View) {
                ((View) placeholder).setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
        }

        ImageRequest activeRequest = requests.get(viewHash);
        // A matching request already running means no new load starts. Any other earlier request
        // for the view is deactivated and replaced by this one.
        if (isSameRequest(activeRequest)) {
            return;
        } else if (activeRequest != null) {
            activeRequest.active = false;
        }
        requests.put(viewHash, this);

        switch (sourceType) {
            case STRING:
                // The fixed alias "CACHE" and priority 10 go to ImageManager, and this request
                // receives the result.
                ImageLoader.loadImage((String) source, "CACHE", 10, this);
                break;
            case INTEGER:
                // A resource id is shown synchronously, so the request finishes here: the entry is
                // cleared, visibility is restored and the success action runs.
                view.setImageResource((Integer) source);

                requests.remove(viewHash);
                if (placeholder instanceof View) {
                    ((View) placeholder).setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
                if (onSuccessAction != null) {
                    onSuccessAction.run();
                }
                break;
        }
    }

    private boolean isSameRequest(Object o) {
        if (o != null && o instanceof ImageRequest) {
            ImageRequest r = (ImageRequest) o;
            // Source is compared by reference, so two equal strings held in different objects
            // count as different requests.
            return r.sourceType == sourceType && r.source == source && r.viewHash == viewHash;
        } else {
            return false;
        }
    }

    enum SourceType {
        STRING,
        INTEGER
    }
}
