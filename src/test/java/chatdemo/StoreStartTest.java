package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valnezo.sdk.visible.state.StatefulMedia;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.sdk.widget.GifView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import stubs.server.StubServer;

/**
 * S1: the store SDK's start as the example host wires it (initConfig, setUserInfo, keyboard and
 * edit view, load), and its destroy and load again, against the stub server.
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
        ActivityController<StoreChatActivity> controller = ExampleHost.start(StoreChatActivity.class);
        StoreChatActivity activity = controller.get();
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

        // destroy() on closing the chat, load() on opening it again: a GIF picked in the panel
        // reaches the chat.
        controller.pause().stop().destroy();
        ExampleHost.settle(1000);
        StoreChatActivity reopened = ExampleHost.start(StoreChatActivity.class).get();
        reopened.gifButton.performClick();
        ExampleHost.settle(3000);
        PopupWindow panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = Views.findAll(panel.getContentView(), GridView.class, new ArrayList<GridView>()).get(0);
        GifView gif = Views.findAll(grid, GifView.class, new ArrayList<GifView>()).get(0);
        for (int i = 0; i < 50 && gif.getState() != StatefulMedia.LoadState.READY; i++) {
            ExampleHost.settle(100);
        }
        int position = grid.getPositionForView(gif);
        grid.performItemClick((View) gif.getParent(), position, grid.getItemIdAtPosition(position));
        ExampleHost.settle(500);
        assertEquals(1, Views.findAll(reopened.messages, DTImageView.class, new ArrayList<DTImageView>()).size());
    }
}
