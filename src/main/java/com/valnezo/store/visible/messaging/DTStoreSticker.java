/*
 * Two immutable public strings, set once by the constructor.
 */
package com.valnezo.store.visible.messaging;

/**
 * 发送的表情：表情的 guid 与表情码。
 */
public class DTStoreSticker {
  public final String guid;
  public final String emoji;

  public DTStoreSticker(String guid, String emoji) {
    this.guid = guid;
    this.emoji = emoji;
  }
}
