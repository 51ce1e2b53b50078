package com.valnezo.store.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.overlay.FloatingOverlay;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.store.visible.config.DTStoreCollectionManagerConfigProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/**
 * S9: the collection manage overlay (opened by the collection page's settings cell) shows the
 * user's collected stickers; selecting one and pressing delete removes it from the server's list,
 * move-to-top puts the selected one first; its buttons take the host's colours (S11).
 */
@RunWith(RobolectricTestRunner.class)
public class ManageOverlayTest {
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(10);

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

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ValnezoStore.initConfig(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret");
        ValnezoStore.setUserInfo("manager-" + System.nanoTime(), "Manager", DTGender.MALE, null, null, null, null);
        ValnezoStore.load();
    }

    @After
    public void tearDown() {
        ValnezoStore.destroy();
        StubServer.stop();
    }

    private Object next() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(100, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no answer");
    }

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static <T extends View> List<T> findAll(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            findAll(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    private static List<String> shownCodes(View overlay) {
        List<String> codes = new ArrayList<String>();
        for (SelectableEmojiView cell : findAll(overlay, SelectableEmojiView.class, new ArrayList<SelectableEmojiView>())) {
            codes.add(cell.item.emoji.getIdentifier());
        }
        return codes;
    }

    private static void select(View overlay, String code) {
        for (SelectableEmojiView cell : findAll(overlay, SelectableEmojiView.class, new ArrayList<SelectableEmojiView>())) {
            if (code.equals(cell.item.emoji.getIdentifier())) {
                cell.getChildAt(0).performClick();
            }
        }
    }

    private static void press(View overlay, String label) {
        for (TextView text : findAll(overlay, TextView.class, new ArrayList<TextView>())) {
            if (label.contentEquals(text.getText())) {
                text.performClick();
            }
        }
    }

    @Test
    public void overlayDeletesAndMovesToTop() throws Exception {
        for (String code : new String[]{"smile", "angry", "calm"}) {
            ValnezoStore.collectSticker(code, outcome);
            assertEquals(Boolean.TRUE, next());
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FloatingOverlay(activity);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View overlay = windows.get(windows.size() - 1);
        settle(10);
        List<String> codes = shownCodes(overlay);
        assertEquals(3, codes.size());

        select(overlay, "angry");
        press(overlay, "删除");
        settle(20);
        codes.remove("angry");
        assertEquals(codes, shownCodes(overlay));
        ValnezoStore.collectionHasSticker("angry", exists);
        assertEquals("no", next());

        String last = codes.get(codes.size() - 1);
        select(overlay, last);
        press(overlay, "移至前面");
        settle(20);
        assertEquals(last, shownCodes(overlay).get(0));
    }

    @Test
    public void hostColorsStyleTheOverlayButtons() {
        ValnezoStore.setCollectionManagerConfigProvider(new DTStoreCollectionManagerConfigProvider() {
            @Override
            public int moveToTopButtonTextColor() {
                return 0xFF00AA00;
            }

            @Override
            public int deleteButtonTextColor() {
                return 0xFF0000AA;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FloatingOverlay(activity);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        List<String> colors = new ArrayList<String>();
        for (TextView text : findAll(windows.get(windows.size() - 1), TextView.class, new ArrayList<TextView>())) {
            colors.add(text.getText() + ":" + Integer.toHexString(text.getCurrentTextColor()));
        }
        assertTrue(colors.toString(), colors.contains("移至前面:ff00aa00") && colors.contains("删除:ff0000aa"));
    }
}
