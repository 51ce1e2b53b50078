/*
 * Registers a GIF keyboard config provider on ValnezoStore, opens the GIF popup on a bare Activity
 * and checks that the hot keyword "hello" takes the provider's colour and bold typeface and that
 * the search box takes its text colour. setUp starts the stub server, then runs HostInit and load
 * in that order, so the store is ready before the test sets the provider. The panel fills after
 * the popup opens, so the test polls for it.
 */
package com.valnezo.sdk;

import static chatdemo.Views.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.store.ValnezoStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import chatdemo.HostInit;
import stubs.server.StubServer;

/**
 * S11: the host's GIF keyboard config provider styles the GIF panel's hot keywords and search box.
 */
@RunWith(RobolectricTestRunner.class)
public class GifPanelThemeTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        HostInit.start(RuntimeEnvironment.getApplication());
        ValnezoStore.load();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void hostColoursStyleThePanel() throws Exception {
        // The provider is set before the popup is opened, so the panel inspected below is opened
        // after it is in place.
        ValnezoStore.setGifKeyboardConfigProvider(new DTGifKeyboardConfigProvider() {
            public Typeface hotKeywordTypeface() {
                return Typeface.DEFAULT_BOLD;
            }

            public int hotKeywordColor() {
                return 0xFFAA0000;
            }

            public int hotKeywordBackgroundColor() {
                return 0xFFFFFFFF;
            }

            public int hotKeywordBorderColor() {
                return 0xFF000000;
            }

            public float hotKeywordBorderWidthDp() {
                return 1;
            }

            public float hotKeywordBorderRadiusDp() {
                return 4;
            }

            public Typeface searchTextTypeface() {
                return Typeface.MONOSPACE;
            }

            public int searchTextColor() {
                return 0xFF00AA00;
            }

            public int searchTextBackgroundColor() {
                return 0xFFEEEEEE;
            }

            public int searchTextBorderColor() {
                return 0xFF000000;
            }

            public float searchTextBorderWidthDp() {
                return 0;
            }

            public float searchTextBorderRadiusDp() {
                return 4;
            }
        });
        // A plain Activity rather than the example host, so only the setup from setUp applies.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoStore.showValnezoPopup(activity);
        PopupWindow panel = null;
        List<String> keywords = new ArrayList<String>();
        // Up to 50 rounds: sleep 100 ms for background work, run what the main looper has queued,
        // then reread the latest popup; the loop ends once a "hello" text is found, or after about
        // 5 s.
        for (int i = 0; i < 50 && keywords.isEmpty(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            for (TextView text : findAll(panel.getContentView(), TextView.class, new ArrayList<TextView>())) {
                if ("hello".contentEquals(text.getText())) {
                    // Each match is recorded as its hex colour plus " bold" when its typeface is
                    // DEFAULT_BOLD; 0xFFAA0000 in bold becomes "ffaa0000 bold", since toHexString
                    // prints a negative int as eight unsigned hex digits.
                    keywords.add(Integer.toHexString(text.getCurrentTextColor()) + (text.getTypeface() == Typeface.DEFAULT_BOLD ? " bold" : ""));
                }
            }
        }
        // Only the first match is checked, and the list is the failure message.
        assertTrue(keywords.toString(), !keywords.isEmpty() && keywords.get(0).equals("ffaa0000 bold"));
        EditText search = findAll(panel.getContentView(), EditText.class, new ArrayList<EditText>()).get(0);
        // The first EditText in the panel is taken as the search box; its colour must equal
        // searchTextColor.
        assertEquals(0xFF00AA00, search.getCurrentTextColor());
    }
}
