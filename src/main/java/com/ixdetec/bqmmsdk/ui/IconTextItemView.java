/*
 * Builds a white vertical item that centres an icon, a title and a subtitle of at least two lines,
 * with the sizes worked out by DensityUtils; the public final fields let callers fill in the icon
 * and text.
 */
package com.ixdetec.bqmmsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;

public final class IconTextItemView extends LinearLayout {
    public final ImageView icon;
    public final TextView subtitle;
    public final TextView title;

    public IconTextItemView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        // One value does double duty: as a float it is the subtitle text size in pixels, and
        // rounded it is the top margin of all three children.
        float smallTextSize = DensityUtils.pxScaledToDp(12);
        int dp = Math.round(smallTextSize);

        this.icon = new ImageView(context);
        // The icon is a square, wh by wh pixels.
        int wh = DensityUtils.ptToPxScaled(80);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = dp;
        this.icon.setLayoutParams(params);
        this.addView(icon);

        this.title = new TextView(context);
        // COMPLEX_UNIT_PX means the computed value is used as pixels with no further sp scaling.
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.pxScaledToDp(22));
        this.title.setTextColor(0xFF333333);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = dp;
        this.title.setLayoutParams(params);
        addView(this.title);

        this.subtitle = new TextView(context);
        this.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        this.subtitle.setTextColor(0xFF656565);
        // At least two lines, so a short subtitle keeps the same height as a two-line one.
        this.subtitle.setMinLines(2);
        int pdXY = DensityUtils.ptToPxScaled(40);
        this.subtitle.setPadding(pdXY, 0, pdXY, 0);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = dp;
        // Only the subtitle gets a bottom margin, which spaces the bottom of the whole item.
        params.bottomMargin = DensityUtils.ptToPxScaled(18);
        this.subtitle.setLayoutParams(params);
        addView(this.subtitle);
    }
    
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
    }
}
