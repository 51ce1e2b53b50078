/*
 * Checks GIF search paging against the stub server. Each setUp starts the server, then configures
 * the store, sets a user and loads it; tearDown stops the server. The search helper registers a
 * callback that pushes each result onto a shared queue, as a list of GIF ids or the single marker
 * "failed". It then pumps the main looper until an answer arrives. The test compares two pages of
 * size one with one page of size two, and checks that a page past the end is empty.
 */
package com.valnezo.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.ixdetec.baseframe.model.GifImage;
import com.valnezo.sdk.callback.GifListCallback;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.store.ValnezoStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/**
 * Paging of the GIF search: each page asks the server for the next slice of the same search, and a
 * page past the end is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class GifSearchPagingTest {
    /**
     * Both callback methods write here. Each search adds exactly one answer, so a capacity of four
     * is never reached by one pending search.
     */
    private final BlockingQueue<List<String>> answers = new ArrayBlockingQueue<List<String>>(4);

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ValnezoStore.initConfig(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret");
        ValnezoStore.setUserInfo("pager", "Pager", DTGender.MALE, null, null, null, null);
        ValnezoStore.load();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private List<String> search(String keyword, int page, int size, boolean suggest) throws InterruptedException {
        ValnezoSdkHandler.searchGifs(keyword, page, size, suggest, new GifListCallback() {
            @Override
            public void onGifsLoaded(ArrayList<GifImage> gifs) {
                List<String> ids = new ArrayList<String>();
                for (GifImage gif : gifs) {
                    ids.add(gif.getId());
                }
                answers.add(ids);
            }

            @Override
            public void onLoadFailed() {
                answers.add(Collections.singletonList("failed"));
            }
        });
        // Up to 100 rounds of idling the main looper and then waiting 100 ms, about ten seconds
        // before failing. Idling each round lets a callback posted to the main looper run.
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            List<String> answer = answers.poll(100, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        throw new AssertionError("no page");
    }

    @Test
    public void pagesFollowOneAnother() throws Exception {
        List<String> pages = new ArrayList<String>(search("hello", 1, 1, true));
        pages.addAll(search("hello", 2, 1, true));
        assertEquals(2, pages.size());
        // Pages 1 and 2 of size one, joined, must equal page 1 of size two. For example, [a] + [b]
        // must equal [a, b], which also checks that the order is kept.
        assertEquals(pages, search("hello", 1, 2, true));
        // An empty page 3 of size one means the search has no third result.
        assertEquals(0, search("hello", 3, 1, true).size());
    }
}
