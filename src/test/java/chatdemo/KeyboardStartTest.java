package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.bqmmsdk.ui.keyboard.RecommendFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.server.StubServer;

/**
 * K1, issue #10: the example host's first start against the server stand-in (init, access token,
 * load); the keyboard shows what the signed server calls brought.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStartTest {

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
    public void firstStartShowsTheServersPackagesAndNewEmojiBadge() {
        View keyboardRoot = ((ViewGroup) host.activity.keyboard).getChildAt(0);
        @SuppressWarnings("unchecked")
        Map<String, Integer> ids = (Map<String, Integer>) keyboardRoot.getTag();
        assertEquals(View.VISIBLE, keyboardRoot.findViewById(ids.get("keyboardImageViewEmojiNew")).getVisibility());
        assertTrue(KeyboardChatTest.texts(host.page(RecommendFragment.class).getView()).contains("Waves"));
    }
}
