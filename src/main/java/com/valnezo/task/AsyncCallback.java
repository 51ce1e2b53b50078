/*
 * Delivers the outcome of an asynchronous operation to a subclass. callSuccess runs onSuccess
 * through the executor picked by the ExecType given at construction. callFailure always posts
 * onFailure to MainThread.uiHandler. The exec type is fixed for each instance, so every success of
 * one callback takes the same route.
 */
package com.valnezo.task;

public abstract class AsyncCallback {
    public static enum ExecType {
        UI, Heavy, Current, Background;

        /**
         * Returns a copy of the constants array, so a caller may write to the result without
         * changing any other caller's array.
         */
        public static ExecType[] copyOfValues()
        {
            return ((ExecType[]) ((ExecType[]) ExecType.values().clone()));
        }
    };

    /**
     * 返回成功，在mExecType指定的线程中执行。
     */
    protected abstract void onSuccess();

    /**
     * 返回失败，在UI线程中执行。
     *
     * @param errorCode 错误码
     * @param errText   错误提示信息
     */
    protected abstract void onFailure(int errorCode, String errText);

    private final ExecType mExecType;

    public void callSuccess() {
        // Current runs onSuccess synchronously on the caller's thread before callSuccess returns,
        // while the other cases queue it and return at once. A null exec type makes this switch
        // throw NullPointerException.
        switch (mExecType) {
            case UI:
                MainThread.uiHandler.post(new Runnable() {
                    public void run() {
                        onSuccess();
                    }
                });
                break;
            case Heavy:
                TaskExecutor.runTask(new Runnable() {
                    public void run() {
                        onSuccess();
                    }
                });
                break;
            case Background:
                MainThread.backgroundHandler.post(new Runnable() {
                    public void run() {
                        onSuccess();
                    }
                });
                break;
            case Current:
                onSuccess();
                break;
        }
    }

    public void callFailure(final int errorCode, final String errText) {
        MainThread.uiHandler.post(new Runnable() {
            public void run() {
                onFailure(errorCode, errText);
            }
        });
    }

    public AsyncCallback(ExecType execType) {
        mExecType = execType;
    }
}
