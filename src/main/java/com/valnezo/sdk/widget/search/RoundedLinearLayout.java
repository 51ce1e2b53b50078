/*
 * A LinearLayout that paints a filled light-grey rounded rectangle over its whole canvas before
 * drawing its own content.
 */
package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

import com.valnezo.sdk.DensityUtils;

public final class RoundedLinearLayout extends LinearLayout {

    private boolean drawBorder = false;

    private int borderColor = -1;

    private boolean drawShadow = false;

    private int shadowRadius = -1;

    private int cornerRadius = -1;

    private Paint paint;

    private RectF rect;

    public RoundedLinearLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; clearing this flag lets the rounded fill be painted.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(DensityUtils.dpToPx(context, 1.0F));
        paint.setColor(0xFFF4F4F4);
        // Default radius of 8dp; when it is zero or below, onDraw uses half the shorter side
        // instead.
        cornerRadius = DensityUtils.dpToPx(context, 8.0F);
        rect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        rect.set(0, 0, width, height);
        float radius;
        if (cornerRadius > 0) {
            radius = cornerRadius;
        }else {
            // Gives a pill shape: a 200x40 px canvas gets radius 20.
            radius = Math.min(width, height) / 2.0f;
        }
        // Painted before super.onDraw, and children are drawn after onDraw, so the fill sits
        // beneath them.
        canvas.drawRoundRect(rect, radius, radius, paint);
        super.onDraw(canvas);
    }
}
