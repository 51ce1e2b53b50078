package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.visible.state.StatefulMedia;
import com.valnezo.sdk.widget.GifView;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;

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
import java.util.List;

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

        // A host that closes one chat screen and opens the next calls destroy() and load() back to
        // back: the release still queued keeps the GIF listener that load() registers, and a GIF
        // picked in the panel reaches the listener the host hands again.
        ValnezoStore.destroy();
        ValnezoStore.load();
        ExampleHost.settle(1000);
        final List<DTImage> sent = new ArrayList<DTImage>();
        ValnezoStore.setSendMessageListener(new DTStoreSendMessageListener() {
            public void onSendSticker(DTStoreSticker sticker) {
            }

            public void onSendDTImage(DTImage image) {
                sent.add(image);
            }
        });
        activity.gifButton.performClick();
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
        assertEquals(1, sent.size());
    }
}
