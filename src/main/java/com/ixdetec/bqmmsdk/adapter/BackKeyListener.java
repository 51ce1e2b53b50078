/*
 * Consumes the back key on the deletion progress dialog so pressing back cannot dismiss it while a
 * delete runs.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final DeleteClickListener parent;

    BackKeyListener(DeleteClickListener parent) {
        this.parent = parent;
    }

    public final boolean onKey(DialogInterface dialog,
            int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled; any other key returns false and gets
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }
}
