/*
 * Routes taps on an emoji grid to the owning EmojiView's emoji listener: the tapped position
 * indexes the emoji list, an entry whose code is "delete_flag" becomes a backspace, and any other
 * entry is handed over as the selected emoji.
 */
package com.ixdetec.bqmmsdk.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

final class EmojiItemClickListener implements OnItemClickListener {

    final EmojiView owner;

    private final List<Emoji> emojis;

    EmojiItemClickListener(EmojiView owner, List<Emoji> emojis) {
        this.owner = owner;
        this.emojis = emojis;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        // With no listener set on the owner, the tap is ignored.
        if (owner.emojiListener != null) {
            if (owner.emojiListener != null) {
                if (emojis.get(position).getEmoCode()
                        .equals("delete_flag")) {
                    owner.emojiListener.selectedBackSpace();
                } else {
                    owner.emojiListener.selectedEmoji(emojis.get(position));
                }
            }
        }
    }
}
