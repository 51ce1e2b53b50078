/*
 * Plays a GIF from the app assets with android.graphics.Movie, drawing the frame for the elapsed
 * time, scaled down to fit and centred in the view. loadGif decodes a movie or takes it from a
 * small static cache. onMeasure derives the scale and size, onLayout the centring offsets, and
 * onDraw sets the time, draws, and schedules the next frame while visible. Without a movie,
 * drawing falls back to ImageView.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valnezo.sdk.DensityUtils;

public final class GifImageView extends ImageView {

    /**
     * Position in the movie in milliseconds, recomputed by update before each draw.
     */
    private int currentTime = 0;
    /**
     * Uptime of the first drawn frame; 0 means playback has not started.
     */
    private long startTime;
    private float offsetX;
    private float scale;
    private float offsetY;
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Static cache shared by every instance, keyed by asset name, holding at most two decoded
     * movies.
     */
    private static LruCache<String, Movie> movieCache =
            new LruCache<String, Movie>(2);
    private Movie movie;
    private int frameIndex = -1;
    private volatile boolean animating = false;
    private boolean visible = true;

    public GifImageView(final Context context) {
        this(context, null);
    }

    private GifImageView(final Context context, final AttributeSet attrs) {
        this(context, null, 0);
    }

    private GifImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, 0);

    }

    /**
     * A missing asset, a decode failure or a movie with zero height leaves movie null, so onDraw
     * uses plain ImageView drawing.
     */
    public final void loadGif(final String assetName) {
        movie = movieCache.get(assetName);
        if (movie == null) {
            final AssetManager assets = getContext().getResources().getAssets();
            try {
                movie = Movie.decodeStream(assets.open(assetName));
                movieCache.put(assetName, movie);
            } catch (Exception e) {
                movie = null;
            }
            if (movie != null && movie.height() == 0) {
                movie = null;
            }
        }
    }

    public final void showLoadingGif() {
        loadGif("bqmm_shortcutemoji_loading.gif");
    }

    /**
     * The movie is only ever scaled down, by the larger overflow ratio. Example: a 200 by 100
     * movie under a 100 px width limit gets widthScale 2 and scale 0.5, so it measures 100 by 50.
     */
    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        final int width = View.MeasureSpec.getMode(widthMeasureSpec);
        final int height = View.MeasureSpec.getMode(heightMeasureSpec);

        if (movie != null) {
            final int movieWidth = movie.width();
            final int movieHeight = movie.height();

            float widthScale = 1;

            if (width != View.MeasureSpec.UNSPECIFIED) {
                final int maximumWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                if (movieWidth > maximumWidth) {
                    widthScale = (float) movieWidth / maximumWidth;
                }
            }

            float heightScale = 1;
            if (height != View.MeasureSpec.UNSPECIFIED) {
                final int maximumHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                if (movieHeight > maximumHeight) {
                    heightScale = (float) movieHeight / maximumHeight;
                }
            }
            scale = 1f / Math.max(widthScale, heightScale);
            scaledWidth = (int) (movieWidth * scale);
            scaledHeight = (int) (movieHeight * scale);
        } else {
            // With no movie, both dimensions given means full size, one given means a square of
            // that size, and none means a 50 dp square.
            final boolean widthSpecified = width != View.MeasureSpec.UNSPECIFIED;
            final int maximumWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            final boolean heightSpecified = height != View.MeasureSpec.UNSPECIFIED;
            final int maximumHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            if (heightSpecified && widthSpecified) {
                scaledWidth = maximumWidth;
                scaledHeight = maximumHeight;
            } else if (heightSpecified || widthSpecified) {
                scaledWidth = scaledHeight = heightSpecified ? maximumHeight : maximumWidth;
            } else {
                scaledWidth = scaledHeight = Math.round(DensityUtils.dpToPxScaled(50f));
            }
        }

        setMeasuredDimension(scaledWidth, scaledHeight);
    }

    @Override
    protected final void onLayout(final boolean changed, final int left, final int top,
            final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centres the scaled movie within whatever size layout assigned.
        offsetX = (getWidth() - scaledWidth) / 2f;
        offsetY = (getHeight() - scaledHeight) / 2f;

        visible = (getVisibility() == View.VISIBLE);

    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        if (movie != null) {
            update();
            movie.setTime(currentTime);
            canvas.save();
            canvas.scale(scale, scale);
            // The canvas is scaled, so the view-pixel offsets are divided by scale to land at the
            // same place.
            movie.draw(canvas, offsetX / scale, offsetY / scale);
            canvas.restore();
            scheduleRedraw();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Durations under 100 ms that are multiples of 16 play at 0.15 speed, other durations under
     * 450 ms at 0.4, and the rest at full speed. Example: duration 320 ms with 1000 ms elapsed
     * gives 400 % 320 = 80. A zero duration stays on the first frame.
     */
    private void update() {
        final int duration = movie.duration();

        if (duration == 0) {
            currentTime = 0;
        } else {
            float playBackSpeed = 1;
            if (duration < 100 && duration % 16 == 0) {
                playBackSpeed = .15f;
            } else if (duration < 450) {
                playBackSpeed = .4f;
            }
            final long now = SystemClock.uptimeMillis();
            if (startTime == 0) {
                startTime = now;
            }
            currentTime = (int) (((now - startTime) * playBackSpeed) % duration);
        }
    }

    /**
     * Each draw requests the next one, so the loop stops once visible is false and resumes when a
     * listener below sees visibility again. On API 16 and later the redraw waits for the next
     * display frame.
     */
    private void scheduleRedraw() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= 16) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Turning the screen off stops the redraw loop; turning it on restarts it.
     */
    @Override
    public final void onScreenStateChanged(final int screenState) {
        super.onScreenStateChanged(screenState);
        visible = (screenState == View.SCREEN_STATE_ON);
        scheduleRedraw();
    }

    @Override
    protected final void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = (visibility == View.VISIBLE);
        scheduleRedraw();
    }

    @Override
    protected final void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = (visibility == View.VISIBLE);
        scheduleRedraw();
    }

}
