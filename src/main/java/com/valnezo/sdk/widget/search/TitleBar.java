/*
 * Builds a title bar in code as a RelativeLayout: a back-arrow icon at the left, a single-line
 * centred title, and an empty container at the right. The bar's colour, height in dp, text colour
 * and text size come from the style object passed in, and the back image resource comes from the
 * TitleBarLayout singleton. The icon holder and title are public fields, so callers can set the
 * title text or attach a click handler.
 */
package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.ui.theme.ReportListener;
import com.ixdetec.bqmmsdk.ui.TitleBarLayout;

public final class TitleBar extends RelativeLayout {

    public final LinearLayout iconLayout;

    public final TextView titleView;

    public TitleBar(Context context, ReportListener style) {
        super(context);
        setBackgroundColor(style.getBackgroundColor());
        // Height is converted from dp to px; width fills the parent.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, (float) style.getHeight())));

        iconLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(context, 40.0F),
                DensityUtils.dpToPx(context, 30.0F));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 10dp left padding shrinks the 40dp-wide box, so the arrow, which fills its holder,
        // is drawn 30dp wide and 30dp tall.
        iconLayout.setPadding(DensityUtils.dpToPx(context, 10.0F), 0, 0, 0);
        iconLayout.setLayoutParams(iconParams);
        ImageView backArrow = new ImageView(context);
        backArrow.setBackgroundResource(TitleBarLayout.getInstance().backRes);
        backArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        arrowParams.gravity = Gravity.CENTER_VERTICAL;
        backArrow.setLayoutParams(arrowParams);
        iconLayout.addView(backArrow);
        addView(iconLayout);

        titleView = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleView.setTextColor(style.getTextColor());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getTextSize());
        // Marquee scrolling only runs on a focused or selected view, which is why the title is
        // made focusable, touch mode included.
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setLayoutParams(titleParams);
        addView(titleView);

        // Kept in no field, so callers reach this right-hand container as the bar's third child.
        FrameLayout rightLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.setMargins(0, 0, DensityUtils.dpToPx(context, 15.0F), 0);
        rightLayout.setLayoutParams(rightParams);
        addView(rightLayout);
    }
}
