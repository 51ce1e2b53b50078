package com.ixdetec.bqmmsdk.manager;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;
import java.util.Map;

/**
 * Made when the keyboard starts: fills the engine's code-to-emoji map with the emojis of the
 * downloaded packages, in the background.
 */
final class StoreHelper {

    StoreHelper() {
        SdkManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<Emoji> emojis = EmojiDao.getInstance().getAllEmojis();
                Map<String, Emoji> map = SdkManager.getInstance().getEmojiMap();
                synchronized (map) {
                    for (Emoji emoji : emojis) {
                        if (map.get(emoji.getEmoCode()) == null) {
                            map.put(emoji.getEmoCode(), emoji);
                        }
                    }
                }
            }
        });
    }
}
