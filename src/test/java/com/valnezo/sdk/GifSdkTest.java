/*
 * Exercises the GIF SDK inside StoreChatActivity against the stub server. One test opens the panel
 * from the host's first button, taps a cell, finds the GIF shown in the chat and opens it in
 * ImageDetail; the other types into the edit view and checks when the suggestion strip shows.
 * setUp finds the chat list and the edit view once per test, and both helpers poll in 100 ms
 * steps, at most 50 rounds, because GIFs load asynchronously.
 */
package com.valnezo.sdk;

import static chatdemo.Views.find;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.valnezo.sdk.activity.ImageDetail;
import com.valnezo.sdk.visible.state.StatefulMedia;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.sdk.widget.GifView;
import com.valnezo.sdk.widget.search.FlowLayout;
import com.valnezo.store.widget.DTStoreEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import chatdemo.ExampleHost;
import chatdemo.StoreChatActivity;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The GIF SDK as the example host, StoreChatActivity, wires it, against the stub server: the search
 * panel (J5), suggestions above the input box (J6) and the picked GIF shown in the chat (J11), whose
 * tap opens it enlarged in the viewer (ImageDetail).
 */
@RunWith(RobolectricTestRunner.class)
public class GifSdkTest {
    private StoreChatActivity activity;
    /**
     * The first ScrollView's child, where the helpers look for the GIF the host shows.
     */
    private ViewGroup chat;
    private DTStoreEditView input;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = ExampleHost.start(StoreChatActivity.class).get();
        chat = (ViewGroup) find(activity.getWindow().getDecorView(), ScrollView.class).getChildAt(0);
        input = find(activity.getWindow().getDecorView(), DTStoreEditView.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Taps the grid's cell at index once its GIF has loaded.
     */
    private static boolean tapLoadedCell(GridView grid, int index) {
        // Retries until the cell at that child index holds a GifView in the READY state, settling
        // 100 ms between tries, and gives up with false after 50 tries.
        for (int attempt = 0; attempt < 50; attempt++) {
            View cell = grid.getChildAt(index);
            GifView gif = cell == null ? null : find(cell, GifView.class);
            if (gif != null && gif.getState() == StatefulMedia.LoadState.READY) {
                // index counts visible children, so the adapter position adds the first visible
                // position; first visible 0 and index 5 give position 5.
                int position = grid.getFirstVisiblePosition() + index;
                return grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
            }
            ExampleHost.settle(100);
        }
        return false;
    }

    /** The GIF the host shows in its chat list, once loaded. */
    private DTImageView shownGif() {
        DTImageView view = find(chat, DTImageView.class);
        // Waits for the first DTImageView in the chat to become READY, then asserts that it did.
        for (int i = 0; i < 50 && view != null && view.getState() != StatefulMedia.LoadState.READY; i++) {
            ExampleHost.settle(100);
        }
        assertEquals(StatefulMedia.LoadState.READY, view.getState());
        return view;
    }

    @Test
    public void panelGifShowsInTheChatAndOpensTheViewer() throws Exception {
        // The first Button in the window is taken as the host's GIF button.
        find(activity.getWindow().getDecorView(), Button.class).performClick();
        ExampleHost.settle(3000);
        PopupWindow panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        // The hot keywords share a row, each chip as wide as it measured.
        FlowLayout hot = find(panel.getContentView(), FlowLayout.class);
        assertTrue(hot.getChildCount() > 1);
        for (int i = 0; i < hot.getChildCount(); i++) {
            // Every chip's laid-out width must equal its measured width.
            assertEquals(hot.getChildAt(i).getMeasuredWidth(), hot.getChildAt(i).getWidth());
        }
        // Past the header row of four cells, the second trending GIF has no promotion: a tap on it opens the viewer.
        assertTrue(tapLoadedCell(find(panel.getContentView(), GridView.class), 5));
        ExampleHost.settle(500);

        shownGif().performClick();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetail.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("gif_url"), intent.getStringExtra("gif_url").endsWith("/files/cat.gif"));
        // The recorded intent is used to build the viewer, and setup runs it through create, start
        // and resume; its GifView must then load.
        ImageDetail viewer = Robolectric.buildActivity(ImageDetail.class, intent).setup().get();
        GifView gif = find(viewer.getWindow().getDecorView(), GifView.class);
        for (int i = 0; i < 50 && gif.getState() != StatefulMedia.LoadState.READY; i++) {
            ExampleHost.settle(100);
        }
        assertEquals(StatefulMedia.LoadState.READY, gif.getState());
    }

    @Test
    public void suggestionsFollowTheWhiteList() throws Exception {
        input.setText("zzz");
        ExampleHost.settle(2000);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup may be none at all, so "zzz" passes when no popup exists or the latest
        // one is hidden.
        assertTrue(popup == null || !popup.isShowing());

        input.setText("hello");
        ExampleHost.settle(2000);
        popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup strip = (ViewGroup) popup.getContentView();
        GifView gif = find(strip, GifView.class);
        for (int i = 0; i < 50 && gif.getState() != StatefulMedia.LoadState.READY; i++) {
            ExampleHost.settle(100);
        }
        int x = (gif.getLeft() + gif.getRight()) / 2;
        // A down and an up 50 ms apart at the GIF's centre x and half its bottom y, sent to the
        // strip so its own touch handling picks the GIF; with left 0 and right 200, x is 100.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, gif.getBottom() / 2, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, gif.getBottom() / 2, 0));
        ExampleHost.settle(500);
        // The picked GIF must appear loaded in the chat, and the strip must close.
        shownGif();
        assertFalse(popup.isShowing());
    }
}
