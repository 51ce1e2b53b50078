/*
 * Puts a full-screen translucent CollectionView window over an activity for as long as this scope
 * lives. The window is added in the constructor through show and removed through hide when
 * onDestroy runs. The shown flag keeps the same view from being added twice or removed when it is
 * not attached.
 */
package com.valnezo.store.overlay;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valnezo.sdk.image.ActivityScope;
import com.valnezo.store.collection.view.CollectionView;

public class FloatingOverlay extends ActivityScope {

    private final CollectionView overlayView;
    private boolean shown = false;

    /**
     * Creating the scope displays the overlay at once; no separate show call is needed.
     */
    public FloatingOverlay(Activity activity) {
        super(activity);
        overlayView = new CollectionView(this);
        show();
    }

    public void show() {
        // Guards against adding the view again, which WindowManager rejects for a view that is
        // already attached.
        if (!shown) {
            shown = true;
            // Full-screen translucent window attached to the activity
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                    0,
                    PixelFormat.TRANSLUCENT);

            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            activity.getWindowManager().addView(overlayView, params);

        }
    }

    private void hide() {
        if (shown) {
            shown = false;
            getActivity().getWindowManager().removeView(overlayView);
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Tearing down the scope detaches the overlay window.
     */
    @Override
    protected void onDestroy() {
        hide();
    }
}
