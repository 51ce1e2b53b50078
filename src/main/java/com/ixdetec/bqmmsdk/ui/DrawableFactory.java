/*
 * Static builders for background drawables: state lists that share one press/focus colour and
 * differ in fill, border and shape, and a loader that turns an asset image into a drawable. The
 * instance fields hold a rectangle and a few flags; isValid checks the rectangle part.
 */
package com.ixdetec.bqmmsdk.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;

public class DrawableFactory {

    /**
     * width, height, x and y are the four fields isValid reads.
     */
    public int width;
    public int height;
    public boolean selected;
    public int count;
    public int x;
    public int y;
    public int index;

    public DrawableFactory() {

    }

    /**
     * A StateListDrawable uses the first entry that matches, so order matters: not-enabled first,
     * then focused, then pressed (both sharing one colour), and the plain enabled entry last as
     * the fallback.
     */
    public static StateListDrawable createStateDrawable() {
        GradientDrawable disabledColorDrawable = new GradientDrawable();
        disabledColorDrawable.setColor(Color.TRANSPARENT);
        GradientDrawable pressColorDrawable = new GradientDrawable();
        pressColorDrawable.setColor(0x6633B5E5);
        GradientDrawable normalColorDrawable = new GradientDrawable();
        normalColorDrawable.setColor(Color.TRANSPARENT);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{-android.R.attr.state_enabled}, disabledColorDrawable);
        selector.addState(new int[]{android.R.attr.state_focused}, pressColorDrawable);
        selector.addState(new int[]{android.R.attr.state_pressed}, pressColorDrawable);
        selector.addState(new int[]{android.R.attr.state_enabled}, normalColorDrawable);
        return selector;
    }

    /**
     * Same as the one-argument version, with a transparent fill.
     */
    public static StateListDrawable createBorderedStateDrawable() {
        return createBorderedStateDrawable(Color.TRANSPARENT);
    }

    /**
     * Only the disabled and normal drawables get the 5px corner radius and the 1px border, with
     * the border colour taken from a resource with a fallback value; the pressed drawable has
     * neither, so the border and rounded corners vanish while pressed.
     */
    public static StateListDrawable createBorderedStateDrawable(int fillColor) {
        GradientDrawable disabledColorDrawable = new GradientDrawable();
        disabledColorDrawable.setColor(fillColor);
        disabledColorDrawable.setCornerRadius(5f);
        GradientDrawable pressColorDrawable = new GradientDrawable();
        pressColorDrawable.setColor(0x6633B5E5);
        GradientDrawable normalColorDrawable = new GradientDrawable();
        normalColorDrawable.setColor(fillColor);
        normalColorDrawable.setCornerRadius(5f);
        disabledColorDrawable.setStroke(1, ResourceHelper.getColor2("bqmm_reload_button_border_color", 0xFFBCBCBC));
        normalColorDrawable.setStroke(1, ResourceHelper.getColor2("bqmm_reload_button_border_color", 0xFFBCBCBC));
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{-android.R.attr.state_enabled}, disabledColorDrawable);
        selector.addState(new int[]{android.R.attr.state_focused}, pressColorDrawable);
        selector.addState(new int[]{android.R.attr.state_pressed}, pressColorDrawable);
        selector.addState(new int[]{android.R.attr.state_enabled}, normalColorDrawable);
        return selector;
    }

    /**
     * The checked entry comes before the enabled one, so a checked, enabled view gets the selected
     * oval; a view that is neither checked nor enabled matches no entry.
     */
    public static Drawable createOvalStateDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        ShapeDrawable normal = new ShapeDrawable(new OvalShape());
        normal.getPaint().setColor(0xFFE6E6E6);
        ShapeDrawable selected = new ShapeDrawable(new OvalShape());
        selected.getPaint().setColor(0xFF959595);
        drawable.addState(new int[] {android.R.attr.state_checked}, selected);
        drawable.addState(new int[] {android.R.attr.state_enabled}, normal);
        return drawable;
    }

    /**
     * Never returns null: when opening the asset throws IOException, or decodeStream cannot decode
     * it, the BitmapDrawable wraps a null bitmap.
     */
    public static Drawable loadAssetDrawable(String path, Context context) {
        AssetManager manager = context.getResources().getAssets();
        Bitmap bitmap = null;

        try {
            InputStream is = manager.open(path);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(bitmap);
    }

    /**
     * True only for a positive size at a non-negative origin; for example width 10, height 0 gives
     * false.
     */
    public boolean isValid() {
        return width > 0 && height > 0 && x >= 0 && y >= 0;
    }

}
