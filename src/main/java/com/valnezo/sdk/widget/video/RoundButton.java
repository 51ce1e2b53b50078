/*
 * A RelativeLayout that draws a rounded-rectangle border, optionally filled, under its children.
 * Setters store colours and dp sizes converted to pixels. onDraw insets the rectangle by half the
 * stroke so the stroke stays inside the bounds, then picks the radius. It fills and strokes with
 * one shared Paint before the base onDraw, and children are drawn afterwards.
 */
package com.valnezo.sdk.widget.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.valnezo.sdk.image.DisplayUtils;

public class RoundButton extends RelativeLayout {

    private Paint paint = new Paint();

    private RectF rect = new RectF();

    private boolean filled = false;

    private int fillColor = Color.WHITE;

    private boolean strokeColorSet = false;

    private int strokeColor = Color.WHITE;

    private float strokeWidth = 1.0f;

    /**
     * Any negative value means half the shorter side, a pill shape: a 200 by 60 view gets radius
     * 30.
     */
    private float cornerRadius = -1.0f;

    public RoundButton(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; this turns it back on.
        setWillNotDraw(false);

        paint.setStyle(Paint.Style.STROKE);
        // onDraw overwrites this width whenever strokeWidth is positive, and that field defaults
        // to 1 pixel, not 1 dp.
        paint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));
        paint.setColor(0xffdedede);
    }

    public void setFillColor(int fillColor, boolean filled) {
        this.filled = filled;
        this.fillColor = fillColor;
    }

    public void setStrokeColor(int strokeColor, boolean strokeColorSet) {
        this.strokeColorSet = strokeColorSet;
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidthDp(float strokeWidth) {
        // Zero stays exactly zero so onDraw draws no border. The setters do not request a redraw.
        this.strokeWidth = 0f == strokeWidth ? 0 : DisplayUtils.dpToPxFloat(getContext(), strokeWidth);
    }

    public void setCornerRadiusDp(float cornerRadius) {
        // Zero gives square corners; only a negative radius falls back to half the shorter side.
        this.cornerRadius = 0f == cornerRadius ? 0 : DisplayUtils.dpToPxFloat(getContext(), cornerRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        float halfBorderWidth = strokeWidth / 2.0f;
        // A 4 px stroke on a 100 by 40 view gives the rectangle 2, 2, 98, 38.
        rect.set(halfBorderWidth, halfBorderWidth, w - halfBorderWidth, h - halfBorderWidth);

        float radius = 0;
        if (cornerRadius >= 0) {
            radius = cornerRadius;
        } else {
            radius = Math.min(w, h) / 2.0f;
        }

        if (filled) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            // The paint is shared, so the style is reset before the stroke pass.
            paint.setStyle(Paint.Style.STROKE);
        }

        if (strokeColorSet) {
            paint.setColor(strokeColor);
        } else {
            // This is the same grey the constructor sets.
            paint.setColor(0xffdedede);
        }

        if (strokeWidth > 0) {
            paint.setStrokeWidth(strokeWidth);

            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        super.onDraw(canvas);
    }
}
