/*
 * Draws a rounded pill containing a title and a subtitle side by side, using LinearLayout's
 * default horizontal orientation. setTheme colours the pill fill and the two texts from a
 * ColorScheme. onDraw paints the pill first; the children are drawn afterwards by the normal
 * ViewGroup pass, so the text appears over the fill.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.ui.theme.ColorScheme;

public final class CaptionLayout extends LinearLayout {
    private Paint borderPaint = new Paint();
    private RectF bounds = new RectF();
    private TextView titleView, subtitleView;

    public CaptionLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default, so without this the pill background would never be
        // painted.
        setWillNotDraw(false);
        int hp = DensityUtils.dpToPx(context, 11);
        // Padding is 11dp on each side, 3dp at the top and 2dp at the bottom.
        setPadding(hp, DensityUtils.dpToPx(context, 3), hp, DensityUtils.dpToPx(context, 2));
        borderPaint.setStyle(Paint.Style.FILL);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Leaves a 7dp gap between the title and the subtitle.
        titleLayoutParams.rightMargin = DensityUtils.dpToPx(context, 7);
        titleView.setLayoutParams(titleLayoutParams);
        addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(subtitleView);
    }

    public final void setTheme(ColorScheme scheme) {
        borderPaint.setColor(scheme.getPrimaryColor());
        titleView.setTextColor(scheme.getTextColor());
        subtitleView.setTextColor(scheme.getAccentColor());
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        bounds.set(0, 0, w, h);
        // Half the shorter side gives fully round ends. For example, a 100×20 canvas gets a radius
        // of 10.
        float radius = Math.min(w, h) / 2f;
        canvas.drawRoundRect(bounds, radius, radius, borderPaint);
        super.onDraw(canvas);
    }
}
