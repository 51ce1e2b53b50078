/*
 * Builds a chat screen in code: a scrolling message list on top, an input row of emoji toggle,
 * edit view and send button, and a fixed-height keyboard panel at the bottom. After the shared SDK
 * setup, the views and a send listener are handed to the BQMM singleton, and only then is load
 * called. The listener turns what the SDK sends into a text, a type and a JSON array of parts, and
 * appends a message view for it. Each text edit feeds the shortcut popup, and onDestroy tears down
 * the singleton.
 */
package chatdemo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;

import org.json.JSONArray;

import java.util.List;

/**
 * The host's chat screen for the emoji keyboard SDK: edit view, send button and keyboard handed to
 * BQMM, the shortcut popup started as the user types, and what the send listener receives shown as
 * messages in BQMMMessageText views.
 */
public class KeyboardChatActivity extends FragmentActivity {
    LinearLayout messages;
    BQMMEditView editView;
    BQMMSendButton sendButton;
    BQMMKeyboard keyboard;
    private int messageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Does its work once per process, so it has to come before any BQMM call here; later
        // screens reuse the same setup.
        HostInit.start(this);
        final BQMM bqmm = BQMM.getInstance();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messages);
        // Height 0 with weight 1 makes the message list take whatever height the input row and
        // keyboard leave; -1 is match-parent.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        LinearLayout inputRow = new LinearLayout(this);
        Button emojiButton = new Button(this);
        emojiButton.setText("Emoji");
        editView = new BQMMEditView(this);
        sendButton = new BQMMSendButton(this);
        sendButton.setText("Send");
        inputRow.addView(emojiButton);
        inputRow.addView(editView, new LinearLayout.LayoutParams(0, -2, 1));
        inputRow.addView(sendButton);
        root.addView(inputRow);
        keyboard = new BQMMKeyboard(this);
        // 240 is in dp and is scaled by screen density, so on a 2.0-density screen the keyboard
        // panel is 480 px tall.
        root.addView(keyboard, new LinearLayout.LayoutParams(-1, Math.round(240 * getResources().getDisplayMetrics().density)));
        setContentView(root);

        bqmm.setEditView(editView);
        bqmm.setSendButton(sendButton);
        bqmm.setKeyboard(keyboard);
        bqmm.setBqmmSendMsgListener(new IBqmmSendMessageListener() {
            @Override
            public void onSendFace(Emoji emoji) {
                // A single sticker becomes one part, [code, "2"], the same kind marker the mixed
                // path gives to non-emoji faces.
                JSONArray data = new JSONArray().put(new JSONArray().put(emoji.getEmoCode()).put("2"));
                showMessage(emoji.getEmoCode(), BQMMMessageText.FACETYPE, data);
            }

            @Override
            public void onSendMixedMessage(List<Object> parts, boolean containEmoji) {
                JSONArray data = new JSONArray();
                StringBuilder text = new StringBuilder();
                // Example: a text part "hi" followed by an emoji whose code is smile and whose
                // isEmoji is true give text "hi[smile]" and data [["hi","0"],["smile","1"]]; text
                // parts are marked 0, emoji 1 and other faces 2.
                for (Object part : parts) {
                    if (part instanceof Emoji) {
                        Emoji emoji = (Emoji) part;
                        data.put(new JSONArray().put(emoji.getEmoCode()).put(emoji.isEmoji() ? "1" : "2"));
                        text.append('[').append(emoji.getEmoCode()).append(']');
                    } else {
                        data.put(new JSONArray().put(part.toString()).put("0"));
                        text.append(part);
                    }
                }
                showMessage(text.toString(), containEmoji ? BQMMMessageText.EMOJITYPE : "text", data);
            }
        });
        bqmm.load();
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit passes the whole current text, not just the change, to the shortcut
                // popup.
                bqmm.startShortcutPopupWindow(s.toString(), editView);
            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboard.isKeyboardVisible()) {
                    keyboard.hideKeyboard();
                } else {
                    keyboard.showKeyboard();
                }
            }
        });
        keyboard.showKeyboard();
    }

    BQMMMessageText showMessage(String text, String type, JSONArray data) {
        BQMMMessageText view = new BQMMMessageText(this);
        // Ids run msg1, msg2 and on within one Activity instance, since the counter starts at zero
        // and only grows.
        view.showMessage("msg" + (++messageCount), text, type, data);
        messages.addView(view);
        return view;
    }

    @Override
    protected void onDestroy() {
        // The shared BQMM instance is ended before the Activity itself is torn down.
        BQMM.getInstance().destroy();
        super.onDestroy();
    }
}
