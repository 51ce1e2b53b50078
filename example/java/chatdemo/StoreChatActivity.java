/*
 * Builds the sticker store's chat screen in code with the same layout as the emoji screen, but
 * with a GIF button in the input row and a keyboard that takes the fragment manager. After the
 * shared setup, the send listener, edit view, keyboard and search popup are registered with the
 * store facade before load is called. Stickers and images chosen in the SDK arrive through the
 * listener and are appended as message views. Typed text is appended by the send button's own
 * click listener, which then clears the edit view, and onDestroy tears the store down.
 */
package chatdemo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.valnezo.store.widget.DTStoreMessageView;
import com.valnezo.store.widget.DTStoreSendButton;

/**
 * The host's chat screen for the sticker store SDK: keyboard and edit view handed to ValnezoStore,
 * a button for the GIF panel, received stickers and text shown in DTStoreMessageView and GIFs in
 * DTImageView.
 */
public class StoreChatActivity extends FragmentActivity {
    LinearLayout messages;
    DTStoreEditView editView;
    DTStoreSendButton sendButton;
    DTStoreKeyboard keyboard;
    Button gifButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HostInit.start(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messages);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        LinearLayout inputRow = new LinearLayout(this);
        gifButton = new Button(this);
        gifButton.setText("GIF");
        editView = new DTStoreEditView(this);
        sendButton = new DTStoreSendButton(this);
        sendButton.setText("Send");
        inputRow.addView(gifButton);
        inputRow.addView(editView, new LinearLayout.LayoutParams(0, -2, 1));
        inputRow.addView(sendButton);
        root.addView(inputRow);
        keyboard = new DTStoreKeyboard(this, getSupportFragmentManager());
        root.addView(keyboard, new LinearLayout.LayoutParams(-1, Math.round(240 * getResources().getDisplayMetrics().density)));
        setContentView(root);

        ValnezoStore.setSendMessageListener(new DTStoreSendMessageListener() {
            @Override
            public void onSendSticker(DTStoreSticker sticker) {
                DTStoreMessageView view = new DTStoreMessageView(StoreChatActivity.this);
                // Only the sticker's emoji field is passed to the message view.
                view.showSticker(sticker.emoji);
                messages.addView(view);
            }

            @Override
            public void onSendDTImage(DTImage image) {
                DTImageView view = new DTImageView(StoreChatActivity.this);
                // The image is fetched by its token and id and sized by its reported width and
                // height, and its view is appended to the list right away.
                ValnezoStore.loadImageInto(view, image.getToken(), image.getId(), image.getWidth(), image.getHeight());
                messages.addView(view);
            }
        });
        ValnezoStore.setEditText(editView);
        ValnezoStore.setKeyboard(keyboard);
        // The search popup is placed relative to the whole input row rather than to the edit view
        // alone.
        ValnezoStore.setupSearchPopupAboveView(inputRow, editView);
        ValnezoStore.load();
        sendButton.addOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed text, even an empty string, is echoed as a message view; the field is
                // cleared only after its text has been read, so the message keeps it.
                DTStoreMessageView view = new DTStoreMessageView(StoreChatActivity.this);
                view.showText(editView.getText().toString());
                messages.addView(view);
                editView.setText("");
            }
        });
        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValnezoStore.showValnezoPopup(StoreChatActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        ValnezoStore.destroy();
        super.onDestroy();
    }
}
