/*
 * Unpacks network results sent as Messages and calls the ResponseHandler stored in the message's
 * Bundle under "response_callback", on the thread this handler is bound to.
 */
package com.ixdetec.sop.api.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ResponseMessageHandler extends Handler {

    final NetworkManager manager;

    ResponseMessageHandler(NetworkManager owner) {
        manager = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle data;

        data = msg.getData();
        if (data == null) {
            return;
        }
        final NetworkManager.ResponseHandler handler = (NetworkManager.ResponseHandler) data
                .getSerializable("response_callback");
        switch (msg.what) {
            // 0x0064 delivers the "response_string" entry to onSuccess, or "" when that entry is
            // absent.
            case 0x0064:
                handler.onSuccess(data.getString("response_string", ""));
                break;
            case 0x0065:
                Throwable throwable = (Throwable) data
                        .getSerializable("response_throwable");
                // A failure message without a throwable is dropped, so onFailure never receives
                // null.
                if (throwable == null)
                    return;
                handler.onFailure(throwable);
                break;
            default:
                return;
        }
    }
}
