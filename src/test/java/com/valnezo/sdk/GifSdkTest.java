package com.valnezo.sdk;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.visible.state.StatefulMedia;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.sdk.widget.GifView;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.valnezo.store.widget.DTStoreEditView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The GIF SDK through the store facade: the search panel (J5), suggestions above the input box
 * (J6) and a received GIF (J11), against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class GifSdkTest {
    private final List<DTImage> sent = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ValnezoStore.initConfig(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret");
        ValnezoStore.setUserInfo("u1", "User", DTGender.MALE, "addr", "u1@example.com", "123", new JSONObject());
        ValnezoStore.load();
        ValnezoStore.setSendMessageListener(new DTStoreSendMessageListener() {
            @Override
            public void onSendSticker(DTStoreSticker message) {
            }

            @Override
            public void onSendDTImage(DTImage message) {
                sent.add(message);
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        idle(10);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the first cell of the grid whose GIF has loaded.
     */
    private boolean tapLoadedCell(GridView grid) throws InterruptedException {
        for (int attempt = 0; attempt < 50; attempt++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                GifView gif = find(cell, GifView.class);
                if (gif != null && gif.getState() == StatefulMedia.LoadState.READY) {
                    int position = grid.getFirstVisiblePosition() + i;
                    return grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
                }
            }
            idle(1);
        }
        return false;
    }

    @Test
    public void searchPanelSendsPickedGif() throws Exception {
        ValnezoStore.showValnezoPopup(activity);
        idle(30);
        PopupWindow panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        GridView grid = find(panel.getContentView(), GridView.class);
        assertNotNull(grid);
        assertTrue(tapLoadedCell(grid));
        idle(5);
        assertEquals(1, sent.size());
        assertNotNull(sent.get(0).getToken());
    }

    @Test
    public void suggestionsFollowTheWhiteList() throws Exception {
        FrameLayout root = new FrameLayout(activity);
        DTStoreEditView input = new DTStoreEditView(activity);
        root.addView(input);
        activity.setContentView(root);
        ValnezoStore.setupSearchPopupAboveView(root, input);

        input.setText("zzz");
        idle(20);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup == null || !popup.isShowing());

        input.setText("hello");
        idle(20);
        popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup strip = (ViewGroup) popup.getContentView();
        GifView gif = find(strip, GifView.class);
        for (int i = 0; i < 50 && gif.getState() != StatefulMedia.LoadState.READY; i++) {
            idle(1);
        }
        int x = (gif.getLeft() + gif.getRight()) / 2;
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, gif.getBottom() / 2, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, gif.getBottom() / 2, 0));
        idle(5);
        assertEquals(1, sent.size());
        assertFalse(popup.isShowing());
    }

    @Test
    public void receivedGifLoadsFromItsToken() throws Exception {
        ValnezoStore.showValnezoPopup(activity);
        idle(30);
        PopupWindow panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tapLoadedCell(find(panel.getContentView(), GridView.class)));
        idle(5);
        DTImage image = sent.get(0);

        DTImageView view = new DTImageView(activity);
        activity.setContentView(view);
        ValnezoStore.loadImageInto(view, image.getToken(), image.getId(), 100, 100);
        for (int i = 0; i < 50 && view.getState() != StatefulMedia.LoadState.READY; i++) {
            idle(1);
        }
        assertEquals(StatefulMedia.LoadState.READY, view.getState());
    }
}
