/*
 * Exercises the collection flow in the example host's store chat screen against the stub server.
 * Three stickers and one GIF are collected through ValnezoStore, and each answer arrives through
 * the shared results queue. The pager is switched to the tab of type "-1" so its cells can be
 * read. The test taps a sticker cell and checks the sent message and the logged event sessions. It
 * then taps the header cell to open the manage overlay, removes one item and reorders another, and
 * finally destroys the activity and reloads the store to check what the server kept. The helpers
 * drive views with synthesised touches or clicks and settle the host between steps.
 */
package com.valnezo.store;

import static chatdemo.Views.findAll;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.adapter.EmojiTabPagerAdapter;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.cache.CollectionManager;
import com.valnezo.store.collection.CollectionEntryView;
import com.valnezo.store.collection.SelectableEmojiView;
import com.valnezo.store.emoji.model.EmojiItem;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.store.widget.DTStoreMessageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import chatdemo.ExampleHost;
import chatdemo.StoreChatActivity;
import stubs.server.StubServer;

/**
 * S9 in the example host: stickers and a GIF collected through ValnezoStore show in the store
 * keyboard's collection tab, a tapped one reaches the host's listener, and the manage overlay
 * opened from the tab removes one and moves one to the top of the server's list.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    /**
     * Receives the answers of both listeners below: Boolean.TRUE for a successful collect, "yes"
     * or "no" for an existence check, or a "failure code msg" string. next() takes them in order
     * of arrival.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(10);

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private Object next() throws InterruptedException {
        // Up to 300 rounds of idling the main looper and then waiting 100 ms, about thirty seconds
        // before failing.
        for (int i = 0; i < 300; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(100, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no answer");
    }

    private final DTOutcomeListener outcome = new DTOutcomeListener() {
        @Override
        public void onSuccess() {
            results.add(Boolean.TRUE);
        }

        @Override
        public void onFailure(int code, String msg) {
            results.add("failure " + code + " " + msg);
        }
    };

    private final CollectionExistsCallback exists = new CollectionExistsCallback() {
        @Override
        public void onSuccess(boolean existsOrNot) {
            results.add(existsOrNot ? "yes" : "no");
        }

        @Override
        public void onFailure(int code, String desc) {
            results.add("failure " + code + " " + desc);
        }
    };

    /** The keyboard's collection cells by code (GIF id for a GIF), the header cell under null. */
    private static Map<String, CollectionEntryView> cells(View pager, List<String> codes) {
        // The header cell goes under the null key, which HashMap allows. codes receives the
        // non-null codes in the order findAll visits the cells, and the test compares that order
        // as the display order.
        Map<String, CollectionEntryView> cells = new HashMap<String, CollectionEntryView>();
        for (CollectionEntryView cell : findAll(pager, CollectionEntryView.class, new ArrayList<CollectionEntryView>())) {
            // Cells without an item are skipped, so neither the map nor the list sees them.
            if (cell.getItem() != null) {
                String code = cell.getItem().header ? null : cell.getItem().sticker.emoji.getIdentifier();
                cells.put(code, cell);
                if (code != null) {
                    codes.add(code);
                }
            }
        }
        return cells;
    }

    /**
     * The down and up events go to the parent grid, in the grid's coordinates built from the
     * cell's left and top. For example, a cell at left 200 with width 100 is tapped at x = 250.
     */
    private static void tap(View cell) {
        View grid = (View) cell.getParent();
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // Both events share one timestamp, so the down and up form one immediate tap.
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ExampleHost.settle(1000);
    }

    /** Selects the overlay's tile of this code, then presses the button with this label. */
    private static void selectAndPress(View overlay, String code, String label) {
        // Clicks the first child of each tile with a matching code. If more than one tile had the
        // code, each of them would be clicked.
        for (SelectableEmojiView tile : findAll(overlay, SelectableEmojiView.class, new ArrayList<SelectableEmojiView>())) {
            if (code.equals(tile.item.emoji.getIdentifier())) {
                tile.getChildAt(0).performClick();
            }
        }
        // Every TextView whose text equals the label is clicked, not only the first one.
        for (TextView text : findAll(overlay, TextView.class, new ArrayList<TextView>())) {
            if (label.contentEquals(text.getText())) {
                text.performClick();
            }
        }
        ExampleHost.settle(2000);
    }

    /** Session ids of the recorded events that carry one, by event title. */
    private static Map<String, String> sessions() throws Exception {
        // A TreeMap keeps titles sorted, so comparing with the expected map does not depend on
        // event order. A later event with the same title overwrites an earlier one.
        Map<String, String> sessions = new TreeMap<String, String>();
        // Reads up to 100 recorded events from the local event store. Events with no parameters,
        // or with no session_id, are left out.
        for (BQMMEvent event : EmojiDao.getInstance().pollEvents(100)) {
            if (event.getEventParam() != null && new JSONObject(event.getEventParam()).has("session_id")) {
                sessions.put(event.getEventTitle(), new JSONObject(event.getEventParam()).getString("session_id"));
            }
        }
        return sessions;
    }

    @Test
    public void collectionTabSendsAndManagesTheCollectedItems() throws Exception {
        ActivityController<StoreChatActivity> controller = ExampleHost.start(StoreChatActivity.class);
        View screen = controller.get().getWindow().getDecorView();
        // Collects one code at a time and waits for each success before the next, so the server
        // sees smile, angry, calm and then the GIF, in that order.
        for (String code : new String[]{"smile", "angry", "calm"}) {
            ValnezoStore.collectSticker(code, outcome);
            assertEquals(Boolean.TRUE, next());
        }
        ValnezoStore.collectGif("gf01", outcome);
        assertEquals(Boolean.TRUE, next());

        // The pager is looked up by a fixed numeric view id.
        ViewPager pager = (ViewPager) screen.findViewById(335544324);
        List<EmojiPackage> tabs = ((EmojiTabPagerAdapter) pager.getAdapter()).getPackages();
        // Makes the tab of type "-1" current. If more than one tab matched, the last match would
        // stay current.
        for (int i = 0; i < tabs.size(); i++) {
            if ("-1".equals(tabs.get(i).getTab_type())) {
                pager.setCurrentItem(i);
            }
        }
        ExampleHost.settle(500);
        List<String> shown = new ArrayList<String>();
        Map<String, CollectionEntryView> cells = cells(pager, shown);
        // The expected order is the reverse of collection, newest first: gf01, calm, angry, smile.
        assertEquals(Arrays.asList("gf01", "calm", "angry", "smile"), shown);

        tap(cells.get("smile"));
        List<DTStoreMessageView> sent = findAll(screen, DTStoreMessageView.class, new ArrayList<DTStoreMessageView>());
        // The sent sticker is read from the first DTStoreMessageView found on the screen.
        assertEquals("smile", sent.get(0).getStickerCode());
        // The click's log event and the shown sticker's view event carry one id; no other click
        // event is logged.
        Map<String, String> sessions = sessions();
        Map<String, String> logged = new TreeMap<String, String>();
        // Both expected entries use viewEmoji's session id. The maps are equal only if the click
        // event has the same id and no other event carries a session_id.
        logged.put("clickBigEmojiOnCollectionKeyboard", sessions.get("viewEmoji"));
        logged.put("viewEmoji", sessions.get("viewEmoji"));
        assertEquals(logged, sessions);

        // The header cell is the null key of the cells map. Tapping it adds the manage overlay as
        // a new window.
        tap(cells.get(null));
        // The overlay is taken to be the last view added to the shadow window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(controller.get().getWindowManager())).getViews();
        View overlay = windows.get(windows.size() - 1);
        // Selects "angry" and presses the first label, then selects "smile" and presses the
        // second. The list checked afterwards shows angry gone and smile moved to the front:
        // smile, gf01, calm.
        selectAndPress(overlay, "angry", "删除");
        selectAndPress(overlay, "smile", "移至前面");
        shown.clear();
        // The returned map is discarded; only the refreshed order in shown is checked.
        cells(pager, shown);
        assertEquals(Arrays.asList("smile", "gf01", "calm"), shown);

        // The host's onDestroy destroys the store; the next load reads the collection from the
        // server again.
        controller.pause().stop().destroy();
        ExampleHost.settle(1000);
        ValnezoStore.load();
        // The removed sticker must answer "no" and the kept GIF "yes", as read after the reload.
        ValnezoStore.collectionHasSticker("angry", exists);
        assertEquals("no", next());
        ValnezoStore.collectionHasGif("gf01", exists);
        assertEquals("yes", next());
        final List<String> listed = new ArrayList<String>();
        // The order is asserted right after addListener returns, so the listener must report the
        // current list synchronously when it is added, or listed would still be empty.
        StoreManager.getCollectionManager().addListener(new CollectionManager.CollectionListener() {
            @Override
            public void onCollectionChanged(ArrayList<EmojiItem> list) {
                for (EmojiItem item : list) {
                    listed.add(item.emoji.getIdentifier());
                }
            }
        });
        assertEquals(Arrays.asList("smile", "gf01", "calm"), listed);
    }
}
