package com.valnezo.sdk.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.baseframe.storage.AdSession;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.visible.state.StatefulMedia;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.sdk.widget.GifView;
import com.valnezo.store.ValnezoStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import stubs.server.StubServer;

/**
 * S8: a received GIF, once loaded, opens the GIF viewer (ImageDetail) on a tap, which shows the
 * same GIF enlarged.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailTest {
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

    private static boolean waitReady(StatefulMedia media) throws InterruptedException {
        for (int i = 0; i < 50 && media.getState() != StatefulMedia.LoadState.READY; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return media.getState() == StatefulMedia.LoadState.READY;
    }

    private static GifView findGif(View root) {
        if (root instanceof GifView) {
            return (GifView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            GifView found = findGif(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tappedGifOpensTheViewer() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        DTImageView received = new DTImageView(chat);
        chat.setContentView(received);
        String token = new AdSession(base + "/files/wave.gif", "session-1", false).encode();
        ValnezoStore.loadImageInto(received, token, "gf01", 100, 100);
        assertEquals(true, waitReady(received));

        received.performClick();
        Intent intent = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(base + "/files/wave.gif", intent.getStringExtra("gif_url"));
        ImageDetail viewer = Robolectric.buildActivity(ImageDetail.class, intent).setup().get();
        GifView gif = findGif(viewer.getWindow().getDecorView());
        assertEquals(true, waitReady(gif));
    }
}
