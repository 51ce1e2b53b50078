/*
 * Opens a named file from the app's assets, decodes it with BitmapFactory and wraps the bitmap as
 * a BitmapDrawable; the constructor throws when the asset can't be opened, while create logs that
 * failure and returns null instead.
 */
package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * A BitmapDrawable decoded from a file in the app's assets.
 */
public final class AssetDrawable extends BitmapDrawable {

    public AssetDrawable(Resources resources, String fileName) throws IOException {
        super(resources, decodeAsset(resources, fileName));
    }

    private static Bitmap decodeAsset(Resources resources, String fileName) throws IOException {
        InputStream in = resources.getAssets().open(fileName);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // Closed in finally so the asset stream is released whether decoding succeeds or
            // throws.
            in.close();
        }
    }

    public static AssetDrawable create(Context context, String fileName) {
        try {
            return new AssetDrawable(context.getResources(), fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
