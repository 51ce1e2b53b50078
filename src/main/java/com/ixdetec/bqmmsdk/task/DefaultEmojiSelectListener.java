/*
 * Default handler for an emoji chosen in the popup. When BQMM has a send-message listener, it
 * sends the emoji, clears the edit view, reports a "send" statistic for the emoji's package and
 * dismisses the popup. With no such listener, the selection is ignored and the popup stays open.
 */
package com.ixdetec.bqmmsdk.task;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.OnEmojiSelectListener;
import com.ixdetec.bqmmsdk.sdk.StatisticsReporter;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;

import java.util.ArrayList;
import java.util.List;

class DefaultEmojiSelectListener implements OnEmojiSelectListener {
    final BQMMPopupViewTask popupTask;

    DefaultEmojiSelectListener(BQMMPopupViewTask popupTask) {
        this.popupTask = popupTask;
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        if (BQMM.getInstance().getBqmmSendMsgListener() != null) {
            BQMM.getInstance().getBqmmSendMsgListener().onSendFace(emoji);
            BQMM.getInstance().getEditView().setText("");
            // Copies the emoji's guid, code and text into a one-element Emoticon list, the form
            // the statistics report takes.
            List<Emoticon> emoticons = new ArrayList<Emoticon>();
            Emoticon emoticon = new Emoticon();
            emoticon.setGuid(emoji.getGuid());
            emoticon.setEmoCode(emoji.getEmoCode());
            emoticon.setEmoText(emoji.getEmoText());
            emoticons.add(emoticon);
            if (emoticons != null && emoticons.size() > 0) {
                StatisticsReporter.report(popupTask.context,
                        emoji.getPackageId(), "send",
                        emoticons);
            }
            popupTask.dismissPopup();
        }
    }

}
