/*
 * Checks the default package downloaded at first start on the "my packages" screens. The test
 * reorders that package there, checks that the keyboard's tabs follow the new order, and then
 * deletes it. It counts the keyboard's package tabs and opens the store. From the store title's
 * add button it reaches the settings screen, and from its record entry the sort screen. Two
 * simulated drags on the sort list, then a tap on view 104, change EmojiPackageManager's showing
 * order, which showingGuids reads before and after. Deleting the row that shows "Smiles" must
 * remove the package's cache folder and one tab. The steps depend on each other, since each screen
 * is started from the previous one via startNext.
 */
package chatdemo;

import static chatdemo.KeyboardStoreJobsTest.content;
import static chatdemo.Views.find;
import static chatdemo.KeyboardStoreJobsTest.openStore;
import static chatdemo.KeyboardStoreJobsTest.startNext;
import static chatdemo.KeyboardStoreJobsTest.tapPackageTabs;
import static chatdemo.KeyboardStoreJobsTest.tabCount;
import static chatdemo.Views.texts;
import static chatdemo.KeyboardStoreJobsTest.view;
import static chatdemo.KeyboardStoreJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.ui.store.EmojiPackageList;
import com.ixdetec.bqmmsdk.widget.sortable.SortableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * K12 in the example host: the default package, downloaded at the first start, on "my packages"
 * sorted and deleted. A class of its own: the delete removes the files under the screen's own
 * context, which is the engine's only in the run's first Application.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardMyPackagesTest {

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
    public void myPackagesSortsAndDeletesADownloadedPackage() throws Exception {
        final int tabs = tabCount(activity);
        EmojiPackageList store = openStore(activity);
        // The default package's files sit in the SDK context's files folder under
        // mmemoji_cache/pk01smiles, and must exist before the delete.
        final File dir = new File(SdkManager.getInstance().getContext().getFilesDir(), "mmemoji_cache/pk01smiles");
        assertTrue(dir.exists());
        // The store's title bar is a code-built layout whose tag maps names to ids. The add
        // image's id is read there and looked up on the store window.
        store.findViewById(((Map<String, Integer>) view(content(store), "storeListViewTitleView").getTag()).get("titleViewImageViewAdd")).performClick();
        Activity settings = startNext(store);

        // The record entry must be visible before it is tapped to open the sort screen.
        assertEquals(View.VISIBLE, view(content(settings), "setting_record").getVisibility());
        view(content(settings), "setting_record").performClick();
        Activity sort = startNext(settings);
        // Taken before any drag, as the reference order.
        List<String> before = showingGuids();
        SortableListView sortList = find(sort.getWindow().getDecorView(), SortableListView.class);
        // A long click on row 0 starts its drag, and an ACTION_UP at y 10000, below every row,
        // drops it last.
        sortList.getOnItemLongClickListener().onItemLongClick(sortList, sortList.getChildAt(0), 0, 0);
        sortList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 10000, 0));
        // A second drag dropped where it began keeps the first move.
        sortList.getOnItemLongClickListener().onItemLongClick(sortList, sortList.getChildAt(0), 0, 0);
        // Dropped at half the first row's bottom, which is inside the row it was lifted from.
        sortList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, sortList.getChildAt(0).getBottom() / 2, 0));
        sort.findViewById(104).performClick();
        // Read again after the tap on view 104.
        List<String> after = showingGuids();
        // For example, [A, B, C] becomes [B, C, A] after the first drag: the old first is now last
        // and the old second is first.
        assertEquals(before.get(0), after.get(after.size() - 1));
        assertEquals(before.get(1), after.get(0));
        List<String> tabOrder = new ArrayList<String>();
        // tapPackageTabs gives "guid count" strings, so only the part before the space is kept.
        for (String page : tapPackageTabs(activity)) {
            tabOrder.add(page.split(" ")[0]);
        }
        assertEquals(after, tabOrder);

        ListView list = find(settings.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView(i, null, list) builds each row anew from the adapter, so rows off screen are
            // reached too.
            View row = list.getAdapter().getView(i, null, list);
            // Every row that shows the text "Smiles" gets its button tapped.
            if (texts(row).contains("Smiles")) {
                find(row, Button.class).performClick();
            }
        }
        // The delete finishes asynchronously, so the test waits for both the missing folder and a
        // tab count one lower.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dir.exists() && tabCount(activity) == tabs - 1;
            }
        });
    }

    /**
     * The guids of the packages the manager currently shows, in its order.
     */
    public static List<String> showingGuids() {
        List<String> guids = new ArrayList<String>();
        for (EmojiPackage pack : EmojiPackageManager.getInstance().getShowingPackages()) {
            guids.add(pack.getGuid());
        }
        return guids;
    }
}
