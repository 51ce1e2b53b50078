/*
 * Checks, through the example chat host under Robolectric and the stub server, that recorded
 * events get uploaded, that clearCache removes downloaded images, and that the keyboard still
 * sends a sticker after destroy. Each test starts the stub server and the host activity, and stops
 * both afterwards. The single test first sends a chat message, then calls initConfig again and
 * polls the server's received events for a clickSendButton title. It then fetches an emoji by code
 * to get an image on disk and checks that clearCache deletes it. Finally it taps a package tab's
 * first sticker after destroy. The helper fetch turns the callback API into a blocking call, and
 * page brings a package tab on screen.
 */
package chatdemo;

import static chatdemo.Views.find;
import static chatdemo.KeyboardStoreJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.ui.keyboard.PackageFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * K14 in the example host: the facade's events recorded and uploaded at the next start,
 * clearCache() and destroy(). A class of its own, since the upload is due only once per run.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardEventsTest {

    KeyboardChatActivity activity;

    @Before
    public void startHost() throws Exception {
        StubServer.start();
        activity = ExampleHost.start(KeyboardChatActivity.class).get();
    }

    @After
    public void stopServer() throws Exception {
        // Runs before StubServer.stop(), while the server the lookups talk to is still up.
        Views.finishShortcutLookups();
        StubServer.stop();
    }

    @Test
    public void eventsUploadedAtNextStartClearCacheAndDestroy() throws Exception {
        activity.editView.setText("hi");
        activity.sendButton.performClick();
        // Acts as the next start, at which events recorded earlier, such as the send click above,
        // are uploaded.
        BQMM.getInstance().initConfig(activity.getApplicationContext(), HostInit.APP_ID, HostInit.APP_SECRET);
        // Polls up to about 15 s and passes once any event the server received has event_title
        // equal to clickSendButton.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (JSONObject event : StubServer.events()) {
                    if ("clickSendButton".equals(event.optString("event_title"))) {
                        return true;
                    }
                }
                return false;
            }
        });

        // The fetched emoji's image path must point to a real file, so the clearCache step below
        // has something to delete.
        File image = new File(fetch("wave").getPathofImage());
        assertTrue(image.exists());
        BQMM.getInstance().clearCache();
        assertFalse(image.exists());

        BQMM.getInstance().destroy();
        // page() returns the first full package tab's view, and its grid's first cell is tapped as
        // a user pick.
        GridView grid = find(page(PackageFragment.class), GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Exactly one message must then be in the chat list.
        assertEquals(1, activity.messages.getChildCount());
    }

    /**
     * Blocks until fetchEmojisByCodeList delivers, then returns the first emoji. onError throws an
     * AssertionError from inside the callback, and waitFor fails if nothing arrives within about
     * 15 s.
     */
    Emoji fetch(String code) throws Exception {
        final List<Emoji> fetched = new ArrayList<Emoji>();
        BQMM.getInstance().fetchEmojisByCodeList(Arrays.asList(code), new IFetchEmojisByCodeListCallback() {
            public void onSuccess(List<Emoji> emojis) {
                fetched.addAll(emojis);
            }

            public void onError(Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !fetched.isEmpty();
            }
        });
        return fetched.get(0);
    }

    /**
     * Walks the pager's adapter, where instantiateItem gives the fragment at each position, and
     * takes the first page of the requested type that KeyboardChatTest.smallEmojis does not flag.
     * It makes that page current and settles 300 ms so the view is laid out before it is returned.
     * It throws an AssertionError when no such tab exists.
     */
    View page(Class<?> type) {
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Object page = pager.getAdapter().instantiateItem(pager, i);
            if (type.isInstance(page) && !KeyboardChatTest.smallEmojis(page)) {
                pager.setCurrentItem(i);
                ExampleHost.settle(300);
                return ((Fragment) page).getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }
}
