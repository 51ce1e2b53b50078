/*
 * Static helpers for an API-level check, for telling whether a bitmap can be decoded into again,
 * and for reading the app's label, along with fixed color values for the ColorScheme interface.
 * The members share no state.
 */
package com.ixdetec.bqmmsdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.valnezo.sdk.ui.theme.ColorScheme;

public class AppUtils2 implements ColorScheme {

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * A bitmap can be decoded into again only while it is mutable and not recycled.
     */
    public static boolean canUseForInBitmap(Bitmap bitmap) {
        return bitmap != null && bitmap.isMutable() && !bitmap.isRecycled();
    }

    /**
     * Reads the label resource id from this package's own PackageInfo and resolves it through the
     * context's resources. Returns null if the package or the resource cannot be found.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getPrimaryColor() {
        return 0xffcbcbcb;
    }

    @Override
    public int getTextColor() {
        return 0xffffffff;
    }

    @Override
    public int getAccentColor() {
        return 0xffff0066;
    }
}
