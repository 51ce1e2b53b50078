/*
 * Exercises the SDK's store-side screens as the example host reaches them against one stub server:
 * emoji detail, shortcut popup, store list, package download and the terms page. Each test builds
 * a new host activity. After each test, pending shortcut lookups are finished and Glide's
 * singleton is torn down by reflection. Moving between screens goes through startNext, which
 * builds whatever activity the previous one started and then settles. Views inside the SDK's
 * code-built layouts are reached with view(root, key). The static helpers (waitFor, openStore,
 * startNext, tapPackageTabs, tabCount, content, view, position) are also imported by the other
 * keyboard test classes.
 */
package chatdemo;

import static chatdemo.KeyboardChatTest.callbackArrives;
import static chatdemo.KeyboardChatTest.recordSends;
import static chatdemo.Views.find;
import static chatdemo.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.observer.PackageObservable;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.ui.keyboard.PackageFragment;
import com.ixdetec.bqmmsdk.ui.store.EmojiPackageList;
import com.ixdetec.bqmmsdk.utils.DownloadState;
import com.ixdetec.bqmmsdk.utils.DownloadTask;
import com.ixdetec.bqmmsdk.widget.EmojiPreviewView;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * The emoji keyboard SDK's jobs K8-K11 and K13 (emoji detail, shortcut popup, store, package
 * download, terms) as the example host, KeyboardChatActivity, reaches them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStoreJobsTest {

    KeyboardChatActivity activity;

    /** One server for the class: the SDK's engine, started once per run, keeps its origin. */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void startHost() {
        activity = ExampleHost.start(KeyboardChatActivity.class).get();
    }

    @After
    public void resetGlide() throws Exception {
        Views.finishShortcutLookups();
        // tearDown is not accessible from here, so it is called by reflection. The null receiver
        // works because it is a static method.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @Test
    public void emojiDetailShowsThePackageOfTheCode() {
        // A sticker of a package that no test here downloads.
        BQMM.getInstance().startOpenEmojiDetail(activity, "catsit");
        // Builds the detail screen that startOpenEmojiDetail started.
        Activity detail = startNext(activity);
        List<String> texts = texts(content(detail));
        // The package's name, its description and the download label must all be shown.
        assertTrue(texts.toString(), texts.contains("Cats") && texts.contains("Still stickers of cats.") && texts.contains("下载"));
        assertEquals(View.VISIBLE, view(content(detail), "singleEmojiDetailImageViewPNG").getVisibility());
        // Another package's finished download leaves this one undownloaded.
        DownloadTask other = new DownloadTask();
        other.setPackage(new EmoticonPackage());
        other.getPackage().setGuid("pk02waves");
        // SUCCESS is published for pk02waves, a different guid from the Cats package on screen.
        other.state = DownloadState.SUCCESS;
        PackageObservable.getInstance().publishDownloadTask(other);
        // Gives observers of the published task time to run before the label is read again.
        ExampleHost.settle(200);
        assertTrue(texts(content(detail)).contains("下载"));
        // The bottom layout opens the package's own page, which must name Cats as well.
        view(content(detail), "singleEmojiDetailButtomLayout").performClick();
        assertTrue(texts(content(startNext(detail))).contains("Cats"));

        BQMM.getInstance().startOpenEmojiDetail(activity, "nosuchcode");
        // An unknown code shows the error layout instead of a detail.
        assertEquals(View.VISIBLE, view(content(startNext(activity)), "singleEmojiDetailButtomErrorLayout").getVisibility());
    }

    @Test
    public void shortcutPopupOffersTheKeywordsStickersAndSendsThePickedOne() throws Exception {
        // Records what the host sends, so the picked sticker can be checked.
        List<Object> sent = recordSends();
        activity.editView.setText("hello");
        // Typing starts a lookup, so the test waits until the latest popup is showing and holds at
        // least one preview.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing() && find(popup.getContentView(), EmojiPreviewView.class) != null;
            }
        });
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Three previews for "hello", all counted inside the popup.
        assertEquals(3, count(popup.getContentView(), EmojiPreviewView.class));
        find(popup.getContentView(), EmojiPreviewView.class).performClick();
        ExampleHost.settle(300);

        assertFalse(popup.isShowing());
        // Any of the three offered codes is accepted, since only the first preview is tapped.
        assertTrue(Arrays.asList("wave", "cat", "hi").contains(((Emoji) sent.get(0)).getEmoCode()));
        assertEquals(1, activity.messages.getChildCount());
        // Sending the sticker empties the text field and adds exactly one message to the chat
        // list.
        assertEquals("", activity.editView.getText().toString());
    }

    @Test
    public void storeButtonOpensTheStoreWithItsBannerAndCategories() {
        EmojiPackageList store = openStore(activity);
        ExpandableListAdapter adapter = find(store.getWindow().getDecorView(), ExpandableListView.class).getExpandableListAdapter();
        // The store shows 4 category groups, with pk01smiles first in group 0 and 3 packages in
        // group 3, and a banner pager with 2 pages.
        assertEquals(4, adapter.getGroupCount());
        assertEquals("pk01smiles", ((EmojiPackage) adapter.getChild(0, 0)).getGuid());
        assertEquals(3, adapter.getChildrenCount(3));
        assertEquals(2, find(store.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount());
    }

    @Test
    public void packageDetailDownloadsThePackageIntoTheKeyboard() throws Exception {
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        tapTab(pager, pager.getAdapter().getCount() - 1);
        // Taken before the download, so the new tab shows up as tabs + 1.
        final int tabs = tabCount(activity);
        EmojiPackageList store = openStore(activity);
        final Activity detail = openPackageDetail(store, "pk02waves");
        // The detail is ready once its grid lists the package's 3 stickers.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView emojis = find(content(detail), GridView.class);
                return emojis.getAdapter() != null && emojis.getAdapter().getCount() == 3;
            }
        });
        view(content(detail), "detail_btndown").performClick();
        final File dir = new File(SdkManager.getInstance().getContext().getFilesDir(), "mmemoji_cache/pk02waves");
        // The download counts as complete when a tab is added and both the image and the thumbnail
        // of em13 are in the package folder.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabCount(activity) == tabs + 1
                        && new File(dir, "IMAGE_em13.gif").exists() && new File(dir, "THUMB_em13.png").exists();
            }
        });
        assertTrue(texts(detail.getWindow().getDecorView()).contains("已下载"));
        int[] row = position(store, "pk02waves");
        ExpandableListAdapter storeList = find(store.getWindow().getDecorView(), ExpandableListView.class).getExpandableListAdapter();
        // The store's own entry for pk02waves now carries downstate "1".
        assertEquals("1", ((EmojiPackage) storeList.getChild(row[0], row[1])).getDownstate());
        // The host's download callback for pk02waves must also arrive.
        waitFor(callbackArrives("download", "pk02waves"));

        // Back in the chat, the first tap on each tab shows its own package, the new one with its stickers.
        detail.finish();
        store.finish();
        // Entries read "guid count". A count of 3 proves the new tab shows its stickers, and
        // distinct entries equal to tabs + 1 mean no tab repeats another's package.
        List<String> shown = tapPackageTabs(activity);
        assertTrue(shown.toString(), shown.contains("pk02waves 3"));
        assertEquals(shown.toString(), tabs + 1, new HashSet<String>(shown).size());
    }

    @Test
    public void termsPageFromPackageDetailLoadsTheServersTerms() {
        Activity detail = openPackageDetail(openStore(activity), "pk02waves");
        view(content(detail), "detail_fengge_declaration").performClick();
        Activity terms = startNext(detail);
        String url = Shadows.shadowOf(find(terms.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // The terms page loads the stub server's origin plus the fixed terms path.
        assertEquals(System.getProperty(StubServer.ORIGIN_PROPERTY) + "/pages/sdk/term.html", url);
    }

    /** A tap on the keyboard's tab, its scroll run to the end as drawn frames would. */
    static void tapTab(ViewPager pager, int position) {
        // setCurrentItem starts a scroll. Idling the main looper for 1 s and calling computeScroll
        // twice moves the scroller to its end, and settle(300) lets the page lay out.
        pager.setCurrentItem(position);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        ExampleHost.settle(300);
    }

    /** Taps each tab of the keyboard and gives, in tab order, each package page shown: its guid and stickers. */
    static List<String> tapPackageTabs(KeyboardChatActivity activity) {
        // Pages that are not PackageFragment instances are tapped but not listed.
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tapTab(pager, i);
            Object page = pager.getAdapter().instantiateItem(pager, i);
            if (page instanceof PackageFragment) {
                GridView grid = find(((Fragment) page).getView(), GridView.class);
                // A page without a grid counts 0 stickers.
                shown.add(((EmojiPackage) ((Fragment) page).getArguments().getSerializable("face_folder_path")).getGuid()
                        + " " + (grid == null ? 0 : grid.getAdapter().getCount()));
            }
        }
        return shown;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 150 rounds of settle(100), which is the 15 s in the failure message. The
        // condition is checked once more after the loop, so the assertion reports its final state.
        for (int i = 0; i < 150 && !condition.call(); i++) {
            ExampleHost.settle(100);
        }
        assertTrue("waited 15 s", condition.call());
    }

    static EmojiPackageList openStore(KeyboardChatActivity activity) {
        // The store button's id comes from the tag map of the keyboard's first child.
        view(activity.keyboard.getChildAt(0), "keyboardButtonStore").performClick();
        return (EmojiPackageList) startNext(activity);
    }

    /**
     * Calls onChildClick directly with a null view at the package's group and child position, then
     * builds the detail screen it started.
     */
    static Activity openPackageDetail(EmojiPackageList store, String guid) {
        int[] position = position(store, guid);
        store.onChildClick(find(store.getWindow().getDecorView(), ExpandableListView.class), null, position[0], position[1], 0);
        return startNext(store);
    }

    /**
     * Scans groups and children in order and returns the first match as {group, child}. It throws
     * an AssertionError when the guid is not in the store.
     */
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
    static int tabCount(KeyboardChatActivity activity) {
        // Only PackageFragment pages count, so other pager pages such as the recommend page are
        // left out.
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        int packages = 0;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().instantiateItem(pager, i) instanceof PackageFragment) {
                packages++;
            }
        }
        return packages;
    }


    /**
     * Takes the intent the activity last started and fails when there is none. It builds that
     * class with setup(), which runs the activity up to resumed, then settles 3 s so background
     * loads can show. A class name that cannot be loaded fails as an AssertionError.
     */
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
        // The first child of android.R.id.content is the activity's own content view.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A view of the SDK's code-built layouts, which keep their ids by name in the root's tag. */
    @SuppressWarnings("unchecked")
    static View view(View root, String key) {
        // A key missing from the tag map gives null, which throws a NullPointerException when it
        // is unboxed for findViewById.
        return root.findViewById(((Map<String, Integer>) root.getTag()).get(key));
    }

    /**
     * Counts the view itself, if it matches, plus every matching descendant, by recursion through
     * ViewGroups.
     */
    static int count(View view, Class<?> type) {
        int found = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found += count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return found;
    }
}
