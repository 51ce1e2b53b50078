package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * S1: the store SDK's start as the example host wires it (initConfig, setUserInfo, keyboard and
 * edit view, load), against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreStartTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void startSignsTheUserInAndGetsAStoreToken() throws Exception {
        StoreChatActivity activity = ExampleHost.start(StoreChatActivity.class).get();
        Context app = RuntimeEnvironment.getApplication();

        JSONObject setUser = null;
        for (JSONObject event : StubServer.events()) {
            if (event.getString("event_title").equals("developerSetUser")) {
                setUser = event.getJSONObject("event_params");
            }
        }
        assertNotNull(setUser);
        assertEquals(HostInit.USER_ID, setUser.getString("user_id"));
        assertNotNull(app.getSharedPreferences("valnezo_account", 0).getString("OPEN_ID", null));
        assertNotNull(app.getSharedPreferences("accessToken", 0).getString("token", null));
        // The keyboard's new-package check is a token-signed store request: its answer shows the badge.
        assertEquals(View.VISIBLE, activity.keyboard.findViewById(335544323).getVisibility());
    }
}
