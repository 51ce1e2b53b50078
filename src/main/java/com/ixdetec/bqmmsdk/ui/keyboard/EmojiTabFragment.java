/*
 * Splits a list of items into grid pages inside a ViewPager, with a strip of dots under it that
 * tracks the page. Subclasses supply the column count, page size, cell views and tap handling.
 * setItems copies the list, and once onCreateView has built the views, bindItems slices it into
 * pages, one GridPager page and one PageGridAdapter per slice. Taps, long presses and preview
 * moves on a grid go back to the fragment's hooks, while the delete cell goes straight to the
 * KeyboardListener. The owning keyboard calls onPageSelected and onPageDeselected to reset the
 * shown page.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixdetec.bqmmsdk.widget.EmojiGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard tab whose items are paged into grids, with a row of dots under the pages. Subclasses
 * give the cells and handle the taps.
 */
public abstract class EmojiTabFragment<T> extends Fragment {

	/**
	 * Set by the owner. While it is null, delete taps are dropped here, and the subclasses check
	 * it before passing clicks on.
	 */
	protected KeyboardListener keyboardListener;
	private ViewPager pager;
	private LinearLayout pointLayout;
	private LinearLayout root;
	/**
	 * Never null, because setItems replaces a null list with an empty one. Each page is a subList
	 * view of this copy.
	 */
	private List<T> items = new ArrayList<T>();
	private int pageCount;

	public void setKeyboardListener(KeyboardListener listener) {
		keyboardListener = listener;
	}

	protected abstract int getColumns();

	/**
	 * Cells per page, counting the delete cell when hasDeleteKey is true.
	 */
	protected abstract int getPageSize();

	/**
	 * A cell with a delete key at the end of every page, for emoji tabs.
	 */
	protected boolean hasDeleteKey() {
		return false;
	}

	/**
	 * item is null for the blank cells that pad a short last page when there is a delete key.
	 */
	protected abstract View getCellView(Context context, T item, View convertView, ViewGroup parent);

	protected abstract View getDeleteView(Context context, View convertView, ViewGroup parent);

	protected abstract void onItemClick(T item);

	/**
	 * Also called again for each other item cell the finger slides onto while a preview is
	 * running.
	 */
	protected void onItemLongClick(View view, T item) {
	}

