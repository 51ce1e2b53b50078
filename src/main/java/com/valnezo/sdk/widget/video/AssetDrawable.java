/*
 * Decodes an image file from the app's assets into a BitmapDrawable: the public constructor opens
 * the asset stream and the private one decodes it, then closes it. loadAsset wraps both and
 * swallows the IOException.
 */
package com.valnezo.sdk.widget.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetDrawable extends BitmapDrawable {
    public AssetDrawable(Resources r, String filePath) throws IOException {
        this(r, r.getAssets().open(filePath));
    }

    private AssetDrawable(Resources r, InputStream is) throws IOException {
        super(r, is);
        is.close();
    }

    public static AssetDrawable loadAsset(Context context, String filePath) {
        try {
            return new AssetDrawable(context.getResources(), filePath);
        } catch (IOException e) {
            e.printStackTrace();
            // Callers must handle null when the asset cannot be opened or closed.
            return null;
        }
    }
}
