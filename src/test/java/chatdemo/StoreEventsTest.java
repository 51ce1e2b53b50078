package chatdemo;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * S11: the store SDK's event log in the example host: a keyboard action is recorded and, when the
 * host destroys the store at the end of its screen, uploaded to the server with the user's open id.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreEventsTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void keyboardEventsAreUploadedOnDestroy() throws Exception {
        ActivityController<StoreChatActivity> controller = ExampleHost.start(StoreChatActivity.class);
        controller.get().findViewById(335544321).performClick();
        ExampleHost.settle(500);
        controller.pause().stop().destroy();
        ExampleHost.settle(3000);

        String openId = RuntimeEnvironment.getApplication().getSharedPreferences("valnezo_account", 0).getString("OPEN_ID", null);
        List<String> uploaded = new ArrayList<String>();
        for (JSONObject event : StubServer.events()) {
            uploaded.add(event.getString("event_title") + " " + event.optString("openid"));
        }
        assertTrue(uploaded.toString(), uploaded.contains("clickShopTab " + openId));
    }
}
