/*
 * Plays an android.graphics.Movie, drawn by hand in onDraw. When movie is null it falls back to
 * ImageView's normal drawable path. The byte and file setters try Movie first and show a bitmap
 * when decoding fails or the duration is 0. The URL setter hands the work to GifDownloadTask on a
 * new thread. The movie is scaled to fit, centred, and redrawn every animation frame while the
 * view is visible.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from bytes, a file or a URL. A still image is shown as a bitmap.
 */
public class GifMovieView extends ImageView {

	/**
	 * A Handler on the main looper, so whatever it receives runs on the UI thread.
	 */
	final GifHandler handler = new GifHandler(this, Looper.getMainLooper());
	private Movie movie;
	/**
	 * 0 means the movie has not started yet; the first onDraw sets it to the current uptime.
	 */
	private long movieStart;

	public GifMovieView(Context context) {
		super(context);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		inputStream.close();
		return out.toByteArray();
	}

	public void setResource(byte[] data) {
		Movie decoded = data == null ? null : Movie.decodeByteArray(data, 0, data.length);
		// A zero duration would make the modulo in onDraw divide by zero, so such data is shown as
		// a still bitmap.
		if (decoded != null && decoded.duration() > 0) {
			setMovie(decoded);
		} else if (data != null) {
			// movie is cleared first so that onMeasure and onDraw use the ImageView path for the
			// bitmap.
			setMovie(null);
			setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		}
	}

	/**
	 * The URL is fetched off the main thread.
	 */
	public void setResource(String url) {
		if (url == null) {
			return;
		}
		new Thread(new GifDownloadTask(this, url)).start();
	}

	public void setMovieResourceByUri(String path) {
		Movie decoded = path == null ? null : Movie.decodeFile(path);
		if (decoded != null && decoded.duration() > 0) {
			setMovie(decoded);
		} else if (path != null) {
			setMovie(null);
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// If the file does not decode at all, the current image is kept.
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Plays the loading animation until another image is set.
	 */
	public void startLoadingAnimation() {
		try {
			setResource(readBytes(getContext().getAssets().open("bqmm_shortcutemoji_loading.gif")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		// Resetting the start makes a newly set movie play from its beginning.
		movieStart = 0;
		if (movie != null) {
			setImageDrawable(null);
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// Loops the animation: with a duration of 1000 and 2500ms elapsed, the movie shows its
		// 500ms point.
		movie.setTime((int) ((now - movieStart) % duration));
		// Fits the movie inside the view: for a 200x100 view and a 100x100 movie the scale is 1,
		// and it is shifted 50px right to centre it.
		float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// The redraw loop keeps going only while the view is VISIBLE.
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
