/*
 * One-shot layout callback for PagerSlidingTabStrip: on the first global layout it unregisters
 * itself, copies bG.getCurrentItem() into bI and passes bI to access$300.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

final class TabStripLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PagerSlidingTabStrip tabStrip;

    TabStripLayoutListener(PagerSlidingTabStrip pagerSlidingTabStrip) {
        tabStrip = pagerSlidingTabStrip;
    }

    @SuppressLint("NewApi")
    public final void onGlobalLayout() {
        // Below API 16 only the older removeGlobalOnLayoutListener name exists; the listener must
        // be removed so later layouts do not repeat this sync.
        if (Build.VERSION.SDK_INT < 16) {
            tabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            tabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        tabStrip.bI = tabStrip.bG.getCurrentItem();
        PagerSlidingTabStrip.access$300(tabStrip, tabStrip.bI);
    }
}
