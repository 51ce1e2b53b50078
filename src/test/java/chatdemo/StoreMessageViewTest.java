/*
 * Checks DTStoreMessageView inside the example host against the stub server: a sticker shown by
 * its code, with its tip text and the detail-page intent its tap starts, then a message mixing
 * text and emoji codes. Each view is added to the host's message list before it is filled, so it
 * sits in a shown window and the isShown filter below can pass.
 */
package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.widget.EmojiTextView2;
import com.valnezo.store.activity.DTStoreEmojiDetailActivity;
import com.valnezo.store.visible.messaging.DTStoreMessage;
import com.valnezo.store.widget.DTStoreMessageView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * S5: a received sticker in DTStoreMessageView in the example host's chat: shown as an image with
 * its promotion tip from the store, and a tap opens the promotion's detail page; a received text
 * with emojis shows their images.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreMessageViewTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void receivedStickerShowsItsPromotionAndOpensTheDetail() throws Exception {
        StoreChatActivity activity = ExampleHost.start(StoreChatActivity.class).get();
        DTStoreMessageView message = new DTStoreMessageView(activity);
        activity.messages.addView(message);
        message.showSticker("wave");
        // Settles 3000 ms before any check, so the sticker's image and tip are inspected only
        // after the host's main looper has had that long.
        ExampleHost.settle(3000);

        EmojiTextView2 sticker = Views.findAll(message, EmojiTextView2.class, new ArrayList<EmojiTextView2>()).get(0);
        assertTrue(sticker.getHasEmojiSpan());
        // drawn returns the bitmaps the text view draws; exactly one image must be drawn for the
        // sticker.
        assertEquals(1, KeyboardChatTest.drawn(sticker).size());
        StringBuilder texts = new StringBuilder();
        for (TextView text : Views.findAll(message, TextView.class, new ArrayList<TextView>())) {
            // Only shown text views count, joined with '|', and the joined string doubles as the
            // failure message.
            if (text.isShown()) {
                texts.append(text.getText()).append('|');
            }
        }
        assertTrue(texts.toString(), texts.toString().contains("Waves are here"));

        message.performClick();
        // Robolectric records the intent the click started instead of launching it; it must target
        // the detail activity with a url ending in promo.html and the emoji_code "wave".
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DTStoreEmojiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").endsWith("promo.html"));
        assertEquals("wave", detail.getStringExtra("emoji_code"));

        DTStoreMessageView mixed = new DTStoreMessageView(activity);
        activity.messages.addView(mixed);
        // Pairs of text and flag: the two entries flagged 1, "smile" and "calm", are the two
        // images the wait below expects.
        mixed.showMessage(DTStoreMessage.fromJSONArray(new JSONArray("[[\"hi \",0],[\"smile\",1],[\" there \",0],[\"calm\",1]]")), DTStoreMessageView.EMOJITYPE);
        final EmojiTextView2 text = Views.findAll(mixed, EmojiTextView2.class, new ArrayList<EmojiTextView2>()).get(0);
        // Polls until two bitmaps are drawn and they differ, so the same image drawn twice does
        // not pass.
        KeyboardStoreJobsTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Bitmap> emojis = KeyboardChatTest.drawn(text);
                return emojis.size() == 2 && !emojis.get(0).sameAs(emojis.get(1));
            }
        });
    }
}
