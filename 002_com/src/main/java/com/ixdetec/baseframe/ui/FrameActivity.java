/*
 * Base activity that runs a fixed creation and teardown sequence through overridable hooks.
 * onCreate sets the root view, starts a background thread and then calls onAfterCreate. The thread
 * posts a message to a shared static Handler, which calls onAsyncReady on the activity if it can
 * still be reached. Clicks are forwarded to onClickView, and onBeforeDestroy runs before the
 * framework's own teardown.
 */
package com.ixdetec.baseframe.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 带初始化、销毁回调的 Activity
 *
 */
public abstract class FrameActivity extends FragmentActivity implements
        View.OnClickListener,StackableActivity{

    /**
     * Static, so each call to initHolder replaces it; onAsyncReady is delivered through the
     * reference carried by each message instead.
     */
    private static ActivityRef holder;
    protected void onAsyncReady() {
    };

    public void initHolder() {
        holder = new ActivityRef(this);
    }

    public void onPreInit() {
    }

    public void onPostInit() {
    }

    /**
     * onPreInit and onPostInit run here on the calling thread right after the thread starts, so
     * they may run before or after initHolder. Only onAsyncReady is ordered after the background
     * step.
     */
    private void startBackgroundInit() {
        final FrameActivity self = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                self.initHolder();
                handler.sendMessage(handler.obtainMessage(225808, new ActivityRef(self)));

            }
        }).start();
        onPreInit();
        onPostInit();
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that first loads
     * this class, so handleMessage runs on that thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 225808) {
                ((ActivityRef) msg.obj).notifyReady();
            }
        }
    };

    public void onClickView(View v) {
    }

    @Override
    public void onClick(View v) {
        onClickView(v);
    }

    public void onAfterCreate() {
    }

    public void onBeforeDestroy() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootView();
        startBackgroundInit();
        onAfterCreate();
    }

    @Override
    protected void onDestroy() {
        onBeforeDestroy();
        super.onDestroy();
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a destroyed activity alive.
     * notifyReady does nothing once the activity has been collected.
     */
    private static class ActivityRef {

        private WeakReference<FrameActivity> ref = null;

        ActivityRef(FrameActivity activity) {
            ref = new WeakReference<FrameActivity>(activity);
        }

        void notifyReady() {
            FrameActivity activity = ref.get();
            if (activity != null) {
                activity.onAsyncReady();
            }
        }
    }
}