	/**
	 * The finger that long-pressed a cell was lifted.
	 */
	protected void onPreviewEnd() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		pager = new ViewPager(context);
		// Zero height with weight 1 lets the pager take all the height that the dot strip and any
		// extra view leave.
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		pointLayout = new LinearLayout(context);
		pointLayout.setGravity(Gravity.CENTER);
		// The dot strip is 16dp tall, for example 32px at density 2.
		int height = Math.round(16 * context.getResources().getDisplayMetrics().density);
		root.addView(pointLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePoints(position);
			}
		});
		View extra = createExtraView(context);
		if (extra != null) {
			// Index 0 puts the extra view above the pager.
			root.addView(extra, 0);
		}
		// Binds items set earlier, such as in a subclass's onCreate, when pager was still null.
		bindItems();
		return root;
	}

	/**
	 * A view shown above the pages, or null.
	 */
	protected View createExtraView(Context context) {
		return null;
	}

	protected final void setItems(List<T> newItems) {
		// Because the list is copied, later changes to the caller's list do not reach the pages.
		// Each call starts a fresh copy, so old page views keep slicing the old one.
		items = newItems == null ? new ArrayList<T>() : new ArrayList<T>(newItems);
		// Before onCreateView the list is only stored.
		if (pager != null) {
			bindItems();
		}
	}

	/**
	 * Returns the live copy the pages are sliced from, so structurally changing it makes those
	 * subList views unusable.
	 */
	protected final List<T> getItems() {
		return items;
	}

	private void bindItems() {
		// The delete cell takes one slot, so with a page size of 21 each page holds 20 items.
		int perPage = hasDeleteKey() ? getPageSize() - 1 : getPageSize();
		// Ceiling division: 45 items at 20 per page give (45 + 19) / 20 = 3 pages.
		pageCount = items.isEmpty() ? 0 : (items.size() + perPage - 1) / perPage;
		List<List<T>> pages = new ArrayList<List<T>>();
		for (int i = 0; i < pageCount; i++) {
			// The last slice stops at the end of the list, so with 45 items page 2 covers indices
			// 40 to 44.
			pages.add(items.subList(i * perPage, Math.min(items.size(), (i + 1) * perPage)));
		}
		pager.setAdapter(new GridPager(pages));
		pointLayout.removeAllViews();
		int size = Math.round(6 * pager.getResources().getDisplayMetrics().density);
		// A single page gets no dots. Each dot is a 6dp square, spaced by one dot width.
		for (int i = 0; i < pageCount && pageCount > 1; i++) {
			View point = new View(pager.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size;
			pointLayout.addView(point, params);
		}
		// Marks the dot of whatever page the pager shows after the new adapter is set.
		updatePoints(pager.getCurrentItem());
	}

	private void updatePoints(int selected) {
		for (int i = 0; i < pointLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == selected ? Color.parseColor("#8f8f8f") : Color.parseColor("#d8d8d8"));
			pointLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	/**
	 * The page on the right of the shown tab starts at its first page.
	 */
	public void onPageSelected() {
		if (pager != null) {
			pager.setCurrentItem(0, false);
		}
	}

	/**
	 * The page on the left of the shown tab starts at its last page.
	 */
	public void onPageDeselected() {
		// Skipped when there are no pages, where pageCount - 1 would be -1.
		if (pager != null && pageCount > 0) {
			pager.setCurrentItem(pageCount - 1, false);
		}
	}

	private final class GridPager extends PagerAdapter {
		private final List<List<T>> pages;

		GridPager(List<List<T>> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the grid itself as the page key, so an identity comparison
			// finds it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final EmojiGridView grid = new EmojiGridView(container.getContext());
			grid.setNumColumns(getColumns());
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setGravity(Gravity.CENTER);
			grid.setVerticalScrollBarEnabled(false);
			final PageGridAdapter adapter = new PageGridAdapter(pages.get(position));
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// The delete cell sends onDeleteClick to the listener, with no subclass hook
					// in between.
					if (adapter.isDeleteKey(index)) {
						if (keyboardListener != null) {
							keyboardListener.onDeleteClick();
						}
					} else if (index < adapter.page.size()) {
						EmojiTabFragment.this.onItemClick(adapter.page.get(index));
					}
				}
			});
			grid.setOnPreviewListener(new EmojiGridView.OnPreviewListener() {
				@Override
				public void onPreview(int position) {
					// A negative position from the grid means the finger was lifted.
					if (position < 0) {
						onPreviewEnd();
					} else if (!adapter.isDeleteKey(position) && position < adapter.page.size()) {
						EmojiTabFragment.this.onItemLongClick(grid.getChildAt(position), adapter.page.get(position));
					}
				}
			});
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
					// Returning false for the delete and filler cells leaves the press unhandled,
					// so no preview starts.
					if (adapter.isDeleteKey(index) || index >= adapter.page.size()) {
						return false;
					}
					EmojiTabFragment.this.onItemLongClick(view, adapter.page.get(index));
					grid.setPressedPosition(index);
					return true;
				}
			});
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private final class PageGridAdapter extends BaseAdapter {
		final List<T> page;

		PageGridAdapter(List<T> page) {
			this.page = page;
		}

		boolean isDeleteKey(int position) {
			// The delete key is always the last cell of a page and never an item.
			return hasDeleteKey() && position == getCount() - 1;
		}

		@Override
		public int getCount() {
			// With a delete key every page shows the full page size and pads short pages with
			// blank cells. For example, a last page of 5 items with a page size of 21 has items at
			// 0 to 4, blanks at 5 to 19 and delete at 20. Without a delete key, only the items are
			// shown.
			return hasDeleteKey() ? getPageSize() : page.size();
		}

		@Override
		public Object getItem(int position) {
			return position < page.size() ? page.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// There are three kinds of cell: 0 for an item, 1 for delete and 2 for blank. A
			// recycled view is therefore only reused for a cell of the same kind.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if (isDeleteKey(position)) {
				return 1;
			}
			return position < page.size() ? 0 : 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isDeleteKey(position)) {
				return getDeleteView(parent.getContext(), convertView, parent);
			}
			if (position >= page.size()) {
				// A recycled blank cell is returned as it is, and a new one is built from
				// getCellView with a null item.
				return convertView != null ? convertView : getCellView(parent.getContext(), null, null, parent);
			}
			return getCellView(parent.getContext(), page.get(position), convertView, parent);
		}
	}
}
