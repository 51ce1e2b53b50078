/*
 * Checks, through the Robolectric application's resources and assets, that a color, a string, a
 * drawable, a style and an asset image the emoji SDK looks up by name all exist under the app's
 * package. getIdentifier returns 0 for an unknown name, so a missing entry fails at the lookup
 * after it or at the style's non-zero check.
 */
package com.ixdetec.bqmmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void theSdkFindsItsResourcesAndAssetsByName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        String pkg = context.getPackageName();

        int color = res.getIdentifier("bqmm_titlebar_bg", "color", pkg);
        // The null theme reads the plain color value, which must be opaque 0xFF2E2E2E.
        assertEquals(0xFF2E2E2E, res.getColor(color, null));
        int string = res.getIdentifier("bqmm_reload_button_text", "string", pkg);
        assertEquals("重新加载", res.getString(string));
        int drawable = res.getIdentifier("bqmm_emoji_loadfail", "drawable", pkg);
        assertNotNull(res.getDrawable(drawable, null));
        int style = res.getIdentifier("DTStoreMessageView", "style", pkg);
        assertTrue(style != 0);
        // try-with-resources closes the asset stream; decodeStream returns null when the bytes are
        // not a decodable image.
        try (InputStream in = context.getAssets().open("bqmm_pop_1.9.png")) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }
}
