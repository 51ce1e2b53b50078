/*
 * Keeps a window of pooled StripItems over a data list as the strip scrolls horizontally. scroll
 * clamps each delta, shifts four edge markers, then walks headIndex and tailIndex so only items
 * overlapping 0 to the viewport plus twice the padding stay attached. Indices -1 and the data size
 * stand for the leading and trailing padding. Set data, container size, insets and viewport before
 * scrolling; a container size change drops every item.
 */
package com.valnezo.sdk.strip;

import com.valnezo.common.model.Sizable;

import java.util.LinkedList;
import java.util.List;

public abstract class ItemStrip<I extends Sizable, E extends StripItem<I>> {
	// 控件基础参数
	private int viewLength = 0; // 横向有效长度(去除padding)
	private int padding = 0; // 头尾额外填充空间

	// 容器属性参数
	private int containerSize = 1; // 容器的尺寸
	private int leadingInset = 0; // 容器的起始lead
	private int trailingInset = 0; // 容器的终止lead
	private int edgeOffset = 0; // 右边额外空间
	public final LinkedList<E> items = new LinkedList<>();
	private final LinkedList<E> pool = new LinkedList<>();

	protected int headCount; // 头部不可见个数(绝对数值)
	protected float scrollOffset = 0; // 滚轴偏移量
	protected float headEdge = 0; // 头部有效依赖
	protected float tailEdge = 0; // 尾部有效依赖
	protected float headEdgePrev = 0; // 头部向左对齐参照
	protected float tailEdgePrev = 0; // 尾部向右对齐参照
	private float overscroll = 0; // 超出滚轴的长度(引入padding区别)
	protected int headIndex = -1; // 在data中的头部标记位置
	protected int tailIndex = 0; // 在data中的尾部标记位置

	/**
	 * 设置view的有效要素
	 * 
	 * @param viewLength
	 * @param padding
	 */
	public void setViewport(int viewLength, int padding) {
		// Resizes the padding span at whichever end sits on its padding index, so a new padding
		// takes effect without a reset.
		if (tailIndex == getItemCount()) {
			tailEdgePrev = tailEdge + padding;
		}
		if (headIndex == -1) {
			headEdgePrev = headEdge - padding;
		}
		this.viewLength = viewLength;
		this.padding = padding;
	}

	public void setContainerSize(int containerSize) {
		this.containerSize = containerSize;
		clearAll();
	}

	public void setInsets(int leadingInset, int trailingInset, int edgeOffset) {
		this.leadingInset = leadingInset;
		this.trailingInset = trailingInset;
		this.edgeOffset = edgeOffset;
	}

	public void reset() {
		overscroll = 0;
		headEdge = padding;
		tailEdge = 0;
		headEdgePrev = 0;
		tailEdgePrev = padding;
		headIndex = -1;
		// All edges are rebuilt from padding on the next scroll, and the detached items are
		// dropped, not pooled.
		tailIndex = -1;
		for (E item : items) {
			item.detach();
		}
		items.clear();
	}

	public void clearAll() {
		reset();
		// 额外参数清除
		headCount = 0;
		scrollOffset = 0;
	}

	public List<? extends Sizable> getData() {
		return data;
	}

	private List<I> data;

