package com.valnezo.sdk.strip;

import com.valnezo.common.model.Sizable;

/**
 * Coordinates are set by ItemStrip.obtainItem. Only code in this package shifts start and end
 * by the scroll delta, and both always move together.
 */
public abstract class StripItem<T extends Sizable> {
	private T model;

	public T getModel() {
		return model;
	}

	void setModel(T model) {
		this.model = model;
	}

	public abstract void onHidden();

	public abstract boolean isVisible();

	public abstract void detach();

	public abstract void update();

	/** 横向偏移量 */
	protected int offset;
	/** 起始坐标 */
	protected float start;
	/** 结束坐标 */
	protected float end;

	/** 容器起始位置 */
	protected int top;
	/** 容器结束位置 */
	protected int bottom;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public float getStart() {
		return start;
	}

	public void setStart(float start) {
		this.start = start;
	}

	void adjustStart(float dx) {
		this.start += dx;
	}

	public float getEnd() {
		return end;
	}

	public void setEnd(float end) {
		this.end = end;
	}

	void adjustEnd(float dx) {
		this.end += dx;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}
}
