package com.valnezo.store.visible.messaging;

import com.valnezo.sdk.model.DTImage;

/**
 * Receives stickers and images chosen to be sent.
 */
public interface DTStoreSendMessageListener {
  /**
   * Called when a sticker is to be sent.
   * @param sticker the sticker
   */
  void onSendSticker(String sticker);

  /**
   * Called when an image is to be sent.
   * @param bqmmImage the image
   */
  void onSendDTImage(DTImage bqmmImage);
}
