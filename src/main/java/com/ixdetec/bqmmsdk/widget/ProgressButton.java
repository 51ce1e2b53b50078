/*
 * Paints its own rounded background and centred label in one of three modes chosen by setMode:
 * normal (0), progress (1) and loading (2). onDraw draws the label from the text field, which is
 * kept by setText, setButtonText, setLabel and setProgress. setProgress starts a 500 ms animator
 * that moves animatedProgress toward targetProgress. onDraw turns that value into a fraction of
 * maxProgress and uses hard-edged two-stop gradients to split both the fill colour and the label
 * colour at the progress edge. Loading mode runs an AnimatorSet that slides two dots and fades
 * their alpha over a shared 1243 ms cycle.
 */
package com.ixdetec.bqmmsdk.widget;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.os.Build;
import android.view.animation.PathInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.valnezo.sdk.DensityUtils;

@SuppressLint({"NewApi", "DrawAllocation", "AppCompatCustomView"})
public final class ProgressButton extends Button {

    /**
     * 渐变圆角
     */
    private static final int MODE_PROGRESS = 1;
    /**
     * 各种颜色
     */
    private int backgroundColor = Color.WHITE;// 背景颜色
    private int textColor = -15022369;// 文字颜色
    private int highlightColor = Color.WHITE;// 高亮文字颜色
    private int textSize = 0;// 文字尺寸
    // Both defaults are copied once when the fields are initialised; later setBackgroundColor or
    // setTextColor calls do not change progressColor or gradientStartColor.
    private int progressColor = backgroundColor;// 进度尾颜色，默认为背景色
    private int gradientStartColor = textColor;// 渐变色的起始颜色，默认为文字颜色
    private int strokeColor = -3421237;// 描边颜色
    private float strokeWidth = 1.0F;// 描边宽度
    // Corner radius for normal and progress modes and for the border; loading mode uses
    // cornerRadius instead.
    private int radius = Math.round(DensityUtils.dpToPxScaled(8f));// 默认圆角半径
    private Context context;
    private Paint fillPaint;
    private AnimatorSet animatorSet;
    private Paint dotPaint1;
    private Paint dotPaint2;
    /**
     * 两个小点的水平偏移
     */
    private float dotOffset1;
    private float dotOffset2;
    // Recomputed by onDraw in progress mode and reused for the label split in the same pass.
    private float progressFraction;
    private int maxProgress;
    private int minProgress;
    // The value actually drawn. It stays -1 only in the layout editor, where the constructor body
    // is skipped.
    private float animatedProgress = -1;
    private float targetProgress;
    private ValueAnimator progressAnimator;
    /**
     * 普通状态
     */
    private final int MODE_NORMAL = 0;
    private RectF bounds;
    private volatile Paint textPaint;
    private int mode;
    // Zero until the first draw, then half the measured height; it is not recalculated afterwards.
    private float cornerRadius;
    private LinearGradient fillShader;
    private LinearGradient textShader;
    // The label onDraw paints; null is replaced with an empty string at draw time.
    private CharSequence text;
    /**
     * 跳动的两个小点
     */
    private final int MODE_LOADING = 2;

    public ProgressButton(Context context) {
        this(context, null);
    }

