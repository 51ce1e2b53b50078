package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.ui.keyboard.PackageFragment;
import com.ixdetec.bqmmsdk.ui.store.EmojiPackageList;
import com.ixdetec.bqmmsdk.widget.EmojiPreviewView;
import com.ixdetec.bqmmsdk.widget.sortable.SortableListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * The emoji keyboard SDK's jobs K8-K14 (detail screens, shortcut popup, store, my packages, terms,
 * cache, events) as the example host, KeyboardChatActivity, reaches them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStoreJobsTest {

    KeyboardChatActivity activity;

    @Before
    public void startHost() throws Exception {
        StubServer.start();
        activity = ExampleHost.start(KeyboardChatActivity.class).get();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void emojiDetailShowsThePackageOfTheCode() {
        BQMM.getInstance().startOpenEmojiDetail(activity, "wave");
        List<String> texts = texts(startNext(activity).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Waves") && texts.contains("Animated stickers that wave."));
    }

    @Test
    public void shortcutPopupOffersTheKeywordsStickersAndSendsThePickedOne() throws Exception {
        List<Object> sent = recordSends();
        activity.editView.setText("hello");
        BQMM.getInstance().startShortcutPopupWindow("hello", activity.editView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing() && find(popup.getContentView(), EmojiPreviewView.class) != null;
            }
        });
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(popup.getContentView(), EmojiPreviewView.class).performClick();
        ExampleHost.settle(300);

        assertFalse(popup.isShowing());
        assertTrue(Arrays.asList("wave", "cat", "hi").contains(((Emoji) sent.get(0)).getEmoCode()));
        assertEquals(1, activity.messages.getChildCount());
        assertEquals("", activity.editView.getText().toString());
    }

    @Test
    public void storeButtonOpensTheStoreWithItsCategories() {
        EmojiPackageList store = openStore();
        ExpandableListAdapter adapter = find(store.getWindow().getDecorView(), ExpandableListView.class).getExpandableListAdapter();
        assertEquals(4, adapter.getGroupCount());
        assertEquals("pk01smiles", ((EmojiPackage) adapter.getChild(0, 0)).getGuid());
        assertEquals(3, adapter.getChildrenCount(3));
    }

    @Test
    public void packageDetailDownloadsThePackageIntoTheKeyboard() throws Exception {
        final int tabs = tabCount();
        Activity detail = openPackageDetail("pk02waves");
        assertEquals(3, find(content(detail), GridView.class).getAdapter().getCount());
        view(content(detail), "detail_btndown").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabCount() == tabs + 1;
            }
        });
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mmemoji_cache/pk02waves");
        assertTrue(new File(dir, "IMAGE_em13.gif").exists() && new File(dir, "THUMB_em13.png").exists());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("已下载"));
        waitFor(callbackArrives("download", "pk02waves"));
    }

    @Test
    public void myPackagesSortsAndDeletesADownloadedPackage() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        final int tabs = tabCount();
        EmojiPackageList store = openStore();
        download(store, "Smiles");
        final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mmemoji_cache/pk01smiles");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dir.exists() && tabCount() == tabs + 1;
            }
        });
        store.findViewById(((Map<String, Integer>) view(content(store), "storeListViewTitleView").getTag()).get("titleViewImageViewAdd")).performClick();
        Activity settings = startNext(store);

        view(content(settings), "setting_record").performClick();
        Activity sort = startNext(settings);
        List<String> before = showingGuids();
        SortableListView sortList = find(sort.getWindow().getDecorView(), SortableListView.class);
        sortList.getOnItemLongClickListener().onItemLongClick(sortList, sortList.getChildAt(0), 0, 0);
        sortList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 10000, 0));
        sort.findViewById(104).performClick();
        assertEquals(Arrays.asList(before.get(1), before.get(0)), showingGuids());

        ListView list = find(settings.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("Smiles")) {
                find(row, Button.class).performClick();
            }
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dir.exists() && tabCount() == tabs;
            }
        });
    }

    @Test
    public void termsPageFromPackageDetailLoadsTheServersTerms() {
        Activity detail = openPackageDetail("pk02waves");
        view(content(detail), "detail_fengge_declaration").performClick();
        Activity terms = startNext(detail);
        String url = Shadows.shadowOf(find(terms.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertEquals(System.getProperty(StubServer.ORIGIN_PROPERTY) + "/pages/sdk/term.html", url);
    }

    @Test
    public void eventsUploadedAtNextStartClearCacheAndDestroy() throws Exception {
        activity.editView.setText("hi");
        activity.sendButton.performClick();
        BQMM.getInstance().initConfig(activity.getApplicationContext(), HostInit.APP_ID, HostInit.APP_SECRET);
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

        File image = new File(fetch("smile").getPathofImage());
        assertTrue(image.exists());
        BQMM.getInstance().clearCache();
        assertFalse(image.exists());

        BQMM.getInstance().destroy();
        GridView grid = find(page(PackageFragment.class), GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(1, activity.messages.getChildCount());
    }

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

    static List<String> showingGuids() {
        List<String> guids = new ArrayList<String>();
        for (EmojiPackage pack : EmojiPackageManager.getInstance().getShowingPackages()) {
            guids.add(pack.getGuid());
        }
        return guids;
    }

    static Callable<Boolean> callbackArrives(final String action, final String id) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (JSONObject callback : StubServer.callbacks()) {
                    if (action.equals(callback.optString("action")) && id.equals(callback.optString("package_id"))) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            ExampleHost.settle(100);
        }
        assertTrue("waited 15 s", condition.call());
    }

    EmojiPackageList openStore() {
        view(activity.keyboard.getChildAt(0), "keyboardButtonStore").performClick();
        return (EmojiPackageList) startNext(activity);
    }

    Activity openPackageDetail(String guid) {
        EmojiPackageList store = openStore();
        int[] position = position(store, guid);
        store.onChildClick(find(store.getWindow().getDecorView(), ExpandableListView.class), null, position[0], position[1], 0);
        return startNext(store);
    }

    /** Taps the download button of a package's row in the store list. */
    static void download(EmojiPackageList store, String intro) {
        ExpandableListView list = find(store.getWindow().getDecorView(), ExpandableListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(intro) && row.findViewById(570425348) != null) {
                row.findViewById(570425348).performClick();
                return;
            }
        }
        throw new AssertionError("no row of " + intro + " in " + texts(list));
    }

    static int[] position(EmojiPackageList store, String guid) {
        ExpandableListAdapter adapter = find(store.getWindow().getDecorView(), ExpandableListView.class).getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (guid.equals(((EmojiPackage) adapter.getChild(g, c)).getGuid())) {
                    return new int[] {g, c};
                }
            }
        }
        throw new AssertionError("no " + guid + " in the store");
    }

    /** The keyboard's package tabs. */
    int tabCount() {
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        int packages = 0;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().instantiateItem(pager, i) instanceof PackageFragment) {
                packages++;
            }
        }
        return packages;
    }

    View page(Class<?> type) {
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Object page = pager.getAdapter().instantiateItem(pager, i);
            if (type.isInstance(page)) {
                pager.setCurrentItem(i);
                ExampleHost.settle(300);
                return ((android.support.v4.app.Fragment) page).getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    /** What the host's send listener receives, besides showing it. */
    static List<Object> recordSends() {
        final List<Object> sent = new ArrayList<Object>();
        final IBqmmSendMessageListener host = BQMM.getInstance().getBqmmSendMsgListener();
        BQMM.getInstance().setBqmmSendMsgListener(new IBqmmSendMessageListener() {
            public void onSendFace(Emoji emoji) {
                sent.add(emoji);
                host.onSendFace(emoji);
            }

            public void onSendMixedMessage(List<Object> parts, boolean containEmoji) {
                sent.add(parts);
                host.onSendMixedMessage(parts, containEmoji);
            }
        });
        return sent;
    }

    static Activity startNext(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            Activity started = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ExampleHost.settle(3000);
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A view of the SDK's code-built layouts, which keep their ids by name in the root's tag. */
    @SuppressWarnings("unchecked")
    static View view(View root, String key) {
        return root.findViewById(((Map<String, Integer>) root.getTag()).get(key));
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
