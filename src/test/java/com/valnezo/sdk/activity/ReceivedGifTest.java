/*
 * Checks that a received GIF rendered in a DTImageView shows pendant texts only when it has a
 * promotion. Setup starts the stub server, keeping its base URL for file links, then configures
 * and loads the store. The received helper wraps a file URL in an AdSession token, loads it into a
 * new view on the activity and waits for the view to reach READY. The test then rebuilds the
 * visible text of the promoted view until the expected text appears, and checks that the plain
 * view shows none.
 */
package com.valnezo.sdk.activity;

import static chatdemo.Views.findAll;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.ixdetec.baseframe.storage.AdSession;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.visible.state.StatefulMedia;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.ValnezoStore;
import com.valnezo.util.PrefStore;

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

import stubs.server.StubServer;

/**
 * Received GIFs in DTImageView, S10: a GIF with a promotion gets the promotion's pendant texts, on
 * the promotion config fetched at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedGifTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubServer.start();
        ValnezoStore.initConfig(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret");
        ValnezoStore.setUserInfo("viewer", "Viewer", DTGender.MALE, null, null, null, null);
        ValnezoStore.load();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Runs up to 50 rounds of sleeping 100 ms and advancing the main looper's clock by 100 ms. It
     * returns whether READY was reached instead of failing, so each caller decides what a timeout
     * means.
     */
    private static boolean waitReady(StatefulMedia media) throws InterruptedException {
        for (int i = 0; i < 50 && media.getState() != StatefulMedia.LoadState.READY; i++) {
            Thread.sleep(100);
            // idleFor moves the paused looper's clock forward, so posts delayed within those 100
            // ms run as well.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return media.getState() == StatefulMedia.LoadState.READY;
    }

    private DTImageView received(Activity chat, String gifId, String file) throws InterruptedException {
        DTImageView view = new DTImageView(chat);
        chat.setContentView(view);
        // The token encodes the file's URL on the stub server together with a fixed session id.
        String token = new AdSession(base + "/files/" + file, "session-1", false).encode();
        ValnezoStore.loadImageInto(view, token, gifId, 100, 100);
        assertTrue(waitReady(view));
        return view;
    }

    @Test
    public void promotedGifShowsThePromotionTexts() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // Asserts that the promotion config was fetched and stored during setUp, before any GIF is
        // loaded.
        assertNotNull(PrefStore.get(chat).getString(PrefStore.Key.CONFIG_TEXT, null));
        DTImageView plain = received(chat, "gf02", "cat.gif");
        DTImageView promoted = received(chat, "gf01", "wave.gif");
        StringBuilder texts = new StringBuilder();
        // Up to 30 rounds. Each round waits for READY again and rebuilds the joined text of the
        // visible TextViews, for example "Say hello|", because the pendant may show only after the
        // view first becomes ready.
        for (int i = 0; i < 30 && texts.indexOf("Say hello") < 0; i++) {
            waitReady(promoted);
            texts.setLength(0);
            for (TextView text : findAll(promoted, TextView.class, new ArrayList<TextView>())) {
                texts.append(text.isShown() ? text.getText() + "|" : "");
            }
        }
        assertTrue(texts.toString(), texts.toString().contains("Say hello"));
        for (TextView text : findAll(plain, TextView.class, new ArrayList<TextView>())) {
            // A plain GIF may contain TextViews, but none of them may be both shown and non-empty.
            assertFalse(text.isShown() && text.getText().length() > 0);
        }
    }
}
