/*
 * Draws a TextView as a rounded, bordered button with two looks chosen by state. NORMAL fills with
 * buttonColor when it is not transparent. DOWNLOADING fills a grey track, then a progress bar
 * clipped from the left. Each look keeps its own text color, and setState switches between them.
 * Progress is a percentage from 0 to 100 that subclasses can animate through setProgressValue and
 * drawProgress.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A download button: a label in a rounded frame in its normal state (0); while downloading (1)
 * the frame fills from the left as the progress grows.
 */
public class DownloadProgressButton extends TextView {

	public static final int NORMAL = 0;
	public static final int DOWNLOADING = 1;

	int state = NORMAL;
	float progress = 0f;
	float targetProgress = 0f;
	int buttonColor = Color.TRANSPARENT;
	int stockColor = 0xFFBCBCBC;
	int progressColor = 0xFF4A9CF5;
	int progressBackgroundColor = 0xFFE6E6E6;
	private int normalTextColor = 0xFF36CAB6;
	private int progressTextColor = Color.WHITE;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public DownloadProgressButton(Context context) {
		super(context);
		init();
	}

	public DownloadProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		// At least 1 px; at density 3 the border is 3 px wide.
		borderPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		fillPaint.setStyle(Paint.Style.FILL);
		super.setTextColor(normalTextColor);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		super.setTextColor(state == DOWNLOADING ? progressTextColor : normalTextColor);
		invalidate();
	}

	public void setCurrentText(CharSequence text) {
		setText(text);
	}

	/**
	 * Shows the text and, once some is done, the percentage; a negative percentage is not known
	 * yet.
	 */
	public void setProgressText(String text, float percent) {
		if (state != DOWNLOADING) {
			setState(DOWNLOADING);
		}
		// Clamped to 0..100: 150 becomes 100, and -1 becomes 0 with no percentage shown; 42.6
		// reads as "text 43%" and 0.3 as "text 0%".
		targetProgress = Math.max(0f, Math.min(100f, percent));
		setProgressValue(targetProgress);
		setText(percent > 0 ? text + " " + Math.round(targetProgress) + "%" : text);
	}

	public void showProgress(String text, float percent) {
		setProgressText(text, percent);
	}

	public void updateProgress(String text, float percent) {
		setProgressText(text, percent);
	}

	void setProgressValue(float value) {
		progress = value;
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	public void setTextColor(int color) {
		// The color is stored for the normal look and shown only in that look; during a download
		// it waits for setState(NORMAL).
		normalTextColor = color;
		if (state != DOWNLOADING) {
			super.setTextColor(color);
		}
	}

	public void setStateTextColor(int color) {
		// Unlike setTextColor, the color shows at once and is kept for whichever look is current.
		super.setTextColor(color);
		if (state == DOWNLOADING) {
			progressTextColor = color;
		} else {
			normalTextColor = color;
		}
	}

	public void setProgressTextColor(int color) {
		progressTextColor = color;
		if (state == DOWNLOADING) {
			super.setTextColor(color);
		}
	}

	public void setStockColor(int color) {
		stockColor = color;
		invalidate();
	}

	public void setButtonColor(int color) {
		buttonColor = color;
		invalidate();
	}

	public void setProgressColor(int color) {
		progressColor = color;
		invalidate();
	}

	public void setProgressBackgroundColor(int color) {
		progressBackgroundColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the stroke width is inset so the border lies fully inside the view: a 3 px stroke
		// gives a rect from 1.5 to width minus 1.5. The radius is a sixth of the height, 17.5 px
		// for 105 px.
		float inset = borderPaint.getStrokeWidth() / 2f;
		rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		float radius = getHeight() / 6f;
		if (state == DOWNLOADING) {
			fillPaint.setColor(progressBackgroundColor);
			canvas.drawRoundRect(rect, radius, radius, fillPaint);
			drawProgress(canvas, rect, radius);
		} else if (buttonColor != Color.TRANSPARENT) {
			fillPaint.setColor(buttonColor);
			canvas.drawRoundRect(rect, radius, radius, fillPaint);
		}
		// The border, then the text, go on top of the fills.
		borderPaint.setColor(stockColor);
		canvas.drawRoundRect(rect, radius, radius, borderPaint);
		super.onDraw(canvas);
	}

	void drawProgress(Canvas canvas, RectF frame, float radius) {
		if (progress <= 0) {
			return;
		}
		canvas.save();
		// The full rounded rect is drawn but clipped at the progress width, so the left corners
		// stay round and the right edge is straight; at width 200 and progress 25 the clip ends 50
		// px in. save and restore keep the clip off the border and the text.
		canvas.clipRect(frame.left, frame.top, frame.left + frame.width() * progress / 100f, frame.bottom);
		fillPaint.setColor(progressColor);
		canvas.drawRoundRect(frame, radius, radius, fillPaint);
		canvas.restore();
	}
}
