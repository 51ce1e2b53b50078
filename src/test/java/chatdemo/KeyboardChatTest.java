/*
 * Runs under Robolectric against StubServer, which each test starts fresh together with a new
 * KeyboardChatActivity from ExampleHost. Tests drive the keyboard through its ViewPager: page()
 * picks a tab by fragment type, skips the small-emoji package page, and lets the host settle
 * before returning the fragment. Asynchronous results are polled with waitFor. drawn() collects
 * the bitmaps a view paints onto a recording Canvas, callbackArrives scans the callbacks
 * StubServer has collected, and fetch waits for the code-list callback. recordSends wraps the
 * host's send listener so a test can see what was sent while the host still receives it.
 */
package chatdemo;

import static chatdemo.KeyboardStoreJobsTest.waitFor;
import static chatdemo.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.ui.keyboard.FaceFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.PackageFragment;
import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * The emoji keyboard SDK's jobs (K2-K7) as the example host, KeyboardChatActivity, wires them,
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
    public void stopServer() throws Exception {
        Views.finishShortcutLookups();
        // Undoes the mode and manual-clear changes some tests make, so the next test starts in IM
        // mode with the edit view cleared on send.
        BQMM.getInstance().setMode("bqmm_im");
        BQMM.getInstance().setIsManualClearBQMMEditView(false);
        StubServer.stop();
        // Glide's tearDown is not public, so it is reached by reflection, and invoke(null) works
        // because the method is static. Without this, Glide state would carry into the next test.
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
    }

    @Test
    public void keyboardTogglesAndShowsUnicodeAndStickerTabs() throws Exception {
        Button emojiButton = find(activity.getWindow().getDecorView(), Button.class);
        // The keyboard starts shown, so the first click hides it and the second shows it again.
        emojiButton.performClick();
        assertFalse(activity.keyboard.isKeyboardVisible());
        emojiButton.performClick();
        assertTrue(activity.keyboard.isKeyboardVisible());

        GridView unicode = find(page(FaceFragment.class).getView(), GridView.class);
        // More than one cell, because the last cell is the delete key, as used in
        // unicodeEmojiPickedAndDeleted.
        assertTrue(unicode.getAdapter().getCount() > 1);
        GridView stickers = find(page(PackageFragment.class).getView(), GridView.class);
        assertTrue(stickers.getAdapter().getItem(0) instanceof Emoji);

        // The first cell of every package page draws its image, as the others do.
        ViewPager pager = find(activity.keyboard, ViewPager.class);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each page is selected and allowed to settle before its fragment is taken, so its
            // grid view exists.
            pager.setCurrentItem(i);
            ExampleHost.settle(300);
            Object page = pager.getAdapter().instantiateItem(pager, i);
            if (page instanceof PackageFragment) {
                final View first = find(((Fragment) page).getView(), GridView.class).getChildAt(0);
                // Passes once the first cell draws exactly one bitmap, which means its image has
                // loaded.
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return drawn(first).size() == 1;
                    }
                });
            }
        }
    }

    @Test
    public void unicodeEmojiPickedAndDeleted() {
        activity.editView.setText("hi");
        // With the caret after "hi", the picked emoji is appended at the end.
        activity.editView.setSelection(2);
        GridView grid = find(page(FaceFragment.class).getView(), GridView.class);
        String first = ((TextView) grid.getChildAt(0)).getText().toString();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("hi" + first, activity.editView.getText().toString());

        // The last cell deletes. Getting "hi" back shows the whole emoji is removed, even when its
        // text is longer than one char.
        int deleteKey = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(deleteKey), deleteKey, 0);
        assertEquals("hi", activity.editView.getText().toString());
    }

    @Test
    public void stickerSentInImModeAndInsertedInCmMode() throws Exception {
        // Recording starts before the click so this send passes through the wrapper.
        List<Object> sent = recordSends();
        GridView grid = find(page(PackageFragment.class).getView(), GridView.class);
        Emoji sticker = (Emoji) grid.getAdapter().getItem(0);
        // In IM mode the click sends at once: one recorded face, one message row, and a "send"
        // callback to StubServer carrying the sticker's guid.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList(sticker), sent);
        assertEquals(1, activity.messages.getChildCount());
        waitFor(callbackArrives("send", sticker.getGuid()));

        // In CM mode the same click only inserts "[code]" into the edit view and adds it to its
        // emoji list, so the message count stays at 1.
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
        // The edit view now holds "hi" followed by the sticker, which the send button turns into a
        // mixed message.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.sendButton.performClick();

        // A mixed send records two entries, the parts list and then the containEmoji flag, so
        // indexes 0 and 1 belong to the first send.
        List<?> parts = (List<?>) sent.get(0);
        assertEquals("hi", parts.get(0));
        assertEquals(sticker.getEmoCode(), ((Emoji) parts.get(1)).getEmoCode());
        assertEquals(Boolean.TRUE, sent.get(1));
        assertEquals("", activity.editView.getText().toString());
        assertEquals(1, activity.messages.getChildCount());

        // With manual clearing on, the second send's parts at index 2 are just "kept", and the
        // text stays in the edit view.
        BQMM.getInstance().setIsManualClearBQMMEditView(true);
        activity.editView.setText("kept");
        activity.sendButton.performClick();
        assertEquals(Arrays.asList("kept"), sent.get(2));
        assertEquals("kept", activity.editView.getText().toString());
    }

    @Test
    public void fetchByCodesDownloadsTheImages() {
        // Three codes give three results in order. Only the first two are checked for a downloaded
        // image file, and the third must still carry its code.
        final List<Emoji> fetched = fetch("wave", "smile", "nope");
        assertEquals(3, fetched.size());
        assertTrue(new File(fetched.get(0).getPathofImage()).exists());
        assertTrue(new File(fetched.get(1).getPathofImage()).exists());
        assertEquals("nope", fetched.get(2).getEmoCode());
    }

    @Test
    public void receivedStickerShownAndTapOpensItsDetail() throws Exception {
        // A single-sticker message and a mixed message whose parts are listed in order as [text,
        // tag] pairs. The mixed one must end up with two emoji spans.
        final BQMMMessageText view = activity.showMessage("wave", BQMMMessageText.FACETYPE,
                new JSONArray().put(new JSONArray().put("wave").put("2")));
        BQMMMessageText mixed = activity.showMessage("hi [smile] and [calm]", BQMMMessageText.EMOJITYPE, new JSONArray()
                .put(new JSONArray().put("hi ").put("0")).put(new JSONArray().put("smile").put("1"))
                .put(new JSONArray().put(" and ").put("0")).put(new JSONArray().put("calm").put("1")));
        waitFor(drawsImages(view, 1));
        waitFor(drawsImages(mixed, 2));
        assertTrue(mixed.getText().toString().startsWith("hi "));
        List<Bitmap> small = drawn(mixed);
        // Two different emojis must draw different bitmaps.
        assertFalse(small.get(0).sameAs(small.get(1)));
        Bitmap frame = drawn(view).get(0);
        // Polls up to 20 times, 100 ms apart, for the first drawn frame to change, which shows the
        // sticker animates.
        for (int i = 0; i < 20 && frame.sameAs(drawn(view).get(0)); i++) {
            ExampleHost.settle(100);
        }
        assertFalse(frame.sameAs(drawn(view).get(0)));

        // A tap opens the detail screen, and the next started intent carries the code "wave".
        view.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("wave", started.getStringExtra("Emoji_Detail_Code"));
    }

    /** The bitmaps a view draws, in order; an image not loaded yet draws none. */
    static List<Bitmap> drawn(View view) {
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // The canvas is at least 1x1 because createBitmap rejects zero sizes. Only these two
        // drawBitmap overloads record their bitmap instead of painting it.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                bitmaps.add(bitmap);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                bitmaps.add(bitmap);
            }
        });
        return bitmaps;
    }

    /** A received message whose emoji spans all draw their loaded images. */
    static Callable<Boolean> drawsImages(final TextView view, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                CharSequence text = view.getText();
                // Spans alone are not enough: their count must match and the same number of
                // bitmaps must be drawn, so spans whose images are still loading fail the check.
                return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), BQMMAnimatedImageSpan.class).length == count
                        && drawn(view).size() == count;
            }
        };
    }

    List<Emoji> fetch(String... codes) {
        final List<Emoji> fetched = new ArrayList<Emoji>();
        // The emojis arrive in one addAll, so a non-empty list means the whole result is in. An
        // error fails the test through AssertionError.
        BQMM.getInstance().fetchEmojisByCodeList(Arrays.asList(codes), new IFetchEmojisByCodeListCallback() {
            public void onSuccess(List<Emoji> emojis) {
                fetched.addAll(emojis);
            }

            public void onError(Throwable t) {
                throw new AssertionError(t);
            }
        });
        // waitFor declares Exception, so it is wrapped in AssertionError and fetch needs no throws
        // clause.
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

    /** What the host's send listener receives: the faces, and the parts of mixed messages. */
    static List<Object> recordSends() {
        final List<Object> sent = new ArrayList<Object>();
        // The host's listener is kept and called after each recording, so the host still adds its
        // message row.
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
            Object page = pager.getAdapter().instantiateItem(pager, i);
            // Skips the small-emoji package page, so asking for PackageFragment yields a sticker
            // package.
            if (type.isInstance(page) && !smallEmojis(page)) {
                pager.setCurrentItem(i);
                ExampleHost.settle(300);
                // The fragment is taken again after selecting and settling, so its view has been
                // created.
                return type.cast(pager.getAdapter().instantiateItem(pager, i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    /** The default package's page holds small emojis, inserted as text rather than sent as stickers. */
    static boolean smallEmojis(Object page) {
        // Reads the EmojiPackage stored in the fragment's arguments under "face_folder_path" and
        // asks it is_emoji().
        return page instanceof PackageFragment
                && ((EmojiPackage) ((Fragment) page).getArguments().getSerializable("face_folder_path")).is_emoji();
    }
}
