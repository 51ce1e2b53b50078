package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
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
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.ui.keyboard.FaceFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.PackageFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.RecommendFragment;
import com.ixdetec.bqmmsdk.ui.store.EmojiPackageList;
import com.ixdetec.bqmmsdk.ui.store.EmojiPackageSetting;
import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmsdk.widget.EmojiPreviewView;
import com.ixdetec.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * The emoji keyboard SDK's jobs (K2-K14) as the example host, KeyboardChatActivity, wires them,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardChatTest {

    KeyboardChatActivity activity;

    @Before
    public void startHost() throws Exception {
        StubServer.start();
        activity = ExampleHost.start(KeyboardChatActivity.class).get();
    }

    @After
    public void stopServer() {
        BQMM.getInstance().setMode("bqmm_im");
        BQMM.getInstance().setIsManualClearBQMMEditView(false);
        StubServer.stop();
    }

    @Test
    public void keyboardTogglesAndShowsUnicodeAndRecommendedTabs() {
        Button emojiButton = find(activity.getWindow().getDecorView(), Button.class);
        emojiButton.performClick();
        assertFalse(activity.keyboard.isKeyboardVisible());
        emojiButton.performClick();
        assertTrue(activity.keyboard.isKeyboardVisible());

        GridView unicode = find(page(FaceFragment.class).getView(), GridView.class);
        assertTrue(unicode.getAdapter().getCount() > 1);
        assertTrue(texts(page(RecommendFragment.class).getView()).contains("Waves"));
    }

    @Test
    public void unicodeEmojiPickedAndDeleted() {
        activity.editView.setText("hi");
        activity.editView.setSelection(2);
        GridView grid = find(page(FaceFragment.class).getView(), GridView.class);
        String first = ((TextView) grid.getChildAt(0)).getText().toString();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("hi" + first, activity.editView.getText().toString());

        int deleteKey = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(deleteKey), deleteKey, 0);
        assertEquals("hi", activity.editView.getText().toString());
    }

    @Test
    public void stickerSentInImModeAndInsertedInCmMode() throws Exception {
        List<Object> sent = recordSends();
        GridView grid = find(page(PackageFragment.class).getView(), GridView.class);
        Emoji sticker = (Emoji) grid.getAdapter().getItem(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList(sticker), sent);
        assertEquals(1, activity.messages.getChildCount());
        waitFor(callbackArrives("send", sticker.getGuid()));

        BQMM.getInstance().setMode("bqmm_cm");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(1, activity.messages.getChildCount());
        assertEquals("[" + sticker.getEmoCode() + "]", activity.editView.getText().toString());
        assertEquals(1, activity.editView.getmEmojilist().size());
    }

    @Test
    public void sendButtonHandsOnTextAndEmojiPartsAndClearsTheEditView() {
        List<Object> sent = recordSends();
        BQMM.getInstance().setMode("bqmm_cm");
        GridView grid = find(page(PackageFragment.class).getView(), GridView.class);
        Emoji sticker = (Emoji) grid.getAdapter().getItem(0);
        activity.editView.setText("hi");
        activity.editView.setSelection(2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.sendButton.performClick();

        List<?> parts = (List<?>) sent.get(0);
        assertEquals("hi", parts.get(0));
        assertEquals(sticker.getEmoCode(), ((Emoji) parts.get(1)).getEmoCode());
        assertEquals(Boolean.TRUE, sent.get(1));
        assertEquals("", activity.editView.getText().toString());
        assertEquals(1, activity.messages.getChildCount());

        BQMM.getInstance().setIsManualClearBQMMEditView(true);
        activity.editView.setText("kept");
        activity.sendButton.performClick();
        assertEquals(Arrays.asList("kept"), sent.get(2));
        assertEquals("kept", activity.editView.getText().toString());
    }

    @Test
    public void fetchByCodesDownloadsTheImagesAndParseMsgSplitsThem() {
        final List<Emoji> fetched = fetch("wave", "smile", "nope");
        assertEquals(3, fetched.size());
        assertTrue(new File(fetched.get(0).getPathofImage()).exists());
        assertTrue(new File(fetched.get(1).getPathofImage()).exists());
        assertEquals("nope", fetched.get(2).getEmoCode());

        List<Object> parts = BQMM.getInstance().parseMsg("hi[wave]there");
        assertEquals("hi", parts.get(0));
        assertEquals("em11", ((Emoji) parts.get(1)).getGuid());
        assertEquals("there", parts.get(2));
    }

    @Test
    public void receivedStickerShownAndTapOpensItsDetail() throws Exception {
        final BQMMMessageText view = activity.showMessage("wave", BQMMMessageText.FACETYPE,
                new JSONArray().put(new JSONArray().put("wave").put("2")));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CharSequence text = view.getText();
                return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), BQMMAnimatedImageSpan.class).length == 1;
            }
        });
        view.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("wave", started.getStringExtra("Emoji_Detail_Code"));
    }

    @Test
    public void emojiDetailShowsThePackageOfTheCode() {
        BQMM.getInstance().startOpenEmojiDetail(activity, "wave");
        Activity detail = startNext(activity);
        List<String> texts = texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Waves") && texts.contains("Animated stickers that wave."));
    }

    @Test
    public void shortcutPopupOffersMatchingStickersAndSendsThePickedOne() throws Exception {
        activity.editView.setText("hello");
        BQMM.getInstance().startShortcutPopupWindow("hello", activity.editView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing() && find(popup.getContentView(), EmojiPreviewView.class) != null;
            }
        });
        List<Object> sent = recordSends();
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
        view(activity.keyboard.getChildAt(0), "keyboardButtonStore").performClick();
        Activity store = startNext(activity);
        ExpandableListAdapter adapter = find(store.getWindow().getDecorView(), ExpandableListView.class).getExpandableListAdapter();
        assertEquals(4, adapter.getGroupCount());
        assertEquals("pk01smiles", ((EmojiPackage) adapter.getChild(0, 0)).getGuid());
        assertEquals(3, adapter.getChildrenCount(3));
    }

    @Test
    public void packageDetailDownloadsThePackageIntoTheKeyboard() throws Exception {
        Activity detail = openPackageDetail("pk02waves");
        view(content(detail), "detail_btndown").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Emoji> tab = packageTab("pk02waves");
                return tab != null && tab.size() == 3 && new File(tab.get(2).getPathofImage()).exists();
            }
        });
        assertTrue(texts(detail.getWindow().getDecorView()).contains("已下载"));
        waitFor(callbackArrives("download", "pk02waves"));
    }

    @Test
    public void settingsDeletesADownloadedPackage() throws Exception {
        view(content(openPackageDetail("pk03cats")), "detail_btndown").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Emoji> tab = packageTab("pk03cats");
                return tab != null && new File(tab.get(0).getPathofImage()).exists();
            }
        });
        final File image = new File(packageTab("pk03cats").get(0).getPathofImage());
        Activity settings = Robolectric.buildActivity(EmojiPackageSetting.class).setup().get();
        ListView list = find(settings.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("Cats")) {
                find(row, Button.class).performClick();
            }
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !image.exists() && packageTab("pk03cats") == null;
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
    public void clearCacheDeletesFetchedImagesAndDestroyStopsSending() {
        File image = new File(fetch("smile").get(0).getPathofImage());
        assertTrue(image.exists());
        BQMM.getInstance().clearCache();
        assertFalse(image.exists());

        BQMM.getInstance().destroy();
        GridView grid = find(page(PackageFragment.class).getView(), GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(0, activity.messages.getChildCount());
    }

    List<Emoji> fetch(String... codes) {
        final List<Emoji> fetched = new ArrayList<Emoji>();
        BQMM.getInstance().fetchEmojisByCodeList(Arrays.asList(codes), new IFetchEmojisByCodeListCallback() {
            public void onSuccess(List<Emoji> emojis) {
                fetched.addAll(emojis);
            }

            public void onError(Throwable t) {
                throw new AssertionError(t);
            }
        });
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !fetched.isEmpty();
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return fetched;
    }

    static Callable<Boolean> callbackArrives(final String action, final String id) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (JSONObject callback : StubServer.callbacks()) {
                    if (action.equals(callback.optString("action"))
                            && (id.equals(callback.optString("emojiId")) || id.equals(callback.optString("package_id")))) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 60 && !condition.call(); i++) {
            ExampleHost.settle(100);
        }
        assertTrue("waited", condition.call());
    }

    Activity openPackageDetail(String guid) {
        view(activity.keyboard.getChildAt(0), "keyboardButtonStore").performClick();
        EmojiPackageList store = (EmojiPackageList) startNext(activity);
        ExpandableListView list = find(store.getWindow().getDecorView(), ExpandableListView.class);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (guid.equals(((EmojiPackage) adapter.getChild(g, c)).getGuid())) {
                    store.onChildClick(list, null, g, c, 0);
                    return startNext(store);
                }
            }
        }
        throw new AssertionError("no " + guid + " in the store");
    }

    /** The emojis the keyboard's tab of the package shows, null when it has none. */
    List<Emoji> packageTab(String guid) {
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            ExampleHost.settle(100);
            Object page = pager.getAdapter().instantiateItem(pager, i);
            if (page instanceof PackageFragment && ((PackageFragment) page).getView() != null) {
                GridView grid = find(((PackageFragment) page).getView(), GridView.class);
                List<Emoji> emojis = new ArrayList<Emoji>();
                for (int j = 0; grid != null && j < grid.getAdapter().getCount(); j++) {
                    if (grid.getAdapter().getItem(j) instanceof Emoji) {
                        emojis.add((Emoji) grid.getAdapter().getItem(j));
                    }
                }
                if (!emojis.isEmpty() && guid.equals(emojis.get(0).getPackageId())) {
                    return emojis;
                }
            }
        }
        return null;
    }

    /** What the host's send listener receives: the faces, and the parts of mixed messages. */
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
                sent.add(containEmoji);
                host.onSendMixedMessage(parts, containEmoji);
            }
        });
        return sent;
    }

    <T extends Fragment> T page(Class<T> type) {
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (type.isInstance(pager.getAdapter().instantiateItem(pager, i))) {
                pager.setCurrentItem(i);
                ExampleHost.settle(300);
                return type.cast(pager.getAdapter().instantiateItem(pager, i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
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
