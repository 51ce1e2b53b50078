/*
 * Walks one full store round trip from the example host: it opens the package list, finds
 * pk02waves among the server's categories, opens its detail page, downloads it and returns to the
 * chat keyboard. Each page is built from the Intent the previous page started, taken through next,
 * which StoreMorePagesTest also uses. Asynchronous steps are awaited with bounded polls of
 * ExampleHost.settle, and the stub server is started and stopped around each test.
 */
package com.valnezo.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ixdetec.bqmmsdk.adapter.EmojiTabPagerAdapter;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import chatdemo.ExampleHost;
import chatdemo.StoreChatActivity;
import stubs.server.StubServer;

/**
 * S7: the store pages from the example host's keyboard: the store button opens the package list
 * with the server's categories, a package opens its detail page, and its download button brings
 * the package into the keyboard's packages.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePagesTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * getNextStartedActivity removes and returns the oldest Intent the activity started, so each
     * call consumes one. When none is left it returns null, and getComponent then throws.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * True when the manager's current showing list holds a package with this guid. The list is
     * read again on every call, so polling sees a download as soon as it lands.
     */
    private static boolean showing(String guid) {
        for (EmojiPackage pack : EmojiPackageManager.getInstance().getShowingPackages()) {
            if (guid.equals(pack.getGuid())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storeButtonListDetailAndDownload() throws Exception {
        ActivityController<StoreChatActivity> chat = ExampleHost.start(StoreChatActivity.class);
        StoreChatActivity host = chat.get();
        host.findViewById(335544321).performClick();
        // Pausing and dropping window focus leaves the chat as switching to the store would. The
        // resume and regained focus below bring it back before the keyboard is checked.
        chat.pause().windowFocusChanged(false);
        DTStorePackageListActivity list = Robolectric.buildActivity(DTStorePackageListActivity.class,
                next(host, DTStorePackageListActivity.class)).setup().get();
        for (int i = 0; i < 50 && list.adapter == null; i++) {
            ExampleHost.settle(100);
        }
        // child stays -1 until pk02waves is found, and that sentinel stops both loops at the first
        // match.
        int group = 0;
        int child = -1;
        for (int g = 0; g < list.packageCategories.size() && child < 0; g++) {
            PackageCategoryBean category = list.packageCategories.get(g);
            for (int c = 0; c < category.getEmojiPackages().size() && child < 0; c++) {
                if ("pk02waves".equals(((EmojiPackage) category.getEmojiPackages().get(c)).getGuid())) {
                    group = g;
                    child = c;
                }
            }
        }
        assertTrue(child >= 0);
        assertFalse(showing("pk02waves"));

        // Calls the list's child-click handler directly with the found group and child, passing a
        // null view.
        list.onChildClick(list.listView, null, group, child, 0);
        DTStorePackageDetailActivity detail = Robolectric.buildActivity(DTStorePackageDetailActivity.class,
                next(list, DTStorePackageDetailActivity.class)).setup().get();
        for (int i = 0; i < 50 && detail.emojis.isEmpty(); i++) {
            ExampleHost.settle(100);
        }
        assertEquals(3, detail.emojis.size());
        detail.downloadButton.performClick();
        for (int i = 0; i < 50 && !showing("pk02waves"); i++) {
            ExampleHost.settle(100);
        }
        assertTrue(showing("pk02waves"));
        // The download is reported; a preload download may be reported after it.
        boolean reported = false;
        // Any stub-server callback that names pk02waves counts, wherever it comes among the
        // callbacks.
        for (JSONObject callback : StubServer.callbacks()) {
            reported |= "pk02waves".equals(callback.optString("package_id"));
        }
        assertTrue(reported);
        // Once the package is downloaded, the detail page's download button must be disabled.
        assertFalse(detail.downloadButton.isEnabled());

        // Back in the chat, the keyboard shows the package's tab, which opens its page.
        chat.resume().windowFocusChanged(true);
        ExampleHost.settle(500);
        ViewPager pager = (ViewPager) host.findViewById(335544324);
        EmojiTabPagerAdapter tabs = (EmojiTabPagerAdapter) pager.getAdapter();
        int tab = 0;
        // Finds the index of the package's keyboard tab. If the package is absent, get runs past
        // the end of the list and throws.
        while (!"pk02waves".equals(tabs.getPackages().get(tab).getGuid())) {
            tab++;
        }
        ((ViewGroup) ((ViewGroup) host.findViewById(335544322)).getChildAt(0)).getChildAt(tab).performClick();
        ExampleHost.settle(500);
        assertEquals(tab, pager.getCurrentItem());
        // instantiateItem hands back the fragment for that position, and that fragment's view must
        // be on screen.
        assertTrue(((Fragment) tabs.instantiateItem(pager, tab)).getView().isShown());
    }
}
