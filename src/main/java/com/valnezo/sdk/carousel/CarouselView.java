/*
 * Drives a horizontal ItemStrip from touch input. A GestureDetector adds drag distances to
 * scrollX, starts a Scroller fling from scrollX, hit-tests taps against the strip's items and
 * stops any fling on touch down. scrollStep passes the resulting delta to the strip, ends the
 * fling when the strip reports an edge, updates and repaints the items, and reposts itself while
 * the Scroller runs. Subclasses must assign strip before the first layout or touch.
 */
package com.valnezo.sdk.carousel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.valnezo.common.model.Sizable;
import com.valnezo.sdk.strip.ItemStrip;
import com.valnezo.sdk.strip.StripItem;

/**
 * Turns touch gestures into a running scrollX. Each scrollStep call passes the change since the
 * last call to the strip.
 */
public abstract class CarouselView<I extends Sizable, E extends StripItem<I>, W extends ItemStrip<I, E>>
		extends ViewGroup {
	protected W strip;

	private int lastScrollX = 0;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * Grows as content moves left: a drag with distanceX 10 takes scrollX from 100 to 110, so
	 * scrollStep passes dx = 100 - 110 = -10.
	 */
	private int scrollX = 0;

	public CarouselView(Context context) {
		super(context);
		scroller = new Scroller(context);
		GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				synchronized (CarouselView.this) {
					// Velocity is negated to match scrollX's direction, and the bounds are
					// unlimited, so only the strip's edge result ends a fling early.
					scroller.fling(scrollX, 0, (int) -velocityX, 0,
							Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				}
				scrollStep();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				synchronized (CarouselView.this) {
					scrollX += (int) distanceX;
				}
				scrollStep();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (StripItem<I> item : strip.items) {
					float fx = e.getX();
					int offset = item.getOffset();
					// An item is hit when the tap x lies between start+offset and end+offset.
					// The strip sets offset to -padding.
					if (fx < item.getEnd() + offset
							&& fx > item.getStart() + offset) {
						onItemTapped((E) item);
						break;
					}
				}
				return true;
			}
		};
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	protected void scrollStep() {
		if (scroller.computeScrollOffset()) {
			scrollX = scroller.getCurrX();
		}
		int dx = lastScrollX - scrollX;
		lastScrollX = scrollX;
		final boolean reachEdge = strip.scroll(dx);
		if (reachEdge) {
			scroller.forceFinished(true);
		}
		for (StripItem item : strip.items) {
			item.update();
		}
		this.invalidate();
		// Each posted run advances the Scroller again, so the loop ends once the fling finishes or
		// the edge check has stopped it.
		if (!scroller.isFinished()) {
			// 保持滚动状态
			post(new Runnable() {
				@Override
				public void run() {
					scrollStep();
				}
			});
		}
	}

	protected abstract void onItemTapped(E item);

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// With no scroll change this passes a delta of 0, which still lets the strip add items for
		// its current size.
		scrollStep();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		boolean result = super.dispatchTouchEvent(e);
		result |= gestureDetector.onTouchEvent(e);
		return result;
	}

	@Override
	public void addView(View child) {
		// addViewInLayout adds the child without requesting a new layout.
		this.addViewInLayout(child, -1,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
