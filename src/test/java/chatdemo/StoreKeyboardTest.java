package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixdetec.bqmmsdk.adapter.EmojiTabPagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.widget.EmojiCellView;
import com.valnezo.store.widget.DTStoreMessageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * S4: the store keyboard in the example host shows its package tabs; a picked emoji goes into the
 * edit view, a picked sticker reaches the host's onSendSticker (shown in the chat) and is reported
 * to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreKeyboardTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    static <T extends View> List<T> findAll(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                findAll(group.getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void pickedStickerIsSentToTheHost() throws Exception {
        StoreChatActivity activity = ExampleHost.start(StoreChatActivity.class).get();
        ViewPager pager = (ViewPager) activity.keyboard.findViewById(335544324);
        EmojiTabPagerAdapter tabs = (EmojiTabPagerAdapter) pager.getAdapter();
        assertTrue(tabs.getCount() >= 2);

        pager.setCurrentItem(0);
        ExampleHost.settle(500);
        GridView emojis = findAll(pager, GridView.class, new ArrayList<GridView>()).get(0);
        emojis.performItemClick(emojis.getChildAt(0), 0, emojis.getItemIdAtPosition(0));
        ExampleHost.settle(200);
        assertTrue(activity.editView.getText().length() > 0);

        int stickerTab = 0;
        while (tabs.getPackages().get(stickerTab).getName() == null) {
            stickerTab++;
        }
        pager.setCurrentItem(stickerTab);
        ExampleHost.settle(500);

        EmojiCellView cell = findAll(pager, EmojiCellView.class, new ArrayList<EmojiCellView>()).get(0);
        GridView grid = (GridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        for (int i = 0; i < 50 && grid.getItemIdAtPosition(position) < 0; i++) {
            ExampleHost.settle(100);
        }
        Emoji picked = (Emoji) grid.getItemAtPosition(position);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        ExampleHost.settle(1000);

        List<DTStoreMessageView> sent = findAll(activity.messages, DTStoreMessageView.class, new ArrayList<DTStoreMessageView>());
        assertEquals(1, sent.size());
        assertEquals(picked.getEmoCode(), sent.get(0).getStickerCode());
        List<JSONObject> callbacks = StubServer.callbacks();
        JSONObject usage = callbacks.get(callbacks.size() - 1);
        assertEquals("send", usage.getString("action"));
        assertEquals(picked.getGuid(), usage.getString("emoji_id"));
    }
}
