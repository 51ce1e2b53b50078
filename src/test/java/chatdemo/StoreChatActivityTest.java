package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.adapter.EmojiTabPagerAdapter;
import com.ixdetec.bqmmsdk.widget.EmojiCellView;
import com.valnezo.store.activity.DTStoreEmojiDetailActivity;
import com.valnezo.store.widget.DTStoreMessageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The sticker store SDK as the example host wires it (StoreChatActivity), against the stub server:
 * the start (S1) and the store keyboard (S4).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreChatActivityTest {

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
    public void startSignsTheUserInAndGetsAStoreToken() throws Exception {
        StoreChatActivity activity = ExampleHost.start(StoreChatActivity.class).get();
        Context app = RuntimeEnvironment.getApplication();

        JSONObject setUser = null;
        for (JSONObject event : StubServer.events()) {
            if (event.getString("event_title").equals("developerSetUser")) {
                setUser = event.getJSONObject("event_params");
            }
        }
        assertNotNull(setUser);
        assertEquals(StoreChatActivity.USER_ID, setUser.getString("user_id"));
        assertNotNull(app.getSharedPreferences("valnezo_account", 0).getString("OPEN_ID", null));
        assertNotNull(app.getSharedPreferences("accessToken", 0).getString("token", null));
        // The keyboard's new-package check is a token-signed store request: its answer shows the badge.
        assertEquals(View.VISIBLE, activity.keyboard.findViewById(335544323).getVisibility());
    }

    @Test
    public void keyboardShowsPackagesAndSendsThePickedSticker() throws Exception {
        StoreChatActivity activity = ExampleHost.start(StoreChatActivity.class).get();
        ViewPager pager = (ViewPager) activity.keyboard.findViewById(335544324);
        EmojiTabPagerAdapter tabs = (EmojiTabPagerAdapter) pager.getAdapter();
        assertTrue(tabs.getCount() >= 2);

        int stickerTab = -1;
        for (int i = 0; i < tabs.getCount() && stickerTab < 0; i++) {
            if (tabs.getPackages().get(i).getName() != null) {
                stickerTab = i;
            }
        }
        pager.setCurrentItem(stickerTab);
        ExampleHost.settle(1000);
        EmojiCellView cell = findAll(pager, EmojiCellView.class, new ArrayList<EmojiCellView>()).get(0);
        GridView grid = (GridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        ExampleHost.settle(1000);

        List<DTStoreMessageView> sent = findAll(activity.messages, DTStoreMessageView.class, new ArrayList<DTStoreMessageView>());
        assertEquals(1, sent.size());
        assertEquals(1, StubServer.callbacks().size());
        assertEquals("send", StubServer.callbacks().get(0).getString("action"));
    }

    @Test
    public void receivedStickerShowsWithItsPromotionAndOpensTheDetail() throws Exception {
        StoreChatActivity activity = ExampleHost.start(StoreChatActivity.class).get();
        DTStoreMessageView message = new DTStoreMessageView(activity);
        activity.messages.addView(message);
        message.showSticker("wave");
        ExampleHost.settle(3000);

        StringBuilder texts = new StringBuilder();
        for (TextView text : findAll(message, TextView.class, new ArrayList<TextView>())) {
            if (text.isShown()) {
                texts.append(text.getText()).append('|');
            }
        }
        assertTrue(texts.toString(), texts.toString().contains("Waves are here"));
        assertEquals("wave", message.getStickerCode());

        message.performClick();
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DTStoreEmojiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").endsWith("promo.html"));
        assertEquals("wave", detail.getStringExtra("emoji_code"));
    }
}
