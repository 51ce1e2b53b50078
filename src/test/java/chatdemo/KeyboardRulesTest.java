/*
 * Checks single rules of the keyboard SDK through a KeyboardChatTest instance used as the host.
 * Its startHost and stopServer bracket each test, and its fetch and page helpers drive the steps.
 * The checks cover PriorityThreadPool running two tasks at once, a token refresh after the stub
 * server expires tokens, a wrong secret reaching onError, how parseMsg splits a message, received
 * plain text staying text, and a recommended package offered again after a failed download. The
 * wrong-secret test puts the real secret back in a finally block, because the BQMM instance is
 * shared across tests.
 */
package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.image.PriorityThreadPool;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.ui.keyboard.RecommendFragment;
import com.ixdetec.bqmmsdk.widget.BQMMMessageText;

import org.json.JSONArray;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/**
 * The rules the keyboard SDK's jobs rest on, through the example host: token expiry, a wrong
 * secret, message parsing, received plain text, download failure, image downloads side by side.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardRulesTest {

    KeyboardChatTest host = new KeyboardChatTest();

    @Before
    public void startHost() throws Exception {
        host.startHost();
    }

    @After
    public void stopServer() throws Exception {
        host.stopServer();
    }

    @Test
    public void imageDownloadsRunSideBySide() throws Exception {
        // The image pool runs a second task while the first still waits for it.
        PriorityThreadPool pool = new PriorityThreadPool();
        // The first task returns true only if the second one counts down within 5 s. If the pool
        // ran the tasks one after another, the first would time out and return false.
        final CountDownLatch second = new CountDownLatch(1);
        Future<Boolean> first = pool.submit(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return second.await(5, TimeUnit.SECONDS);
            }
        });
        pool.submit(new Runnable() {
            public void run() {
                second.countDown();
            }
        });
        assertTrue(first.get());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRetried() {
        // The first fetch obtains a token. expireTokens then makes the server reject it, so the
        // next fetch has to refresh the token and retry.
        host.fetch("wave");
        StubServer.expireTokens();
        List<Emoji> fetched = host.fetch("catsit");
        // A guid and an image file on disk show that the retried request really completed.
        assertEquals("em21", fetched.get(0).getGuid());
        assertTrue(new File(fetched.get(0).getPathofImage()).exists());
    }

    @Test
    public void wrongSecretEndsInTheErrorCallback() throws Exception {
        // With the wrong secret and an expired token, the next request has to sign for a new token
        // with the bad secret.
        BQMM.getInstance().initConfig(host.activity, HostInit.APP_ID, "wrong-secret");
        StubServer.expireTokens();
        // Collects whichever callback fires, so the assertion can tell success from error.
        final List<Object> answers = new ArrayList<Object>();
        BQMM.getInstance().fetchEmojisByCodeList(Arrays.asList("catrun"), new IFetchEmojisByCodeListCallback() {
            public void onSuccess(List<Emoji> emojis) {
                answers.add(emojis);
            }

            public void onError(Throwable t) {
                answers.add(t);
            }
        });
        try {
            KeyboardStoreJobsTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !answers.isEmpty();
                }
            });
            // The collected answers serve as the failure message.
            assertTrue(String.valueOf(answers), answers.get(0) instanceof Throwable);
        } finally {
            BQMM.getInstance().initConfig(host.activity, HostInit.APP_ID, HostInit.APP_SECRET);
        }
    }

    @Test
    public void parseMsgSplitsOnlyWholeKnownCodes() {
        host.fetch("wave", "smile");
        // An empty string gives null, not an empty list.
        assertNull(BQMM.getInstance().parseMsg(""));
        // Trace: "[wave]" and "[smile]" become two Emoji objects. Everything after them stays one
        // string, because "nope" is no known code and the final "[wave" has no closing bracket.
        List<Object> parts = BQMM.getInstance().parseMsg("[wave][smile] a[nope]b[wave");
        assertEquals("wave", ((Emoji) parts.get(0)).getEmoCode());
        assertEquals("smile", ((Emoji) parts.get(1)).getEmoCode());
        assertEquals(" a[nope]b[wave", parts.get(2));
        assertEquals(3, parts.size());
    }

    @Test
    public void receivedPlainTextStaysText() throws Exception {
        // Shown as type "text" with an empty JSONArray, so the bracketed code must not turn into a
        // sticker.
        BQMMMessageText plain = host.activity.showMessage("[smile] is text", "text", new JSONArray());
        ExampleHost.settle(500);
        assertEquals("[smile] is text", plain.getText().toString());
    }

    @Test
    public void failedDownloadOfARecommendedPackageOffersItAgain() throws Exception {
        // The recommend page is reached while the server is still answering.
        final RecommendFragment recommend = host.page(RecommendFragment.class);
        String origin = System.getProperty(StubServer.ORIGIN_PROPERTY);
        StubServer.stop();
        // The origin is set back after stop, so the SDK keeps the same address, where nothing
        // answers now and the download fails.
        System.setProperty(StubServer.ORIGIN_PROPERTY, origin);
        TextView button = downloadButton(recommend);
        // The label is checked before the tap, during the download, and again after the failure.
        assertEquals("下载", button.getText().toString());
        button.performClick();
        assertEquals("下载中", button.getText().toString());
        KeyboardStoreJobsTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The button is looked up afresh on each poll, since the grid cell may be rebuilt.
                TextView again = downloadButton(recommend);
                return "下载".equals(again.getText().toString()) && again.isEnabled();
            }
        });
    }

    /** The download button of the first recommended package. */
    static TextView downloadButton(RecommendFragment recommend) {
        // The first grid cell is a ViewGroup whose last child is the download button.
        ViewGroup row = (ViewGroup) Views.find(recommend.getView(), GridView.class).getChildAt(0);
        return (TextView) row.getChildAt(row.getChildCount() - 1);
    }
}
