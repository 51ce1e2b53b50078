package com.valnezo.sdk.callback;

import java.util.List;

/**
 * Async callback of load strings.
 */
public interface StringsCallback {
    /**
     * Receives the loaded strings when a load succeeds.
     */
    void onResult(List<String> result);

    void onError(int requestCode, String msg);
}
