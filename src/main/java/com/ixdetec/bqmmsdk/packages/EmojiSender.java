package com.ixdetec.bqmmsdk.packages;

import com.ixdetec.bqmmsdk.manager.MessageListener;
import com.ixdetec.bqmmsdk.manager.SdkManager;

/**
 * Hands a picked sticker's message text to the host's listener, as the engine's EmojiSender does.
 */
public class EmojiSender {

    /**
     * payload is the encoded sticker code the host sends; emoText its text, for display only.
     */
    public void send(String payload, String emoText) {
        MessageListener listener = SdkManager.getInstance().getListener();
        if (listener != null) {
            listener.onResult(payload);
        }
    }
}
