/*
 * A Button subclass whose three constructors only pass their arguments to the matching Button
 * constructors and add no behaviour of their own.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 信息发送按钮
 */
public class BQMMSendButton extends Button {

	public BQMMSendButton(Context context) {
		super(context);
	}

	public BQMMSendButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BQMMSendButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static void init() {
	}

}
