/*
 * Registers a host unicode emoji set, a drawable provider and a tab icon provider on ValnezoStore,
 * then starts the example host and searches the keyboard's shown views for those exact drawable
 * objects. The drawables are compared as objects, so the test passes only if the keyboard shows
 * the very instances the providers return.
 */
package chatdemo;

import static chatdemo.Views.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.widget.EmojiImageSpan;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.ui.DTStoreUnicodeEmojiDrawableProvider;
import com.valnezo.store.visible.ui.DTStoreUnicodeEmojiTabIconProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * S11: the host's unicode emoji set, drawables and tab icon: the store keyboard's unicode tab
 * lists the host's code points drawn with the host's drawables, under the host's tab icon.
 */
@RunWith(RobolectricTestRunner.class)
public class UnicodeEmojiProvidersTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Each call builds a new 20×20 solid square, so the three drawables below are distinct objects
     * whatever their colours.
     */
    private static GradientDrawable square(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setSize(20, 20);
        return drawable;
    }

    @Test
    public void keyboardShowsTheHostsUnicodeEmojis() {
        final Drawable grin = square(0xFFFFCC00);
        final Drawable coffee = square(0xFF663300);
        final Drawable tabIcon = square(0xFF0000FF);
        // Two code points, each answered by the provider below.
        ValnezoStore.setUnicodeEmojiSet(new Object[]{0x1F600, 0x2615});
        ValnezoStore.setUnicodeEmojiDrawableProvider(new DTStoreUnicodeEmojiDrawableProvider() {
            @Override
            public Drawable getDrawableFromCodePoint(int codePoint) {
                // Any other code point gets null.
                return codePoint == 0x1F600 ? grin : codePoint == 0x2615 ? coffee : null;
            }
        });
        ValnezoStore.setUnicodeEmojiTabIconProvider(new DTStoreUnicodeEmojiTabIconProvider() {
            @Override
            public Drawable getIcon() {
                return tabIcon;
            }
        });
        // The providers are set before the activity starts, and the keyboard is checked right
        // after the start.
        StoreChatActivity activity = ExampleHost.start(StoreChatActivity.class).get();

        List<Drawable> shown = new ArrayList<Drawable>();
        for (TextView text : findAll(activity.keyboard, TextView.class, new ArrayList<TextView>())) {
            // Only shown text views whose text is Spanned are read; the drawable of each
            // EmojiImageSpan in them is collected.
            if (text.isShown() && text.getText() instanceof Spanned) {
                Spanned spanned = (Spanned) text.getText();
                for (EmojiImageSpan span : spanned.getSpans(0, spanned.length(), EmojiImageSpan.class)) {
                    shown.add(span.getDrawable());
                }
            }
        }
        assertEquals(2, shown.size());
        // Drawable does not override equals, so contains matches by identity; two spans holding
        // both provider drawables means each code point is shown once.
        assertTrue(shown.contains(grin) && shown.contains(coffee));
        boolean iconShown = false;
        for (ImageView image : findAll(activity.keyboard, ImageView.class, new ArrayList<ImageView>())) {
            // The |= keeps the flag set once any shown image view holds the tab icon instance.
            iconShown |= image.isShown() && image.getDrawable() == tabIcon;
        }
        assertTrue(iconShown);
    }
}
