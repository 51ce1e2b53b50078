package com.valnezo.sdk.widget.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class AssetDrawable extends BitmapDrawable {
    public AssetDrawable(Resources r, String filePath) throws IOException {
        super(r, r.getAssets().open(filePath));
    }

    /**
     * Returns null instead of throwing when the asset cannot be opened, so callers must accept a
     * null drawable.
     */
    public static AssetDrawable loadAsset(Context context, String filePath) {
        try {
            return new AssetDrawable(context.getResources(), filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
