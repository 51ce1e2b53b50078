package com.ixdetec.bqmmsdk.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.widget.sortable.SortableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.StubServer;

/**
 * The emoji store screens against the stub server: store home, package detail, sorting and the
 * terms page.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BQMM.getInstance().initConfig(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret");
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static boolean waitFor(Callable<Boolean> condition, int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return condition.call();
    }

    private static EmojiPackage pack(String guid, String name) {
        EmojiPackage pack = new EmojiPackage();
        pack.setGuid(guid);
        pack.setName(name);
        pack.setDownstate("0");
        return pack;
    }

    @Test
    public void storeHomeShowsTheServersCategories() throws Exception {
        final EmojiPackageList list = Robolectric.buildActivity(EmojiPackageList.class).setup().get();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.categories.size() > 0;
            }
        }, 60));
        assertEquals(View.GONE, list.failedLoadView.getVisibility());
    }

    @Test
    public void packageDetailFromTheStoreListLoadsTheEmojis() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmojiPackageDetail.class);
        intent.putExtra("EmojiPackages", pack("pk01smiles", "Smiles"));
        final EmojiPackageDetail detail = Robolectric.buildActivity(EmojiPackageDetail.class, intent).setup().get();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.gridView.getAdapter() != null && detail.gridView.getAdapter().getCount() == 4;
            }
        }, 60));
        assertEquals("pk01smiles", detail.emoticonPackage.getGuid());
    }

    @Test
    public void sortingSavesTheNewOrderOnDone() throws Exception {
        List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
        packages.add(pack("a", "A"));
        packages.add(pack("b", "B"));
        packages.add(pack("c", "C"));
        EmojiPackageManager.getInstance().setShowingPackages(packages);

        EmojiPackageSort sort = Robolectric.buildActivity(EmojiPackageSort.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        SortableListView list = (SortableListView) sort.findViewById(1002);
        assertEquals(3, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 10000, 0));
        sort.findViewById(104).performClick();

        List<EmojiPackage> saved = EmojiPackageManager.getInstance().getShowingPackages();
        assertEquals("b", saved.get(0).getGuid());
        assertEquals("c", saved.get(1).getGuid());
        assertEquals("a", saved.get(2).getGuid());
    }

    @Test
    public void termsPageLoadsTheTermsFromTheServer() throws Exception {
        ServiceDeclaration declaration = Robolectric.buildActivity(ServiceDeclaration.class).setup().get();
        WebView web = (WebView) declaration.findViewById(61001);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(System.getProperty("sdk.server.origin")) && url.endsWith("/pages/sdk/term.html"));
    }
}
