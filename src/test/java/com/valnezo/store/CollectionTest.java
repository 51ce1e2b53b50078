package com.valnezo.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Pair;

import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.cache.CollectionManager;
import com.valnezo.store.cache.CollectionManager.ContentType;
import com.valnezo.store.emoji.model.EmojiItem;
import com.valnezo.store.visible.callback.CollectionExistsCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/**
 * Collections (S9) through ValnezoStore against the stub server: collect and look up, then the
 * manage overlay's remove and move-to-top on the same per-user list.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(10);

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ValnezoStore.initConfig(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret");
        ValnezoStore.setUserInfo("collector-" + System.nanoTime(), "Collector", DTGender.FEMALE, null, null, null, null);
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

    @Test
    public void collectedStickerAndGifAreFoundAfterwards() throws Exception {
        ValnezoStore.collectionHasSticker("smile", exists);
        assertEquals("no", next());
        ValnezoStore.collectSticker("smile", outcome);
        assertEquals(Boolean.TRUE, next());
        ValnezoStore.collectGif("gf01", outcome);
        assertEquals(Boolean.TRUE, next());

        ValnezoStore.collectionHasSticker("smile", exists);
        assertEquals("yes", next());
        ValnezoStore.collectionHasGif("gf01", exists);
        assertEquals("yes", next());
        ValnezoStore.collectionHasGif("gf02", exists);
        assertEquals("no", next());
    }

    @Test
    public void removeAndMoveToTopChangeTheList() throws Exception {
        for (String code : new String[]{"smile", "angry", "calm"}) {
            ValnezoStore.collectSticker(code, outcome);
            assertEquals(Boolean.TRUE, next());
        }
        CollectionManager manager = StoreManager.getCollectionManager();
        manager.topBatch(Arrays.asList(Pair.create(ContentType.STICKER, "smile")), outcome);
        assertEquals(Boolean.TRUE, next());
        manager.removeBatch(Arrays.asList(Pair.create(ContentType.STICKER, "angry")), outcome);
        assertEquals(Boolean.TRUE, next());

        final List<String> codes = new ArrayList<String>();
        manager.addListener(new CollectionManager.CollectionListener() {
            @Override
            public void onCollectionChanged(ArrayList<EmojiItem> list) {
                for (EmojiItem item : list) {
                    codes.add(item.emoji.getIdentifier());
                }
            }
        });
        assertEquals(Arrays.asList("smile", "calm"), codes);

        ValnezoStore.collectionHasSticker("angry", exists);
        assertEquals("no", next());
    }
}
