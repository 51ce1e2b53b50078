/*
 * Draws an EmojiAnimationDrawable inline in text and animates it by passing three runnables
 * between a shared executor and a main-thread Handler. start() sends FrameLoader to the executor,
 * which prepares the drawable and schedules FrameStepper after one frame delay. FrameStepper, on
 * the main thread, advances the frame, asks the FrameInvalidator to redraw and hands off to
 * FrameDelayer. FrameDelayer loads the next bitmap off the main thread and posts the same stepper
 * back. The loop ends when stop() sets the stepper's flag or when the span is collected, since
 * each runnable holds it only weakly.
 */
package com.ixdetec.bqmmsdk.spanimage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.widget.FrameInvalidator;

import java.lang.ref.WeakReference;

public class AnimatedEmojiSpan extends DynamicDrawableSpan {
    private Drawable drawable;
    private FrameStepper ticker;
    private FrameInvalidator invalidator;

    public AnimatedEmojiSpan(Drawable drawable, FrameInvalidator invalidator) {
        this.drawable = drawable;
        this.invalidator = invalidator;
    }
    
    @Override
    public Drawable getDrawable() {
      // The span's drawable only holds the frames; what is measured and drawn is the frame it
      // currently exposes, so the constructor needs an EmojiAnimationDrawable.
      return ((EmojiAnimationDrawable) drawable).getCurrentDrawable();
    }
    
    @Override
    public int getSize(Paint paint, CharSequence text,
        int start, int end,
        Paint.FontMetricsInt fm) {
      Drawable d = getDrawable();
      Rect rect = d.getBounds();
      if (fm != null) {
        Paint.FontMetricsInt very = paint.getFontMetricsInt();
        // Centres the line box on the image: for a 60 px image and 40 px text, r2 is 30, ascent is
        // -(30+10) = -40 and descent 30-10 = 20, spanning 60 px.
        int er = very.bottom - very.top;
        int our = rect.bottom - rect.top;
        int r2 = our / 2;
        int r1 = r2 - er / 4;
        int r3 = r2 + er / 4;
        fm.ascent = -r3;
        fm.top = -r3;
        fm.bottom = r1;
        fm.descent = r1;
      }
      return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
        int start, int end,
        float x,
        int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Centres the image vertically: a 100 px line with a 60 px image draws it (100-60)/2 = 20
        // px below top.
        int transY = bottom - top - b.getBounds().bottom;
        transY = top + transY / 2;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    public synchronized void start() {
        // A new loop starts only when none exists or the last was stopped, so repeated calls do
        // not run loops side by side; synchronized guards this check.
        if (ticker == null || ticker.stopped) {
            Handler handler = new Handler(Looper.getMainLooper());
            ticker = new FrameStepper(this, handler);
            SdkManager.getInstance().getExecutor().execute(new FrameLoader(this, handler, ticker));
        }
    }

    public void stop() {
        if (ticker != null) {
            // Only raises the flag; queued runnables see it and return, which ends the loop.
            ticker.stopped = true;
        }
    }

    static final class FrameStepper implements Runnable {
        private final WeakReference<AnimatedEmojiSpan> spanRef;
        private final Handler handler;
        Boolean stopped;

        public FrameStepper(AnimatedEmojiSpan span, Handler handler) {
            this.spanRef = new WeakReference<AnimatedEmojiSpan>(span);
            this.handler = handler;
            this.stopped = Boolean.FALSE;
        }

        @Override
        public final void run() {
            // Runs on the main thread, so the index change and invalidation happen there while
            // bitmap loading stays on the executor.
            if (this.stopped) {
                return;
            }
            AnimatedEmojiSpan span = this.spanRef.get();
            if (span != null) {
                EmojiAnimationDrawable drawable = (EmojiAnimationDrawable) span.drawable;
                drawable.advanceFrame();
                span.getInvalidator().invalidate();
                FrameStepper runnable = this;
                SdkManager.getInstance().getExecutor()
                        .execute(new FrameDelayer(span, handler, runnable));
            }
         }
    }

    static final class FrameDelayer implements Runnable {
        private final WeakReference<AnimatedEmojiSpan> spanRef;
        private final Handler handler;
        private final Runnable next;

        public FrameDelayer(AnimatedEmojiSpan span, Handler handler, Runnable next) {
            this.spanRef = new WeakReference<AnimatedEmojiSpan>(span);
            this.handler = handler;
            this.next = next;
        }

        @Override
        public final void run() {
          final AnimatedEmojiSpan span = this.spanRef.get();
            if (span != null) {
                FrameStepper stepper = span.ticker;
                if (stepper != null && stepper.stopped) {
                    return;
                }
                EmojiAnimationDrawable drawable = (EmojiAnimationDrawable) span.drawable;

                drawable.loadFrame();

                long now = System.currentTimeMillis();
                // For example, a 100 ms delay with 30 ms already spent since advanceFrame leaves
                // 70 ms; if loading took longer, the stepper is posted at once.
                long dif = drawable.getFrameDelay() - (now - drawable.lastFrameTime);

                // dif decides whether to wait; when it is positive, the wait is the remaining
                // time of the frame delay.
                if (dif > 0) {
                  this.handler.postDelayed(next, dif);
                } else {
                  this.handler.post(next);
                }
            }
        }
    }

    static final class FrameLoader implements Runnable {
        private final WeakReference<AnimatedEmojiSpan> spanRef;
        private final Handler handler;
        private final FrameStepper stepper;

        public FrameLoader(AnimatedEmojiSpan span, Handler handler, FrameStepper stepper) {
            this.spanRef = new WeakReference<AnimatedEmojiSpan>(span);
            this.handler = handler;
            this.stepper = stepper;
        }

        @Override
        public final void run() {
            final AnimatedEmojiSpan span = this.spanRef.get();

            if (span != null) {
                FrameStepper stepper1 = span.ticker;
                if (stepper1 != null && stepper1.stopped) {
                    return;
                }
                EmojiAnimationDrawable drawable = (EmojiAnimationDrawable) span.drawable;
                drawable.prepare();
                // The first loaded frame stays up for one frame delay before the first step; a
                // delay of 0 posts the stepper with no wait.
                this.handler.postDelayed(this.stepper, drawable.getFrameDelay());
            }
        }
    }

    /**
     * Redraws through a weakly held View; postInvalidate works from any thread, and a collected
     * view makes this a no-op.
     */
    public static final class ViewInvalidator implements FrameInvalidator {
      private WeakReference<View> viewRef = null;

      public ViewInvalidator(View view) {
        viewRef = new WeakReference<View>(view);
      }

      @Override
      public final void invalidate() {
        View view = viewRef.get();
        if (view != null) {
          view.postInvalidate();
        }
      }
    }

    public final FrameInvalidator getInvalidator() {
      return this.invalidator;
    }
}
