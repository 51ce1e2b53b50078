/*
 * Routes emoji actions to a host that supplies an edit view and a sender. The host is held only
 * through a weak reference, so every method does nothing once it has been collected. Sending
 * passes an encoded token and the emoji text to the host's sender, then reports that single use to
 * a remote callback API. The other methods act on the edit view directly.
 */
package com.ixdetec.bqmmsdk.emoji.recommend;

import android.view.KeyEvent;
import android.widget.EditText;

import com.valnezo.store.api.endpoint.CallbackApi;
import com.valnezo.store.api.model.Emoji2;
import com.valnezo.store.session.SessionToken;
import com.valnezo.store.widget.DTStoreEditView;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.packages.EmojiSender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EmojiInserter implements EmojiInputListener {

  private final WeakReference<EmojiCache> hostRef;

  public EmojiInserter(EmojiCache host) {
    hostRef = new WeakReference<EmojiCache>(host);
  }

  /**
   * The usage report is made only after a send; with no host or no sender, neither happens.
   */
  public void sendEmoji(Emoji emoji, String extra) {
    EmojiCache host = hostRef.get();
    if (host == null)
      return;
    EmojiSender sender = host.getEmojiSender();
    if (sender == null)
      return;
    // The token pairs the emoji code with the caller's extra string; its encoded form is sent,
    // with the emoji text alongside.
    sender.send(new SessionToken(emoji.getEmoCode(), extra).encode(), emoji.getEmoText());
    Emoji2 usage = new Emoji2();
    usage.setGuid(emoji.getGuid());
    usage.setEmoCode(emoji.getEmoCode());
    usage.setEmoText(emoji.getEmoText());
    usage.setPackageId(emoji.getPackageId());

    List<Emoji2> usages = new ArrayList<>();
    usages.add(usage);
    new CallbackApi().reportEmojiUsages("send", usages);
  }

  public void deleteChar() {
    EmojiCache host = hostRef.get();
    if (host == null)
      return;
    sendBackspace(host.getEditView());
  }

  public void addEmoji(Emoji emoji) {
    EmojiCache host = hostRef.get();
    if (host == null)
      return;
    DTStoreEditView dtStoreEditView = host.getEditView();
    if (dtStoreEditView != null)
      dtStoreEditView.addEmoji(emoji);
  }

  public void addEmoji(String code) {
    EmojiCache host = hostRef.get();
    if (host == null) return;
    DTStoreEditView dtStoreEditView = host.getEditView();
    if (dtStoreEditView != null) dtStoreEditView.addEmoji(code);
  }

  private void sendBackspace(EditText targetView) {
    if (targetView != null) {
      // Simulates a soft-keyboard delete by dispatching only a key-down DEL event to the view.
      targetView.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }
  }
}