	public void setData(List<I> data) {
		this.data = data;
	}

	
	/**
	 * 移动指定距离
	 * 
	 * @param dx
	 * @return boolean 是否遇到边界
	 */
	public boolean scroll(float dx) {
		boolean reachEdge = false;
		final int mx = viewLength - edgeOffset;
		final float limit = mx + 2 * padding;
		// When scrollOffset is below mx, any delta is replaced by one that returns overscroll to
		// 0.
		if (mx > scrollOffset) {
			// 少于一屏数据
			dx = -overscroll;
		} else {
			final float against = overscroll + dx;
			// Otherwise overscroll must stay between mx - scrollOffset and 0. Example: mx 1000,
			// scrollOffset 3000, overscroll -1900 and dx -200 give against -2100, so dx becomes
			// -100 and overscroll stops at -2000.
			if (Math.round(against) > 0) {
				reachEdge = true;
				dx = -against + dx;
			} else if (Math.round(against) < Math.round(mx - scrollOffset)) {
				reachEdge = true;
				dx = mx - against - scrollOffset + dx;
			}
		}
		// 设置滚轴偏移距离
		overscroll += dx;
		headEdge += dx;
		headEdgePrev += dx;
		tailEdge += dx;
		tailEdgePrev += dx;
		// 设置显示item的范围和类型
		E item;
		final int count = getItemCount();
		// Comparisons use rounded values, so an edge within half a pixel of a bound neither adds
		// nor drops an item.
		while (Math.round(headEdge) < 0 && headIndex + 1 < count) {
			if (headIndex > -1) {
				if (!items.isEmpty()) { // 移除第一个
					item = items.removeFirst();
					item.detach();
					pool.offer(item);
				}
			}
			headIndex += 1;
			headEdgePrev = headEdge;
			headEdge += getItemSize(headIndex);
		}
		// Fills a gap at the left by stepping back one index. Reaching padding index -1 moves the
		// marker without creating an item.
		while (Math.round(headEdgePrev) > 0 && headIndex > -1) {
			headIndex -= 1;
			headEdge = headEdgePrev;
			headEdgePrev -= getItemSize(headIndex);
			if (headIndex > -1) {
				items.addFirst(obtainItem(headIndex, headEdgePrev, headEdge));
			}
		}
		while (Math.round(tailEdge) > Math.round(limit) && tailIndex > -1) {
			if (tailIndex < count) {
				if (!items.isEmpty()) { // 移除最后一个
					item = items.removeLast();
					item.detach();
					pool.offer(item);
				}
			}
			tailIndex -= 1;
			tailEdgePrev = tailEdge;
			tailEdge -= getItemSize(tailIndex);
		}
		// Reaching index count, the trailing padding, runs updateListener, which marks that the
		// end of the data has come into range.
		while (Math.round(tailEdgePrev) < Math.round(limit) && tailIndex < count) {
			tailIndex += 1;
			tailEdge = tailEdgePrev;
			tailEdgePrev += getItemSize(tailIndex);
			if (tailIndex < count) {
				items.addLast(obtainItem(tailIndex, tailEdge, tailEdgePrev));
			} else {
				if (updateListener != null) {
					updateListener.run();
				}
			}
		}
		// 对所有Item执行滑动操作
		for (E item0 : items) {
			if (item0.isVisible()) {
				item0.adjustStart(dx);
				item0.adjustEnd(dx);
			} else {
				item0.onHidden();
			}
		}
		return reachEdge;
	}

	protected int getItemCount() {
		List<? extends Sizable> items = getData();
		return items == null ? 0 : items.size();
	}

	private int getInnerSize() {
		return containerSize - leadingInset - trailingInset;
	}

	protected float getItemSize(int index) {
		// 计算 item 的宽度
		final int total = getItemCount();
		List<? extends Sizable> items = getData();
		// The first dimension is scaled by inner size over the second: inner size 200 and
		// dimensions {300, 150} give 200 / 150 * 300 = 400, plus edgeOffset.
		if (index >= 0 && index < total) {
			Sizable item = items.get(index);
			final int[] sizes = new int[2];
			item.getDimensions(sizes);
			if (sizes[1] == 0) {
				return 0;
			}
			float size = ((float) getInnerSize() / sizes[1]) * sizes[0]
					+ edgeOffset;
			if (size < 0) {
				size = 0;
			}
			return size;
		} else {
			// Outside the data, -1 and count are the padding slots, and any other index has size
			// 0.
			if (index == -1 || index == total) {
				return padding;
			}
			return 0;
		}
	}

	public float getScrollOffset() {
		return scrollOffset;
	}

	protected abstract E createItem();

	protected E obtainItem(int index, float from, float to) {
		// 从对象池获取Item
		E item = pool.poll();
		if (item == null) {
			item = createItem();
		}
		item.setModel(data.get(index));
		// The start skips edgeOffset, the gap that getItemSize adds to every item.
		item.setStart(Math.round(from) + edgeOffset);
		item.setEnd(Math.round(to));
		item.setTop(leadingInset);
		item.setBottom(leadingInset + getInnerSize());
		item.setOffset(-padding);
		return item;
	}

	private Runnable updateListener;

	public void setUpdateListener(Runnable updateListener) {
		this.updateListener = updateListener;
	}
}
