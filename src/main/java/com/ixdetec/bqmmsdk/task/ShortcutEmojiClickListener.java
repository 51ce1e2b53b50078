package com.ixdetec.bqmmsdk.task;

import android.view.View;

import com.ixdetec.bqmmsdk.sdk.analytics.Analytics;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

/**
 * A tap on a loaded sticker of the shortcut popup: hands it to the select listener and records
 * the click.
 */
class ShortcutEmojiClickListener implements View.OnClickListener {

    final ShortcutImageUpdater updater;

    ShortcutEmojiClickListener(ShortcutImageUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(View v) {
        ShortcutImageCallback callback = updater.callback;
        if (callback.listener != null) {
            callback.listener.onEmojiSelect(callback.emoji);
            BQMMEventParam eventParam = new BQMMEventParam();
            eventParam.setPackageId(callback.emoji.getPackageId());
            eventParam.setEmojiId(callback.emoji.getGuid());
            Analytics.onEvent(Analytics.EventType.clickPopupEmoji.toString(), eventParam);
        }
    }
}
