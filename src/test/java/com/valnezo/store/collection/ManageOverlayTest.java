/*
 * Checks that the collection overlay's buttons take their text colours from the host's config
 * provider. Setup initialises the store with demo credentials and a per-run user id, then loads
 * it; teardown destroys the store before stopping the stub server. The test installs the provider,
 * creates a FloatingOverlay on a plain activity, and reads the text views of the newest window
 * added to that activity's WindowManager.
 */
package com.valnezo.store.collection;

import static chatdemo.Views.findAll;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valnezo.sdk.constant.DTGender;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.overlay.FloatingOverlay;
import com.valnezo.store.visible.config.DTStoreCollectionManagerConfigProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * S11: the buttons of the collection manage overlay (S9, CollectionTest) take the host's colours.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageOverlayTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        ValnezoStore.initConfig(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret");
        // nanoTime makes each run's user id distinct.
        ValnezoStore.setUserInfo("manager-" + System.nanoTime(), "Manager", DTGender.MALE, null, null, null, null);
        ValnezoStore.load();
    }

    @After
    public void tearDown() {
        ValnezoStore.destroy();
        StubServer.stop();
    }

    @Test
    public void hostColorsStyleTheOverlayButtons() {
        ValnezoStore.setCollectionManagerConfigProvider(new DTStoreCollectionManagerConfigProvider() {
            @Override
            public int moveToTopButtonTextColor() {
                return 0xFF00AA00;
            }

            @Override
            public int deleteButtonTextColor() {
                return 0xFF0000AA;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FloatingOverlay(activity);
        // The last view in the shadow window manager's list is taken as the overlay's window.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        List<String> colors = new ArrayList<String>();
        for (TextView text : findAll(windows.get(windows.size() - 1), TextView.class, new ArrayList<TextView>())) {
            // Each entry is text:colour in lowercase hex. An opaque colour such as 0xFF00AA00
            // prints as ff00aa00, with all eight digits, because the int is negative.
            colors.add(text.getText() + ":" + Integer.toHexString(text.getCurrentTextColor()));
        }
        assertTrue(colors.toString(), colors.contains("移至前面:ff00aa00") && colors.contains("删除:ff0000aa"));
    }
}
