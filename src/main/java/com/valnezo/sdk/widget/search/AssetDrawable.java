package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * A BitmapDrawable decoded from a file in the app's assets.
 */
public final class AssetDrawable extends BitmapDrawable {

    /**
     * Throws IOException when the asset cannot be opened.
     */
    public AssetDrawable(Resources resources, String fileName) throws IOException {
        super(resources, resources.getAssets().open(fileName));
    }

    /**
     * Returns null instead of throwing, so callers must check the result.
     */
    public static AssetDrawable create(Context context, String fileName) {
        try {
            return new AssetDrawable(context.getResources(), fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
