/*
 * A video view whose press shows or hides an attached controller, depending on its current state,
 * and consumes that press; touches without a controller, or other than a press, get the normal
 * video view handling.
 */
package com.valnezo.sdk.widget.video;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.VideoView;

public class ClickableVideoView extends VideoView {
	VideoController controller;
	public ClickableVideoView(Context context) {
		super(context);
	}
	public void setController(VideoController controller){
		this.controller = controller;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && controller != null) {
			if (controller.isShowing()) {
				controller.hide();
			} else {
				controller.show();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
