/*
 * Lets a result callback choose the thread its success handler runs on, while failures are always
 * posted to the main thread. callSuccess routes onSuccess by the exec type fixed at construction:
 * posted to the main or background handler, queued on the heavy pool, or called directly.
 */
package com.valnezo.executor;

public abstract class TaskCallback {

    public enum ExecType {
        UI,
        Heavy,
        Current,
        Background;

        /**
         * Returns a copy of the constants, so callers can change the array without affecting the
         * enum.
         */
        public static ExecType[] copyValues() {
            return values().clone();
        }
    }

    private final ExecType mExecType;

    public TaskCallback(ExecType execType) {
        mExecType = execType;
    }

    protected abstract void onSuccess();

    protected abstract void onFailure(final int errorCode, final String errorMsg);

    public void callSuccess() {
        // A null exec type makes this switch throw NullPointerException.
        switch (mExecType) {
            case UI:
                Threads.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess();
                    }
                });
                break;
            case Heavy:
                HeavyExecutor.runTask(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess();
                    }
                });
                break;
            case Background:
                Threads.backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess();
                    }
                });
                break;
            case Current:
                // Runs synchronously on whatever thread called callSuccess.
                onSuccess();
                break;
            default:
                break;
        }
    }

    public void callFailure(final int errorCode, final String errorMsg) {
        Threads.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(errorCode, errorMsg);
            }
        });
    }
}
