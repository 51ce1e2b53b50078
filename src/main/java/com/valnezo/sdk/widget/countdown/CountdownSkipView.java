/*
 * Shows a skip or close countdown on a TextView. In normal mode it draws a white ring with a cross
 * and a cyan arc that shrinks clockwise from the top as the countdown runs, and it redraws on
 * every frame. In close mode it draws a translucent pill background, and a ticker that holds the
 * view only weakly rewrites the label once per second. startCountdown writes startTime and
 * durationMillis, which both onDraw and the ticker read. The mode set by setCloseMode when
 * startCountdown runs decides whether the ticker starts, so setCloseMode must be called first.
 */
package com.valnezo.sdk.widget.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

import com.valnezo.util.ValueHolder;
import com.valnezo.sdk.image.DisplayUtils;

import java.lang.ref.WeakReference;

/**
 * Countdown button: draws a ring with a cross and a shrinking progress arc,
 * or a rounded background with a countdown label in close mode.
 */
public class CountdownSkipView extends TextView {

    /**
     * One paint is reused for the ring, the cross, the arc and the pill background, so each branch
     * of onDraw sets its colour before drawing.
     */
    private final Paint strokePaint = new Paint();
    private final RectF arcRect = new RectF();

    /**
     * Taken off the smaller side of the view so that the stroked ring is not clipped at the view
     * edges.
     */
    private final float inset;
    /**
     * Both values stay -1 until a positive timeout is started, and onDraw and the ticker act only
     * when both are above zero.
     */
    private long startTime = -1;
    private long durationMillis = -1;

    private boolean closeMode = false;
    private Runnable tickRunnable = new CountdownTicker(this);

    public CountdownSkipView(Context context) {
        super(context);

        inset = DisplayUtils.dpToPxFloat(context, 2);
        strokePaint.setAntiAlias(true);
        // The width is in raw pixels, not dp.
        strokePaint.setStrokeWidth(4);
    }

    public void startCountdown(long timeoutMillis) {
        if (timeoutMillis > 0) {
            startTime = System.currentTimeMillis();
            durationMillis = timeoutMillis;
            if (!closeMode) {
                setText("");
                postInvalidate();
            } else {
                // Sets the first label at once, and the ticker then reschedules itself every
                // second.
                tickRunnable.run();
            }
        } else {
            if (!closeMode) {
                setText("");
                postInvalidate();
            } else {
                // With no timeout in close mode, only a fixed label is shown and the ticker is
                // never started.
                setText("关闭");
            }
        }
    }

    public void setCloseMode(boolean closeMode) {
        this.closeMode = closeMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!closeMode) {
            strokePaint.setColor(0xffffffff);
            strokePaint.setStyle(Paint.Style.STROKE);
            final int viewWidth = getWidth();
            final int viewHeight = getHeight();
            // Rounded diameter: a 100x80 px view with a 4 px inset gives (int)(80 - 4 + 0.5) = 76.
            final int diameter = (int) (Math.min(viewWidth, viewHeight) - inset + 0.5);
            final double radius = 0.5 * diameter;
            final double cx = 0.5 * viewWidth;
            final double cy = 0.5 * viewHeight;
            canvas.drawCircle((float) cx, (float) cy, (float) radius, strokePaint);
            // Dividing by √2 puts the cross's end points on the circle at 45°, so the X fits
            // exactly inside the ring.
            final double offset = radius / Math.sqrt(2);
            canvas.drawLine((float) (cx - offset), (float) (cy - offset),
                            (float) (cx + offset), (float) (cy + offset),
                            strokePaint);
            canvas.drawLine((float) (cx + offset), (float) (cy - offset),
                            (float) (cx - offset), (float) (cy + offset),
                            strokePaint);
            if (startTime > 0 && durationMillis > 0) {
                strokePaint.setColor(0xff03cef0);
                final double left = 0.5 * (viewWidth - diameter);
                final double right = left + diameter;
                final double top = 0.5 * (viewHeight - diameter);
                final double bottom = top + diameter;
                // Remaining fraction as degrees: with a 5000 ms duration and 2000 ms elapsed this
                // is 360 × (1 - 0.4) = 216. Once time runs out it is clamped at 0.
                final double progress = Math.max(0, 360.0 * (1 - (System.currentTimeMillis() - startTime) / (double) durationMillis));
                arcRect.set((float) left, (float) top, (float) right, (float) bottom);
                // The arc starts at -90° (twelve o'clock) and sweeps clockwise by the remaining
                // angle.
                canvas.drawArc(arcRect, -90, (float) progress,false, strokePaint);
            }
            // Schedules the next frame, which is what animates the arc. It keeps running while the
            // view stays in this mode.
            postInvalidate();
        } else {
            // Black at alpha 0x33 gives a faint dark background behind the label.
            strokePaint.setColor(Color.argb(0x33, 0, 0, 0));
            arcRect.set(0, 0, getWidth(), getHeight());
            // A corner radius of half the height gives fully rounded pill ends.
            final float radius = 0.5f * getHeight();
            canvas.drawRoundRect(arcRect, radius, radius, strokePaint);
        }
        // The text is drawn last, so it sits on top of the custom background.
        super.onDraw(canvas);
    }

    /**
     * Holds the view through a WeakReference, so a pending postDelayed does not keep a detached
     * view alive. If the view has been collected, run does nothing.
     */
    private static class CountdownTicker extends ValueHolder<WeakReference<CountdownSkipView>> implements Runnable {
        private CountdownTicker(CountdownSkipView view) {
            super(new WeakReference<CountdownSkipView>(view));
        }

        @Override
        public void run() {
            final CountdownSkipView view = get().get();
            if (view != null && view.startTime > 0 && view.durationMillis > 0) {
                final long elapsed = (System.currentTimeMillis() - view.startTime);
                // Rounded remaining seconds: a 5000 ms duration with 1400 ms elapsed gives
                // round(3.6) = 4.
                final int seconds = Math.round((view.durationMillis - elapsed) / 1000.0f);
                view.setText("跳过(" + seconds + ")");
                // Rescheduling stops once the rounded value reaches 0, so the last label shows 0.
                if (seconds > 0) {
                    view.postDelayed(view.tickRunnable, 1000);
                }
            }
        }
    }
}
