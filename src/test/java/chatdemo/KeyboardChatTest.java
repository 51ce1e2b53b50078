package chatdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.ui.keyboard.FaceFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.PackageFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.RecommendFragment;
import com.ixdetec.bqmmsdk.widget.BQMMMessageText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The emoji keyboard SDK's jobs as the example host (KeyboardChatActivity) wires them, against the
 * server stand-in.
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
    public void keyboardShowsUnicodeAndRecommendedTabs() {
        Button emojiButton = find(activity.getWindow().getDecorView(), Button.class);
        assertTrue(activity.keyboard.isKeyboardVisible());
        emojiButton.performClick();
        assertFalse(activity.keyboard.isKeyboardVisible());
        emojiButton.performClick();
        assertTrue(activity.keyboard.isKeyboardVisible());

        ViewPager pager = find(activity.keyboard, ViewPager.class);
        List<String> kinds = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            kinds.add(page(i).getClass().getSimpleName());
        }
        System.out.println("KINDS " + kinds);
        RecommendFragment recommend = page(RecommendFragment.class);
        System.out.println("RECTEXT " + texts(recommend.getView()));
    }

    @Test
    public void unicodeEmojiPickedAndDeleted() {
        activity.editView.setText("hi");
        activity.editView.setSelection(2);
        GridView grid = find(page(FaceFragment.class).getView(), GridView.class);
        String first = ((TextView) grid.getChildAt(0)).getText().toString();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("hi" + first, activity.editView.getText().toString());
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, 0);
        assertEquals("hi", activity.editView.getText().toString());
    }

    @Test
    public void stickerSentInImModeAndInsertedInCmMode() {
        GridView grid = find(page(PackageFragment.class).getView(), GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ExampleHost.settle(1500);
        System.out.println("MSGS " + activity.messages.getChildCount() + " CALLBACKS " + StubServer.callbacks());
        BQMM.getInstance().setMode("bqmm_cm");
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        System.out.println("EDIT " + activity.editView.getText() + " list " + activity.editView.getmEmojilist().size());
    }

    @Test
    public void sendButtonHandsOnTextAndEmojiParts() {
        activity.editView.setText("hi");
        activity.editView.setSelection(2);
        GridView grid = find(page(PackageFragment.class).getView(), GridView.class);
        BQMM.getInstance().setMode("bqmm_cm");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.sendButton.performClick();
        ExampleHost.settle(1500);
        BQMMMessageText shown = (BQMMMessageText) activity.messages.getChildAt(activity.messages.getChildCount() - 1);
        System.out.println("SENT " + shown.getText() + " edit=" + activity.editView.getText());
    }

    @Test
    public void parseMsgAndFetchByCodes() {
        final List<Emoji> fetched = new ArrayList<Emoji>();
        BQMM.getInstance().fetchEmojisByCodeList(java.util.Arrays.asList("wave", "smile", "nope"), new com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback() {
            public void onSuccess(List<Emoji> emojis) { fetched.addAll(emojis); }
            public void onError(Throwable t) { throw new AssertionError(t); }
        });
        ExampleHost.settle(3000);
        for (Emoji e : fetched) System.out.println("FETCH " + e.getEmoCode() + " " + e.getPathofImage() + " " + (e.getPathofImage() != null && new java.io.File(e.getPathofImage()).exists()));
        List<Object> parts = BQMM.getInstance().parseMsg("hi[wave]there[nope]");
        System.out.println("PARTS " + parts);
    }

    @Test
    public void receivedStickerShownAndTapOpensDetail() {
        org.json.JSONArray data = new org.json.JSONArray().put(new org.json.JSONArray().put("wave").put("2"));
        BQMMMessageText view = activity.showMessage("wave", BQMMMessageText.FACETYPE, data);
        ExampleHost.settle(3000);
        CharSequence text = view.getText();
        Object[] spans = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), Object.class) : new Object[0];
        for (Object o : spans) System.out.println("SPAN " + o.getClass().getName());
        view.performClick();
        android.content.Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println("STARTED " + started + " " + (started == null ? null : started.getExtras()));
    }

    @Test
    public void emojiDetailShowsItsPackage() {
        BQMM.getInstance().startOpenEmojiDetail(activity, "wave");
        android.content.Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        android.app.Activity detail = org.robolectric.Robolectric.buildActivity(com.ixdetec.bqmmsdk.ui.store.EmojiDetail.class, started).setup().get();
        ExampleHost.settle(3000);
        System.out.println("DETAIL " + texts(detail.getWindow().getDecorView()));
    }

    @Test
    public void shortcutPopupSendsThePickedSticker() {
        activity.editView.setText("hello");
        BQMM.getInstance().startShortcutPopupWindow("hello", activity.editView);
        ExampleHost.settle(3000);
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("POPUP " + popup + " " + (popup == null ? null : popup.isShowing()));
        com.ixdetec.bqmmsdk.widget.EmojiPreviewView first = find(popup.getContentView(), com.ixdetec.bqmmsdk.widget.EmojiPreviewView.class);
        first.performClick();
        ExampleHost.settle(1000);
        System.out.println("POPMSG " + activity.messages.getChildCount() + " " + popup.isShowing() + " edit=" + activity.editView.getText() + " " + StubServer.callbacks());
    }

    @Test
    public void storeButtonOpensStoreHomeWithCategories() {
        view(activity.keyboard.getChildAt(0), "keyboardButtonStore").performClick();
        android.app.Activity store = startNext(activity);
        System.out.println("STORE " + store.getClass().getSimpleName() + " " + texts(store.getWindow().getDecorView()));
        android.widget.ExpandableListView list = find(store.getWindow().getDecorView(), android.widget.ExpandableListView.class);
        System.out.println("GROUPS " + list.getExpandableListAdapter().getGroupCount());
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++)
                System.out.println(" CHILD " + g + " " + c + " " + ((com.ixdetec.bqmmsdk.bean.EmojiPackage) list.getExpandableListAdapter().getChild(g, c)).getGuid());
    }

    @Test
    public void packageDetailDownloadsThePackageIntoTheKeyboard() {
        android.app.Activity detail = openPackageDetail("pk02waves");
        System.out.println("PDETAIL " + texts(detail.getWindow().getDecorView()));
        int before = packageTabs();
        view(content(detail), "detail_btndown").performClick();
        ExampleHost.settle(4000);
        java.nio.file.Path dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "mmemoji_cache/pk02waves").toPath();
        System.out.println("PFILES " + java.util.Arrays.toString(dir.toFile().list()) + " tabs " + before + " -> " + packageTabs() + " " + StubServer.callbacks());
        System.out.println("PDETAIL2 " + texts(detail.getWindow().getDecorView()));
    }

    @Test
    public void settingsDeletesADownloadedPackage() {
        android.app.Activity detail = openPackageDetail("pk03cats");
        view(content(detail), "detail_btndown").performClick();
        ExampleHost.settle(4000);
        int before = packageTabs();
        android.app.Activity settings = org.robolectric.Robolectric.buildActivity(com.ixdetec.bqmmsdk.ui.store.EmojiPackageSetting.class).setup().get();
        ExampleHost.settle(500);
        System.out.println("SETTINGS " + texts(settings.getWindow().getDecorView()));
        android.widget.ListView list = find(settings.getWindow().getDecorView(), android.widget.ListView.class);
        View row = list.getAdapter().getView(0, null, list);
        System.out.println("ROW " + texts(row));
        find(row, Button.class).performClick();
        ExampleHost.settle(2000);
        java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "mmemoji_cache/pk03cats");
        System.out.println("DEL exists=" + dir.exists() + " tabs " + before + " -> " + packageTabs() + " rows " + list.getAdapter().getCount());
    }

    @Test
    public void termsPageFromPackageDetail() {
        android.app.Activity detail = openPackageDetail("pk02waves");
        view(content(detail), "detail_fengge_declaration").performClick();
        android.app.Activity terms = startNext(detail);
        android.webkit.WebView web = find(terms.getWindow().getDecorView(), android.webkit.WebView.class);
        System.out.println("TERMS " + org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void eventsUploadedCacheClearedAndDestroyed() {
        activity.editView.setText("hi");
        activity.sendButton.performClick();
        ExampleHost.settle(1000);
        BQMM.getInstance().initConfig(activity, KeyboardChatActivity.APP_ID, KeyboardChatActivity.APP_SECRET);
        ExampleHost.settle(3000);
        System.out.println("EVENTS " + StubServer.events());
        final List<Emoji> fetched = new ArrayList<Emoji>();
        BQMM.getInstance().fetchEmojisByCodeList(java.util.Arrays.asList("smile"), new com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback() {
            public void onSuccess(List<Emoji> emojis) { fetched.addAll(emojis); }
            public void onError(Throwable t) { throw new AssertionError(t); }
        });
        ExampleHost.settle(2000);
        System.out.println("CLEAR before " + new java.io.File(fetched.get(0).getPathofImage()).exists());
        BQMM.getInstance().clearCache();
        System.out.println("CLEAR after " + new java.io.File(fetched.get(0).getPathofImage()).exists());
        BQMM.getInstance().destroy();
        GridView grid = find(page(PackageFragment.class).getView(), GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        System.out.println("DESTROYED msgs " + activity.messages.getChildCount());
    }

    android.app.Activity openPackageDetail(String guid) {
        view(activity.keyboard.getChildAt(0), "keyboardButtonStore").performClick();
        com.ixdetec.bqmmsdk.ui.store.EmojiPackageList store = (com.ixdetec.bqmmsdk.ui.store.EmojiPackageList) startNext(activity);
        android.widget.ExpandableListView list = find(store.getWindow().getDecorView(), android.widget.ExpandableListView.class);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                if (guid.equals(((com.ixdetec.bqmmsdk.bean.EmojiPackage) list.getExpandableListAdapter().getChild(g, c)).getGuid())) {
                    store.onChildClick(list, null, g, c, 0);
                    return startNext(store);
                }
            }
        }
        throw new AssertionError("no " + guid + " in the store");
    }

    int packageTabs() {
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        int count = 0;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (page(i) instanceof PackageFragment) {
                count++;
            }
        }
        return count;
    }

    static android.app.Activity startNext(android.app.Activity from) {
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            Class<? extends android.app.Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
            android.app.Activity started = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
            ExampleHost.settle(3000);
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static View content(android.app.Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    static View view(View root, String key) {
        return root.findViewById(((java.util.Map<String, Integer>) root.getTag()).get(key));
    }

    Fragment page(int index) {
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        pager.setCurrentItem(index);
        ExampleHost.settle(300);
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    <T extends Fragment> T page(Class<T> type) {
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment fragment = page(i);
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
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
