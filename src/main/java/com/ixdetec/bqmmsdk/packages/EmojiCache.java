package com.ixdetec.bqmmsdk.packages;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.emoji.recommend.EmojiDrawableSource;
import com.ixdetec.bqmmsdk.emoji.recommend.EmojiTabIconSource;
import com.ixdetec.bqmmsdk.emojikeyboard.WebGifListener;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.MessageListener;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.valnezo.sdk.ui.state.DisplayState;
import com.valnezo.store.session.SessionPayload;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;

import java.util.List;

/**
 * The later engine's name for the engine itself: it hands every call on to SdkManager, so the
 * store facade, the keyboard and the store screens run on one engine.
 */
public class EmojiCache {

    private static EmojiCache instance;
    private final EmojiSender emojiSender = new EmojiSender();

    public static synchronized EmojiCache getInstance() {
        if (instance == null) {
            instance = new EmojiCache();
        }
        return instance;
    }

    /**
     * The engine keeps the app id where it keeps the host's name; both are the app id here.
     */
    public void init(Context context, String appId, String appSecret) {
        SdkManager.getInstance().init(context, appId, appId, appSecret);
    }

    public Context getContext() {
        return SdkManager.getInstance().getContext();
    }

    public void attachKeyboard(DTStoreKeyboard keyboard) {
        SdkManager.getInstance().setKeyboard(keyboard, new DisplayState() {
        });
    }

    public DTStoreKeyboard getKeyboard() {
        return SdkManager.getInstance().getKeyboard();
    }

    public void attachEditView(DTStoreEditView editView) {
        SdkManager.getInstance().setEditView(editView);
    }

    public DTStoreEditView getEditView() {
        return SdkManager.getInstance().getEditView();
    }

    /**
     * Starts the keyboard once the keyboard and the edit view are attached.
     */
    public void enable() {
        SdkManager.getInstance().initKeyboard();
    }

    /**
     * The picked sticker reaches the listener with its guid, found by its code.
     */
    public void setStickerListener(final StickerListener listener) {
        SdkManager.getInstance().setListener(new MessageListener() {
            @Override
            public void onResult(String payload) {
                String code = SessionPayload.parse(payload).payload;
                List<Emoji> emojis = EmojiDao.getInstance().getEmojisByCode(code);
                String guid = emojis.size() > 0 ? emojis.get(0).getGuid() : null;
                listener.onSticker(guid, payload);
            }
        });
    }

    public EmojiSender getEmojiSender() {
        return emojiSender;
    }

    public void setDrawableProvider(EmojiDrawableSource source) {
        SdkManager.getInstance().setWebHandler(source);
    }

    public WebGifListener getEmojiResource() {
        return SdkManager.getInstance().getWebHandler();
    }

    public void setTabIconProvider(EmojiTabIconSource source) {
        SdkManager.getInstance().setEmojiHandler(source);
    }
}
