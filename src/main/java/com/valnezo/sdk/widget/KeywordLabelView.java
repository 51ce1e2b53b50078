/*
 * Draws a pill-shaped colored background behind two side-by-side text views. applyStyle sets the
 * background color and the default text colors, which setFirstLine and setSecondLine use when
 * given a null color, so it should be called before them.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.visible.config.LabelStyle;

/**
 * 圆角背景标签，内含两个文本框。
 */
public class KeywordLabelView extends LinearLayout {
    private Paint backgroundPaint = new Paint();
    private RectF bounds = new RectF();
    /**
     * Zero until applyStyle runs, so a null color before then gives text color 0, which is fully
     * transparent.
     */
    private int defaultFirstColor;
    private int defaultSecondColor;

    private TextView firstLine;
    private TextView secondLine;

    public KeywordLabelView(Context context) {
        super(context);
        // LinearLayout skips onDraw by default; without this call the background would not be
        // drawn.
        setWillNotDraw(false);

        final int horizontalPadding = DisplayUtils.dpToPx(context, 11);
        final int topPadding = DisplayUtils.dpToPx(context, 3);
        final int bottomPadding = DisplayUtils.dpToPx(context, 2);
        setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);// 左、上、右、下的内边距

        backgroundPaint.setStyle(Paint.Style.FILL);

        firstLine = new TextView(context);
        firstLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Leaves a 7dp gap between the two texts.
        lp.rightMargin = DisplayUtils.dpToPx(context, 7);
        firstLine.setLayoutParams(lp);
        addView(firstLine);

        secondLine = new TextView(context);
        secondLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(secondLine);
    }

    public void applyStyle(LabelStyle style) {
        backgroundPaint.setColor(style.getBackgroundColor());
        defaultFirstColor = style.getTextColor();
        defaultSecondColor = style.getSecondaryTextColor();
    }

    public void setFirstLine(String text, Integer color) {
        firstLine.setText(text);
        if (color == null) {
            color = defaultFirstColor;
        }
        firstLine.setTextColor(color);
    }

    public void setSecondLine(String text, Integer color) {
        secondLine.setText(text);
        if (color == null) {
            color = defaultSecondColor;
        }
        secondLine.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        bounds.set(0, 0, width, height);
        // Half the shorter side gives fully round ends; for example, 120 x 30 gives radius 15.
        float radius = Math.min(width, height) / 2.0f;
        // The background is drawn first; the text children are drawn after onDraw, so they appear
        // over it.
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        super.onDraw(canvas);
    }
}
