/*
 * A RelativeLayout that draws its own rounded rectangle under its content, filled and/or outlined
 * according to two flags. Colours, the flags and the radius are changed through setters, and each
 * setter redraws.
 */
package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * A rounded box behind its children, with an optional fill and border: keyword chips, the search
 * bar and buttons.
 */
public class KeywordChip extends RelativeLayout {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean fill = false;
    private boolean border = false;
    private int cornerRadius = 0;

    public KeywordChip(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; without this, neither the fill nor the border would
        // ever be drawn.
        setWillNotDraw(false);
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border is roughly 1dp: density rounded to whole pixels, at least 1px. Example:
        // density 2.75 gives a 3px stroke.
        borderPaint.setStrokeWidth(Math.max(1, Math.round(context.getResources().getDisplayMetrics().density)));
    }

    /**
     * With enabled false the colour is still stored, but the fill is not drawn.
     */
    public void setFillColor(int color, boolean enabled) {
        fillPaint.setColor(color);
        fill = enabled;
        invalidate();
    }

    public void setBorderColor(int color, boolean enabled) {
        borderPaint.setColor(color);
        border = enabled;
        invalidate();
    }

    /**
     * setStrokeColor and setBorder are plain aliases of setBorderColor.
     */
    public void setStrokeColor(int color, boolean enabled) {
        setBorderColor(color, enabled);
    }

    public void setBorder(int color, boolean enabled) {
        setBorderColor(color, enabled);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so with a border the rectangle is inset by half the
        // stroke width to keep the line inside the view. Example: a 3px stroke on a 100x40 view
        // draws from 1.5 to 98.5 and from 1.5 to 38.5. The fill uses the same rectangle.
        float inset = border ? borderPaint.getStrokeWidth() / 2 : 0;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (fill) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        }
        if (border) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        }
        // The shapes are drawn first so that whatever the layout itself draws sits on top;
        // children are drawn after onDraw in any case.
        super.onDraw(canvas);
    }
}
