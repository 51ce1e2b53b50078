package com.valnezo.store.visible.messaging;

import com.valnezo.sdk.model.DTImage;

/**
 * 发送消息的监听器。
 */

public interface DTStoreSendMessageListener {
    /**
     * 发送表情。
     *
     * @param message 发送的表情。
     */
    void onSendSticker(DTStoreSticker message);

    /**
     * 发送动图。
     *
     * @param message 发送的动图。
     */
    void onSendDTImage(DTImage message);
}