    private ProgressButton(Context context, AttributeSet attrs) {
        super(context, null);

        // In the layout editor none of the paints or animators are created, and onDraw skips its
        // drawing as well.
        if (!isInEditMode()) {
            this.context = context;

            if (textSize == 0) {
                if ("English".equals(null)) {
                    textSize = DensityUtils.spToPx(this.context, 10);
                } else {
                    textSize = DensityUtils.spToPx(this.context, 14);
                }
            }

            maxProgress = 100;
            minProgress = 0;
            animatedProgress = 0;
            initPaints();

            // Both dot offsets run from 0 to 20 px over 1243 ms and repeat. The path interpolator
            // eases the motion, and the two dots always move by the same amount.
            ValueAnimator dotAnimator = ValueAnimator.ofFloat(0, 20f);
            dotAnimator.setInterpolator(new PathInterpolator(0.11f, 0f, 0.12f, 1));
            dotAnimator
                    .addUpdateListener(new AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(
                                ValueAnimator animation) {
                            float value = (Float) animation
                                    .getAnimatedValue();
                            dotOffset1 = value;
                            dotOffset2 = value;
                            // This invalidate is what redraws the dots; the alpha listener only
                            // changes the paints.
                            invalidate();
                        }
                    });
            dotAnimator.setDuration(1243);
            dotAnimator.setRepeatMode(ValueAnimator.RESTART);
            dotAnimator.setRepeatCount(ValueAnimator.INFINITE);

            // The value runs from 0 to 1243 in each cycle, the same length as the dot animator, so
            // the two dots fade in step with their sliding.
            final ValueAnimator alphaAnimator = ValueAnimator.ofInt(0, 1243)
                    .setDuration(1243);
            alphaAnimator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) alphaAnimator.getAnimatedValue();
                    int alpha1 = dot1Alpha(value);
                    int alpha2 = dot2Alpha(value);
                    // setColor also resets alpha from the colour, so the colour must be set before
                    // setAlpha each tick.
                    dotPaint1.setColor(highlightColor);
                    dotPaint2.setColor(highlightColor);
                    dotPaint1.setAlpha(alpha1);
                    dotPaint2.setAlpha(alpha2);
                }
            });
            alphaAnimator.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Both dots start invisible when the loading cycle begins.
                    dotPaint1.setAlpha(0);
                    dotPaint2.setAlpha(0);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(alphaAnimator, dotAnimator);

            progressAnimator = ValueAnimator.ofFloat(0, 1).setDuration(500);
            progressAnimator
                    .addUpdateListener(new AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(
                                ValueAnimator animation) {
                            float value = (float) animation
                                    .getAnimatedValue();
                            // Each tick moves animatedProgress by a share of the remaining gap,
                            // and that share grows from 0 to 1, so the final tick lands exactly on
                            // the target. Example: going from 20 to 60, a tick at 0.5 gives 40 and
                            // the tick at 1 gives 60.
                            animatedProgress += (targetProgress - animatedProgress)
                                    * value;
                            invalidate();
                        }
                    });
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Changes only the normal-mode fill. It neither calls super nor invalidates, so the change
        // shows on the next redraw.
        backgroundColor = color;
    }

    public void setProgressColor(int color) {
        progressColor = color;
    }

    public void setGradientStartColor(int color) {
        gradientStartColor = color;
    }

    public void setStrokeWidth(float dp) {

        // The argument is in dp and is stored in pixels.
        strokeWidth = DensityUtils.dpToPxScaled(dp);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInEditMode()) {
            // The fill is inset by 1 px on every side, while drawBorder strokes the full view
            // rectangle, so the border shows around the fill.
            bounds = new RectF();
            if (cornerRadius == 0) {
                cornerRadius = this.getMeasuredHeight() / 2;
            }
            bounds.left = 1;
            bounds.top = 1;
            bounds.right = this.getMeasuredWidth() - 1;
            bounds.bottom = this.getMeasuredHeight() - 1;

            switch (mode) {
                case MODE_LOADING:
                    // 背景
                    fillPaint.setShader(null);
                    // The shader is cleared because progress mode leaves one on fillPaint. Loading
                    // mode uses cornerRadius and draws no border.
                    fillPaint.setColor(progressColor);
                    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius,
                            fillPaint);
                    break;
                case MODE_NORMAL:
                    if (null != fillPaint.getShader()) {
                        fillPaint.setShader(null);
                    }
                    fillPaint.setColor(backgroundColor);
                    // The border is drawn first, and the fill goes over its inner part.
                    drawBorder(canvas, strokeColor);
                    canvas.drawRoundRect(bounds, radius, radius, fillPaint);
                    break;
                case MODE_PROGRESS:
                    // Example: animatedProgress 30 of 100 gives 0.3. The stops at 0.3 and 0.301
                    // make a hard edge at 30% of the width, with gradientStartColor to the left
                    // and progressColor to the right; CLAMP extends the end colours past the
                    // stops.
                    progressFraction = animatedProgress
                            / (maxProgress + 0.0f);
                    fillShader = new LinearGradient(0f, 0f,
                            this.getMeasuredWidth(), 0f, new int[] {
                            gradientStartColor, progressColor},
                            new float[]{progressFraction,
                                    progressFraction + 0.001F},
                            TileMode.CLAMP);
                    fillPaint.setColor(gradientStartColor);
                    fillPaint.setShader(fillShader);
                    drawBorder(canvas, strokeColor);
                    canvas.drawRoundRect(bounds, radius, radius, fillPaint);
                    break;
            }

            Canvas canvas2 = canvas;

            float x;
            float textWidth;
            // ascent is negative and descent positive, so subtracting their mean centres the
            // glyphs vertically on half the canvas height.
            float lineY = canvas2.getHeight() / 2
                    - (textPaint.descent() / 2 + textPaint.ascent() / 2);
            switch (mode) {
                case MODE_LOADING:
                    if (text == null) {
                        text = "";
                    }
                    textWidth = textPaint.measureText(text.toString());
                    textPaint.setColor(highlightColor);
                    canvas2.drawText(text.toString(),
                            (this.getMeasuredWidth() - textWidth) / 2,
                            lineY, textPaint);
                    // Each dot has radius 4 and sits on the baseline line. The first starts 4 px
                    // past the text's right end and the second 24 px past it, each shifted by its
                    // 0 to 20 px offset.
                    canvas2.drawCircle(
                            ((this.getMeasuredWidth() + textWidth) / 2 + 4)
                                    + dotOffset1, lineY, 4, dotPaint1);
                    canvas2.drawCircle(
                            ((this.getMeasuredWidth() + textWidth) / 2 + 24)
                                    + dotOffset2, lineY, 4, dotPaint2);
                    break;
                case MODE_NORMAL:
                    if (text == null) {
                        text = "";
                    }
                    textWidth = textPaint.measureText(text.toString());
                    x = (this.getMeasuredWidth() - textWidth) / 2;

                    textPaint.setShader(null);
                    textPaint.setColor(textColor);
                    canvas2.drawText(text.toString(), x, lineY, textPaint);
                    break;
                case MODE_PROGRESS:
                    if (text == null) {
                        text = "";
                    }
                    float progress = progressFraction
                            * this.getMeasuredWidth();
                    textWidth = textPaint.measureText(text.toString());
                    float progressWidth = progress;
                    float halfTextWidth = textWidth / 2;
                    float highlightOffset = this.getMeasuredWidth() / 2;
                    // start is how far the progress edge has passed the text's left edge, and end
                    // is that distance as a fraction of the text width. Example: width 200, text
                    // width 60, fraction 0.5: progressWidth is 100, start is 30 - 100 + 100 = 30
                    // and end is 0.5, so the left half of the text is highlighted.
                    float start = halfTextWidth
                            - highlightOffset + progressWidth;
                    float end = start / textWidth;
                    x = (this.getMeasuredWidth() - textWidth) / 2;

                    // There are three cases: the edge is left of the text (plain colour), inside
                    // it (split gradient), or past it (all highlight).
                    if (progressWidth <= highlightOffset - halfTextWidth) {
                        textPaint.setShader(null);
                        textPaint.setColor(textColor);
                    } else if (highlightOffset - halfTextWidth < progressWidth
                            && progressWidth <= highlightOffset + halfTextWidth) {
                        // The gradient spans only the text's horizontal extent, so the stop
                        // fractions line up with the glyphs.
                        textShader = new LinearGradient((this
                                .getMeasuredWidth() - textWidth) / 2,
                                0f,
                                (this.getMeasuredWidth() + textWidth) / 2, 0f,
                                new int[]{
                                        highlightColor, textColor
                                },
                                new float[]{end, end + 0.001F},
                                TileMode.CLAMP);
                        textPaint.setColor(textColor);
                        textPaint.setShader(textShader);
                    } else {
                        textPaint.setShader(null);
                        textPaint.setColor(highlightColor);
                    }
                    canvas2.drawText(text.toString(), x, lineY, textPaint);
                    break;

            }
        }
    }

    /**
     * 画描边框
     */
    private void drawBorder(Canvas canvas, int color) {
        // Strokes the full view bounds with radius and strokeWidth, using a new Paint on every
        // call.
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    public void setMode(int mode) {
        // Setting the mode already active does nothing, so repeated calls do not restart the
        // loading animation. Values other than 0, 1 and 2 change the mode without touching the
        // animators, and onDraw then draws neither fill nor label.
        if (this.mode != mode) {
            this.mode = mode;
            invalidate();
            if (mode == MODE_LOADING) {
                animatorSet.start();
            } else if (mode == MODE_NORMAL) {
                animatorSet.cancel();
            } else if (mode == MODE_PROGRESS) {
                animatorSet.cancel();
            }
        }
    }

    /**
     * The label set as the button's text is the one drawn.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // This copy is the one onDraw paints.
        this.text = text;
    }

    // Changes only the painted label; TextView's own text is left as it was.
    public void setButtonText(CharSequence text) {
        this.text = text;
        invalidate();
    }

    public void setProgress(String text, float progress) {
        // This does not change the mode; the progress fill appears only in progress mode. Within
        // range, the text argument is ignored and the label becomes the percentage truncated to an
        // int. Example: 42.7 gives 42, which with the fallback template " %s %%" reads " 42 %".
        // The animator is then started toward the new target.
        if (progress >= 0 && progress <= maxProgress) {
            String downTips = ResourceHelper
                    .getString2("bqmm_downloaded",
                            " %s %%", (int) progress);

            this.text = downTips;
            targetProgress = progress;
            if (progressAnimator.isRunning()) {
                progressAnimator.start();
            } else {
                progressAnimator.start();
            }

        } else if (progress < 0) {
            // A negative value resets to zero without animation and shows the caller's text.
            targetProgress = 0;
            animatedProgress = 0;
            this.text = text;
            invalidate();
        } else if (progress > maxProgress) {
            // Above the maximum, the drawn progress jumps to 100, which equals maxProgress, and
            // the out-of-range percentage is appended to the text; targetProgress is left
            // unchanged.
            animatedProgress = 100;
            this.text = text + ResourceHelper.getString2(
                    "bqmm_downloaded",
                    " %s %%",
                    (int) progress);
            invalidate();
        }
    }

    public void stopAnimations() {
        // Cancels both the loading-dot set and the progress animator.
        animatorSet.cancel();
        animatorSet.removeAllListeners();
        progressAnimator.cancel();
        progressAnimator.removeAllListeners();
    }

    @Override
    public void setTextColor(int textColor) {
        // Does not call super, so only the painted label colour changes; gradientStartColor keeps
        // the colour it copied at construction.
        this.textColor = textColor;
    }

    public void setHighlightTextColor(int color) {
        // Used for the dots, for the loading label and for label text over the filled part.
        highlightColor = color;
    }

    public void setDownloadingTextColor(int color) {
        setHighlightTextColor(color);
    }

    public void setProgressTextColor(int color) {
        setHighlightTextColor(color);
    }

    public void setBorderColor(int color) {
        setStrokeColor(color);
    }

    public void setBorderWidth(float dp) {
        setStrokeWidth(dp);
    }

    /**
     * The colour of the part not yet filled.
     */
    public void setProgressBackgroundColor(int color) {
        // Writes the same field as setProgressColor, which is also the loading-mode background.
        progressColor = color;
    }

    public void setLabel(String label) {
        setButtonText(label);
    }

    public void setState(int state) {
        // The state values are the same 0, 1 and 2 that setMode accepts.
        setMode(state);
    }

    public void resetProgress() {
        // Jumps to zero without animation; a progress animator that is still running keeps the
        // value at zero, since its target is now 0.
        targetProgress = 0;
        animatedProgress = 0;
        invalidate();
    }

    private void initPaints() {
        fillPaint = new Paint();
        // Only the fill paint is drawn without anti-aliasing.
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11 on, the whole view is drawn in a software layer, with textPaint as the
            // layer paint.
            setLayerType(View.LAYER_TYPE_SOFTWARE, textPaint);
        }

        dotPaint1 = new Paint();
        dotPaint1.setAntiAlias(true);
        dotPaint1.setTextSize(textSize);

        dotPaint2 = new Paint();
        dotPaint2.setAntiAlias(true);
        dotPaint2.setTextSize(textSize);

        // Every button starts in normal mode.
        mode = MODE_NORMAL;
        invalidate();
    }

    private int dot1Alpha(int step) {
        // Dot 1 is hidden until step 160 and fades in by step 243. It stays fully visible until
        // step 1160, then fades out by step 1243. Example: step 200 gives 255/83 × 40 ≈ 122.
        if (step >= 0 && step <= 160) {
            return 0;
        } else if (160 < step && step <= 243) {
            double k = 255.0 / (243 - 160);
            return (int) (k * (step - 160));
        } else if (243 < step && step <= 1160) {
            return 255;
        } else if (1160 < step && step <= 1243) {
            // k is negative and (step - 1243) is negative too, so alpha falls toward 0. Example:
            // step 1200 gives −3.07 × −43 ≈ 132.
            double k = 255.0 / (1160 - 1243);
            return (int) (k * (step - 1243));
        } else {
            return 255;
        }
    }

    private int dot2Alpha(int step) {
        // Dot 2 fades in over steps 0 to 83 and stays fully visible until step 1000. It fades out
        // by step 1083, then stays hidden until the cycle ends, so it leads dot 1 by about 160
        // steps.
        if (step >= 0 && step <= 83) {
            double k = 255.0 / (83 - 0);
            return (int) (k * step);
        } else if (83 < step && step <= 1000) {
            return 255;
        } else if (1000 < step && step <= 1083) {
            double k = 255.0 / (1000 - 1083);
            return (int) (k * (step - 1083));
        } else if (1083 < step && step <= 1243) {
            return 0;
        } else {
            // Steps outside 0 to 1243 give full opacity, as in dot1Alpha.
            return 255;
        }
    }
}
