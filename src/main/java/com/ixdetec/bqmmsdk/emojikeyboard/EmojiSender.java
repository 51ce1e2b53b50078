package com.ixdetec.bqmmsdk.emojikeyboard;

import android.view.KeyEvent;
import android.widget.EditText;

import com.valnezo.store.api.model.Emoji2;
import com.valnezo.store.remote.api.CallbackApi;
import com.valnezo.store.session.SessionPayload;
import com.valnezo.store.widget.DTStoreEditView;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.emoji.recommend.EmojiInputListener;
import com.ixdetec.bqmmsdk.manager.MessageListener;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Routes keyboard actions to the host's listener and edit view. The host is held weakly, and every
 * action does nothing to the host once it is collected.
 */
public final class EmojiSender implements EmojiInputListener {
    private final WeakReference<SdkManager> hostRef;

    public EmojiSender(SdkManager host) {
        this.hostRef = new WeakReference<SdkManager>(host);
    }

    /**
     * 发送表情
     */
    public void sendEmoji(Emoji emoji) {
        // One id, the current time in milliseconds, is used in both the payload and the stats
        // event, which links the two.
        String sessionId = String.valueOf(System.currentTimeMillis());
        sendEmoji(emoji, sessionId);

        // The click event is counted even when the host or its listener is gone.
        BQMMEventParam param = new BQMMEventParam();

        param.setPackageId(emoji.getPackageId());
        param.setEmojiId(emoji.getGuid());
        param.setSessionId(sessionId);

        EventManager.countEventWithParam(EventManager.EventType.clickBigEmojiOnKeyboard.toString(), param);
    }

    /**
     * Sends the sticker under a session id that the caller has already counted.
     */
    public void sendEmoji(Emoji emoji, String sessionId) {
        SdkManager host = hostRef.get();
        if (host != null) {
            MessageListener listener = host.getListener();
            if (listener != null) {
                listener.onResult(new SessionPayload(emoji.getEmoCode(), sessionId)
                        .encode());

                 Emoji2 data = new Emoji2();
                data.setGuid(emoji.getGuid());
                data.setEmoCode(emoji.getEmoCode());
                data.setEmoText(emoji.getEmoText());
                data.setPackageId(emoji.getPackageId());
                ArrayList<Emoji2> dataList = new ArrayList<Emoji2>();
                dataList.add(data);

                // A usage report is sent only when a host listener received the payload.
                new CallbackApi().reportEmojiUsages("send", dataList);
            }
        }
    }

    /**
     * 删除文本中的字符或表情
     */
    public void deleteChar() {
        SdkManager host = hostRef.get();
        if (host != null) {
            EditText textView = host.getEditView();
            if (textView != null) {
                // A synthetic DEL key-down with zero timestamps and the soft-keyboard flag, so the
                // edit view treats it as backspace. No key-up is sent.
                KeyEvent event = new KeyEvent(
                        0L,
                        0L,
                        KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL,
                        0,
                        0,
                        0,
                        0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);

                textView.dispatchKeyEvent(event);
            }
        }
    }

    /**
     * 拼接文字
     */
    public void insertEmoji(Emoji emoji) {
        SdkManager host = hostRef.get();
        if (host != null) {
            DTStoreEditView textView = host.getEditView();
            if (textView != null) {
                textView.addEmoji(emoji);
            }
        }
    }
    public void addEmoji(Emoji emoji) {
        insertEmoji(emoji);
    }

    public void addEmoji(String code) {
        insertEmojiCode(code);
    }

    /**
     * Inserts a raw emoji code string rather than an Emoji object.
     */
    public void insertEmojiCode(String code) {
        SdkManager host = hostRef.get();
        if (host != null) {
            DTStoreEditView textView = host.getEditView();
            if (textView != null) {
                textView.addEmoji(code);
            }
        }
    }
}
