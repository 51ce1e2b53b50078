/*
 * Forwards clicks to the EmptyLayout's own listener only while clickEnabled is true and a listener
 * is set. Both are read at click time, so later changes take effect without re-registering.
 */
package com.ixdetec.bqmmsdk.utils;

import android.view.View;

final class EmptyLayoutClickListener implements View.OnClickListener {

    final EmptyLayout layout;

    EmptyLayoutClickListener(EmptyLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        if (layout.clickEnabled && layout.clickListener != null) {
            layout.clickListener.onClick(view);
        }
    }
}
