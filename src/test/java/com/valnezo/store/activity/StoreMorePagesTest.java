/*
 * Exercises the store's secondary pages under Robolectric against a stub server that is started
 * before and stopped after every test. Each test opens a page by building the activity straight
 * from the Intent the previous page started, which StorePagesTest.next fetches and checks by
 * class, since Robolectric records started activities instead of launching them. Loaded data
 * arrives asynchronously, so tests poll ExampleHost.settle in bounded loops before they assert.
 * When a test changes a shared singleton, the showing package list or the SDK language, that same
 * test puts it back.
 */
package com.valnezo.store.activity;

import static chatdemo.KeyboardMyPackagesTest.showingGuids;
import static chatdemo.Views.findAll;
import static chatdemo.Views.shownTexts;
import static com.valnezo.store.activity.StorePagesTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download2.PreloadNotifier;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.widget.sort.SortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import chatdemo.ExampleHost;
import chatdemo.StoreChatActivity;
import stubs.server.StubServer;

/**
 * S7: the store pages beside the list and detail: the author homepage from a package's author
 * row, the emoji detail page by code and its download, my packages (delete, sorting) and the
 * terms page; S10: the store home's ad banner.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreMorePagesTest {
    /**
     * A fresh chat host for each test. It is the Context for the explicit Intents and, in the
     * banner test, the activity whose store button is clicked.
     */
    private StoreChatActivity host;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        host = ExampleHost.start(StoreChatActivity.class).get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Builds the extra the detail page reads under "EmojiPackages", the key the banner test also
     * reads back. Only the guid and a download state of "0" are set; the page loads the rest
     * itself, which is why callers wait for its emojis. Callers add the target class with
     * setClass.
     */
    private static Intent packageDetail(String guid) {
        EmojiPackage pack = new EmojiPackage();
        pack.setGuid(guid);
        pack.setDownstate("0");
        return new Intent().putExtra("EmojiPackages", pack);
    }

    @Test
    public void authorRowOpensTheAuthorsPackages() throws Exception {
        Intent intent = packageDetail("pk02waves").setClass(host, DTStorePackageDetailActivity.class);
        DTStorePackageDetailActivity detail = Robolectric.buildActivity(DTStorePackageDetailActivity.class, intent).setup().get();
        // Waits at most 50 rounds of settle(100) for the package's emojis. If they never arrive
        // the loop just ends and the later steps fail instead of hanging.
        for (int i = 0; i < 50 && detail.emojis.isEmpty(); i++) {
            ExampleHost.settle(100);
        }
        detail.detailView.authorCard.performClick();
        // next consumes the Intent the author row started and fails unless it targets the author
        // homepage.
        Intent authorIntent = next(detail, DTStoreAuthorHomepageActivity.class);
        DTStoreAuthorHomepageActivity author = Robolectric.buildActivity(DTStoreAuthorHomepageActivity.class,
                authorIntent).setup().get();
        ExpandableListView list = findAll(author.getWindow().getDecorView(), ExpandableListView.class,
                new ArrayList<ExpandableListView>()).get(0);
        // The loop condition reads the adapter without a null check, so the adapter must already
        // exist; the wait is for its group count to become nonzero.
        for (int i = 0; i < 50 && list.getExpandableListAdapter().getGroupCount() == 0; i++) {
            ExampleHost.settle(100);
        }
        ExpandableListAdapter packages = list.getExpandableListAdapter();
        List<String> guids = new ArrayList<String>();
        // Only the first group's children are read. Both stub packages must be among them, and the
        // author's name must be among the page's shown texts.
        for (int c = 0; c < packages.getChildrenCount(0); c++) {
            EmojiPackage pack = (EmojiPackage) packages.getChild(0, c);
            guids.add(pack.getGuid());
        }
        assertTrue(guids.toString(), guids.contains("pk01smiles") && guids.contains("pk02waves"));
        assertTrue(shownTexts(author.getWindow().getDecorView()).contains("Studio One"));
    }

    @Test
    public void emojiDetailShowsTheEmojisPackage() throws Exception {
        // The page gets only an emoji code and must resolve "cat" to its package. The wait below
        // detects that by emojiPackage leaving null.
        Intent intent = new Intent(host, DTStoreEmojiDetailActivity.class).putExtra("Emoji_Detail_Code", "cat");
        DTStoreEmojiDetailActivity detail = Robolectric.buildActivity(DTStoreEmojiDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && detail.emojiPackage == null; i++) {
            ExampleHost.settle(100);
        }
        assertEquals("pk02waves", detail.emojiPackage.getGuid());
        String texts = shownTexts(detail.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Waves|") && texts.contains("Animated stickers that wave."));

        // The download button draws its word before a download, and the download's progress
        // reaches the page on the main thread until the package is downloaded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888));
        // Drawing onto a 200x60 bitmap lets ShadowCanvas record the text the button itself paints.
        // The last recorded text event is taken as the label, so the check covers drawn text and
        // not only a text field.
        detail.downloadButton.draw(canvas);
        ShadowCanvas drawn = Shadows.shadowOf(canvas);
        assertEquals("下载", drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text);
        // Collects the Looper of each thread that delivers a PreloadNotifier update. myLooper
        // gives null on a thread without a Looper, and that would also fail the check below.
        final List<Looper> threads = new ArrayList<Looper>();
        PreloadNotifier.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object task) {
                threads.add(Looper.myLooper());
            }
        });
        // Gives the data directory StatFs figures of 100000 blocks total, free and available, so
        // any free-space lookup during the download reads these instead of Robolectric's defaults.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        detail.downloadButton.performClick();
        for (int i = 0; i < 50 && !"已下载".contentEquals(detail.downloadButton.getText()); i++) {
            ExampleHost.settle(100);
        }
        assertEquals("已下载", detail.downloadButton.getText().toString());
        // Passes only if every recorded Looper is the main one. If no update arrived at all, both
        // lists are empty and the check still passes.
        assertEquals(Collections.nCopies(threads.size(), Looper.getMainLooper()), threads);
    }

    @Test
    public void myPackagesDeleteAndSort() throws Exception {
        // Kept for the restore at the end. The working list below is a separate ArrayList, so
        // adding to it leaves this one as it was.
        List<EmojiPackage> original = EmojiPackageManager.getInstance().getShowingPackages();
        List<EmojiPackage> packages = new ArrayList<EmojiPackage>(original);
        // Adds two packages named after their guids, with the default flag "0", so the settings
        // list has known rows; x1 is the one deleted below.
        for (String guid : new String[]{"x1", "x2"}) {
            EmojiPackage pack = new EmojiPackage();
            pack.setGuid(guid);
            pack.setName(guid);
            pack.setIsDefaultPackage("0");
            packages.add(pack);
        }
        EmojiPackageManager.getInstance().setShowingPackages(packages);
        List<String> before = showingGuids();
        // At least three guids, so at least two packages remain for the sort step after x1 is
        // gone.
        assertTrue(before.toString(), before.size() >= 3);

        DTStorePackageSettingActivity settings = Robolectric.buildActivity(DTStorePackageSettingActivity.class).setup().get();
        ListView rows = findAll(settings.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        View row = null;
        // Scans only the rows the ListView has laid out as children. The last row with a TextView
        // reading x1 wins; if no row does, row stays null and the lookup below fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (TextView text : findAll(rows.getChildAt(i), TextView.class, new ArrayList<TextView>())) {
                if ("x1".contentEquals(text.getText())) {
                    row = rows.getChildAt(i);
                }
            }
        }
        // The row's first Button is taken as its delete control.
        findAll(row, Button.class, new ArrayList<Button>()).get(0).performClick();
        for (int i = 0; i < 50 && showingGuids().contains("x1"); i++) {
            ExampleHost.settle(100);
        }
        List<String> afterDelete = showingGuids();
        before.remove("x1");
        // Removing x1 from the earlier snapshot must give exactly the new list, so the delete must
        // not reorder the remaining packages.
        assertEquals(before, afterDelete);

        TextView sortButton = null;
        // Button extends TextView, so the instanceof test keeps the per-row delete buttons out. Of
        // the shown, clickable TextViews left, the last one found is taken as the sort control.
        for (TextView text : findAll(settings.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (text.isShown() && text.hasOnClickListeners() && !(text instanceof Button)) {
                sortButton = text;
            }
        }
        sortButton.performClick();
        DTStorePackageSortingActivity sorting = Robolectric.buildActivity(DTStorePackageSortingActivity.class,
                next(settings, DTStorePackageSortingActivity.class)).setup().get();
        SortListView list = findAll(sorting.getWindow().getDecorView(), SortListView.class, new ArrayList<SortListView>()).get(0);
        // A long click on row 0 followed by an ACTION_UP at x 1, y 10000, far below the rows, must
        // move the first package to the end, as the assertion below expects.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 10000, 0));
        ExampleHost.settle(200);
        // Clicks every shown TextView that has a click listener, so whichever one commits the new
        // order is pressed.
        for (TextView text : findAll(sorting.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (text.isShown() && text.hasOnClickListeners()) {
                text.performClick();
            }
        }
        List<String> sorted = showingGuids();
        // Expected order: the first package moved to the end, so for example [a, b, x2] becomes
        // [b, x2, a].
        afterDelete.add(afterDelete.remove(0));
        assertEquals(afterDelete, sorted);
        // Puts the manager's showing list back as it was before the test.
        EmojiPackageManager.getInstance().setShowingPackages(original);
    }

    @Test
    public void copyrightHintOpensTheTerms() throws Exception {
        Intent intent = packageDetail("pk01smiles").setClass(host, DTStorePackageDetailActivity.class);
        DTStorePackageDetailActivity detail = Robolectric.buildActivity(DTStorePackageDetailActivity.class, intent).setup().get();
        detail.detailView.hintView.performClick();
        Intent termsIntent = next(detail, DTStoreServiceDeclarationActivity.class);
        DTStoreServiceDeclarationActivity terms = Robolectric.buildActivity(DTStoreServiceDeclarationActivity.class, termsIntent).setup().get();
        WebView web = findAll(terms.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // The terms URL must be on the stub server's origin, read from the sdk.server.origin
        // system property, and must be the default-language page.
        assertTrue(url, url.startsWith(System.getProperty("sdk.server.origin")) && url.endsWith("/pages/sdk/term.html"));
        // After the language switch, building the page again from the same Intent must load the
        // English terms page. The finally block sets the language back to null so later tests see
        // the default.
        BQMM.getInstance().setLanguage("English");
        try {
            terms = Robolectric.buildActivity(DTStoreServiceDeclarationActivity.class, termsIntent).setup().get();
            web = findAll(terms.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
            assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/pages/sdk/term_en.html"));
        } finally {
            BQMM.getInstance().setLanguage(null);
        }
    }

    @Test
    public void storeBannerShowsItsPackagesAndOpensOne() throws Exception {
        // Clicks the host's view with this id; next then checks that the click started the package
        // list.
        host.findViewById(335544321).performClick();
        DTStorePackageListActivity list = Robolectric.buildActivity(DTStorePackageListActivity.class,
                next(host, DTStorePackageListActivity.class)).setup().get();
        // Waits until the banner pager holds at least one page view.
        for (int i = 0; i < 50 && list.bannerPager.getChildCount() == 0; i++) {
            ExampleHost.settle(100);
        }
        // Expects two banner pages. The banner text must be the first package's description, the
        // same text the emoji detail test finds for pk02waves.
        assertEquals(2, list.bannerPager.getAdapter().getCount());
        assertEquals("Animated stickers that wave.", list.bannerText.getText().toString());
        // Counts taken before the reload. Equal dot and group counts afterwards show that the
        // reload replaced the banner dots and categories instead of adding to them, and groups > 0
        // rules out two empty loads.
        int dots = list.bannerPointGroup.getChildCount();
        int groups = list.listView.getExpandableListAdapter().getGroupCount();
        list.failedView.reloadButton.performClick();
        ExampleHost.settle(1500);
        assertEquals(dots, list.bannerPointGroup.getChildCount());
        assertTrue(groups > 0 && groups == list.listView.getExpandableListAdapter().getGroupCount());
        // Clicking the first banner page must open the detail page with pk02waves in the
        // "EmojiPackages" extra.
        list.bannerPager.getChildAt(0).performClick();
        Intent intent = next(list, DTStorePackageDetailActivity.class);
        assertEquals("pk02waves", ((EmojiPackage) intent.getSerializableExtra("EmojiPackages")).getGuid());
    }
}
