/*
 * Callback for an operation's outcome: success, or failure with a code and a message.
 */
package com.valnezo.sdk.visible;

public interface DTOutcomeListener {

    void onSuccess();

    void onFailure(int code, String msg);
}
