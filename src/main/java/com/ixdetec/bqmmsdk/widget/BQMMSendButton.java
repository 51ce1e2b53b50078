/*
 * Button subclass that adds no behavior; its three constructors pass straight to Button's, with or
 * without attributes and a default style.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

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
}
