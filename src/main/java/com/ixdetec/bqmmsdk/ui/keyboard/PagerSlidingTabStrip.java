/*
 * Shows one fixed-width icon tab per page of a ViewPager inside a horizontal scroller. It shades
 * the selected tab and draws an underline that can sit between two tabs. setViewPager must be
 * called first: it installs pageListener on the pager and calls notifyDataSetChanged, which
 * rebuilds the tabs from the adapter's count and its icons. The package-private position fields
 * and the static scrollToTab and selectTab helpers are how code in the package moves the strip,
 * and onDraw reads the position fields to place the underline. Only currentPosition is kept across
 * a save and restore of the view's state.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetec.bqmmsdk.view.emojikeyboard.TopPageChangedListener;

/**
 * The keyboard's row of package icons under the pager. The selected tab is shaded and underlined,
 * and the row scrolls to keep it in view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Gives the icon of a tab; the pager's adapter implements it.
	 */
	public interface IconTabProvider {
		/**
		 * Called once per tab while the strip is rebuilt, with the tab's index and a new, empty
		 * ImageView; an adapter that does not implement this interface leaves every tab without an
		 * image.
		 */
		void bindTab(int position, ImageView tabView);
	}

	LinearLayout tabsContainer;
	ViewPager pager;
	ViewPager.OnPageChangeListener delegatePageListener;
	TopPageChangedListener topPageChangeListener;
	int tabCount;
	/**
	 * Tab where the underline starts; onDraw draws nothing if no child exists at this index.
	 */
	int currentPosition = 0;
	/**
	 * Share of the way toward the next tab; onDraw blends only when it is above zero and a next
	 * tab exists.
	 */
	float currentPositionOffset = 0f;
	/**
	 * Kept apart from currentPosition: the shading follows selectTab, while the underline follows
	 * currentPosition.
	 */
	private int selectedPosition = 0;
	private int tabWidth;
	private int indicatorHeight;
	private int selectedColor = Color.parseColor("#e6e6e6");
	private int indicatorColor = Color.parseColor("#4a9cf5");
	/**
	 * Last target passed to scrollTo, so scrollToChild skips the call when the target has not
	 * changed.
	 */
	private int lastScrollX = 0;
	private final Paint paint = new Paint();
	/**
	 * One listener instance, which setViewPager installs on each pager it is given.
	 */
	private final TabPageChangeListener pageListener = new TabPageChangeListener(this, (byte) 0);

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		// Without this, the scroll view would skip onDraw and the underline would never be
		// painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes in dp turned into pixels: at density 2, tabs are 100px wide and the underline is
		// 4px high.
		tabWidth = Math.round(50 * density);
		indicatorHeight = Math.round(2 * density);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The pager is stored before the check, so a pager without an adapter is still held when
		// the exception is thrown.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setPageChangeListener(TopPageChangedListener listener) {
		this.topPageChangeListener = listener;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
		updateTabStyles();
	}

	/**
	 * Needs a pager with an adapter. The tabs are rebuilt in adapter order, and the shading is
	 * reset to the pager's current item. Each call registers a further TabStripLayoutListener on
	 * the view tree.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			addTab(i);
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();
		getViewTreeObserver().addOnGlobalLayoutListener(new TabStripLayoutListener(this));
	}

	private void addTab(final int position) {
		ImageView tab = new ImageView(getContext());
		tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Integer division: a 100px tab gets 16px of padding on each side.
		int padding = tabWidth / 6;
		tab.setPadding(padding, padding, padding, padding);
		if (pager.getAdapter() instanceof IconTabProvider) {
			((IconTabProvider) pager.getAdapter()).bindTab(position, tab);
		}
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves the pager; the shading and the underline change through the pager's
				// listener.
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setBackgroundColor(i == selectedPosition ? selectedColor : Color.TRANSPARENT);
		}
	}

	/**
	 * Scrolls so the tab's left edge plus offset sits one tab width in from the left edge, leaving
	 * the previous tab in view. For example, a tab at left 300 with 100px tabs scrolls to 200. Tab
	 * 0 with no offset scrolls to 0. With no tabs, or an index that has no child, nothing moves.
	 */
	private void scrollToChild(int position, int offset) {
		if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= tabWidth;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	/**
	 * Static so that other classes in the package can move the strip without reaching its private
	 * methods.
	 */
	static void scrollToTab(PagerSlidingTabStrip strip, int position) {
		strip.scrollToChild(position, 0);
	}

	static void selectTab(PagerSlidingTabStrip strip, int position) {
		strip.selectedPosition = position;
		strip.updateTabStyles();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null) {
			return;
		}
		// Worked example: the current tab spans 100–200, the next tab spans 200–300 and the offset
		// is 0.5; the blend gives 150–250, halfway across.
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		View nextTab = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && nextTab != null) {
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		int height = getHeight();
		paint.setColor(indicatorColor);
		// The bar runs along the bottom edge, indicatorHeight pixels tall.
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Accepts only the SavedState made by onSaveInstanceState, since the cast fails for any
		// other state. selectedPosition is not restored; only the underline position is.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPosition = savedState.currentPosition;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState savedState = new SavedState(super.onSaveInstanceState());
		savedState.currentPosition = currentPosition;
		return savedState;
	}

	static class SavedState extends BaseSavedState {
		int currentPosition;

		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * The byte only tells this constructor apart from the other one. The fields are read in
		 * the order writeToParcel writes them.
		 */
		SavedState(Parcel in, byte marker) {
			super(in);
			currentPosition = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(currentPosition);
		}
	}
}
