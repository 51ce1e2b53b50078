/*
 * A VideoView whose touch-down toggles an attached VideoController between shown and hidden and
 * consumes the event; without a controller, touches get the default VideoView handling.
 */
package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.VideoView;

public final class TouchVideoView extends VideoView {
    /**
     * Assigned directly from the same package; while null, onTouchEvent never intercepts.
     */
    VideoController controls;

    public TouchVideoView(Context context) {
        super(context);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controls != null) {
                if (controls.isShowing()) {
                    controls.hide();
                } else {
                    controls.show();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
