package com.valnezo.sdk.strip;

import com.valnezo.common.model.Sizable;

/**
 * Coordinates are set by ItemStrip.obtainItem. Only code in this package shifts size and position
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
	protected int order;
	/** 起始坐标 */
	protected float size;
	/** 结束坐标 */
	protected float position;

	/** 容器起始位置 */
	protected int index;
	/** 容器结束位置 */
	protected int slot;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	void adjustSize(float dx) {
		this.size += dx;
	}

	public float getPosition() {
		return position;
	}

	public void setPosition(float position) {
		this.position = position;
	}

	void adjustPosition(float dx) {
		this.position += dx;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}
}
