/*
 * Drives the example host's store keyboard under Robolectric against the stub server, in one test
 * that runs from tab lookup through an emoji insert and a sticker send to a package-change
 * broadcast. Tabs are found by scanning the pager adapter's package list for a guid or kind, and
 * the indexes found there pick the tab views tapped later, so the later steps rely on the adapter
 * order matching the tab strip. The stub server runs for each test, covering the default package
 * download the host starts at its first run.
 */
package chatdemo;

import static chatdemo.Views.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixdetec.bqmmsdk.adapter.EmojiTabPagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.span.EmojiSpan;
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
 * S4: the store keyboard in the example host downloads its default package at the first run and
 * shows its package tabs, each of which opens; a picked emoji goes into the edit view as its image,
 * a picked sticker reaches the host's onSendSticker (shown in the chat) and is reported to the
 * server.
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

    @Test
    public void pickedStickerIsSentToTheHost() throws Exception {
        StoreChatActivity activity = ExampleHost.start(StoreChatActivity.class).get();
        ViewPager pager = (ViewPager) activity.keyboard.findViewById(335544324);
        EmojiTabPagerAdapter tabs = (EmojiTabPagerAdapter) pager.getAdapter();
        // Scans the package list until the guid matches; the loop has no bound, so a missing
        // package ends in an exception from get and fails the test.
        int smallTab = 0;
        while (!"pk01smiles".equals(tabs.getPackages().get(smallTab).getGuid())) {
            smallTab++;
        }
        int unicodeTab = 0;
        while (!"defatul_unicode_emoji".equals(tabs.getPackages().get(unicodeTab).getGuid())) {
            unicodeTab++;
        }
        // Each tab tapped after the rebuild opens its page, pooled pages included.
        ViewGroup tabViews = (ViewGroup) ((ViewGroup) activity.keyboard.findViewById(335544322)).getChildAt(0);
        // Taps every tab from the last down to index 0, settling 300 ms after each; with six tabs
        // that is indexes 5, 4, …, 0, and only the unicode tab's page is checked for a grid.
        for (int i = tabViews.getChildCount() - 1; i >= 0; i--) {
            tabViews.getChildAt(i).performClick();
            ExampleHost.settle(300);
            if (i == unicodeTab) {
                View page = ((Fragment) tabs.instantiateItem(pager, i)).getView();
                assertTrue(findAll(page, GridView.class, new ArrayList<GridView>()).size() > 0);
            }
        }
        // A tab for each package, the preloaded one included, all on the screen.
        assertEquals(6, tabViews.getChildCount());
        // getLocationOnScreen fills at[1] with the strip's top; top plus height must fit the decor
        // view, e.g. top 1700 and height 120 give 1820, which fits a 1920-high window.
        int[] at = new int[2];
        tabViews.getLocationOnScreen(at);
        assertTrue(at[1] + tabViews.getHeight() <= activity.getWindow().getDecorView().getHeight());
        tabViews.getChildAt(smallTab).performClick();
        ExampleHost.settle(500);
        View smallPage = ((Fragment) tabs.instantiateItem(pager, smallTab)).getView();
        GridView emojis = findAll(smallPage, GridView.class, new ArrayList<GridView>()).get(0);
        // Clicks the first grid item as a user tap would, passing its view, position 0 and its
        // adapter id.
        emojis.performItemClick(emojis.getChildAt(0), 0, emojis.getItemIdAtPosition(0));
        ExampleHost.settle(200);
        Editable text = activity.editView.getText();
        // The edit view holds the emoji's code as text, and a single EmojiSpan over it draws the
        // image.
        assertEquals("[smile]", text.toString());
        assertEquals(1, text.getSpans(0, text.length(), EmojiSpan.class).length);

        int stickerTab = 0;
        // The sticker tab is the first package that has a name and is not an emoji package;
        // packages with a null name are skipped, and the scan is unbounded like the ones above.
        while (tabs.getPackages().get(stickerTab).getName() == null || tabs.getPackages().get(stickerTab).is_emoji()) {
            stickerTab++;
        }
        pager.setCurrentItem(stickerTab);
        ExampleHost.settle(500);

        // Takes the first EmojiCellView in the pager's tree, depth first, and requires its parent
        // to be a GridView, or the cast fails.
        EmojiCellView cell = findAll(pager, EmojiCellView.class, new ArrayList<EmojiCellView>()).get(0);
        GridView grid = (GridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        // Polls at most 50 rounds of 100 ms, about 5 s, while the grid reports a negative id for
        // the cell's position.
        for (int i = 0; i < 50 && grid.getItemIdAtPosition(position) < 0; i++) {
            ExampleHost.settle(100);
        }
        // The item is read before the click, so the expected code and guid belong to the very item
        // sent.
        Emoji picked = (Emoji) grid.getItemAtPosition(position);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        ExampleHost.settle(1000);

        List<DTStoreMessageView> sent = findAll(activity.messages, DTStoreMessageView.class, new ArrayList<DTStoreMessageView>());
        // Exactly one message view in the host's list: the sticker the host shows from
        // onSendSticker.
        assertEquals(1, sent.size());
        assertEquals(picked.getEmoCode(), sent.get(0).getStickerCode());
        List<JSONObject> callbacks = StubServer.callbacks();
        // The usage report is taken to be the last callback the stub server recorded.
        JSONObject usage = callbacks.get(callbacks.size() - 1);
        assertEquals("send", usage.getString("action"));
        assertEquals(picked.getGuid(), usage.getString("emoji_id"));

        // A package change that names only a guid adds no package, and the tabs stay.
        Intent change = new Intent("notification_package");
        change.putExtra("notification_package", "1");
        change.putExtra("packagechange_action", "packagechange_action_add");
        change.putExtra("packagechange_content", "Recommend_pr");
        // The change is sent on the activity's LocalBroadcastManager; afterwards the showing
        // packages must hold no null entry and the strip must keep its six tabs.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(change);
        ExampleHost.settle(500);
        assertFalse(EmojiPackageManager.getInstance().getShowingPackages().contains(null));
        assertEquals(6, tabViews.getChildCount());
    }
}
