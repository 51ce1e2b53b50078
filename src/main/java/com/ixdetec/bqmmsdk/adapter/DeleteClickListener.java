/*
 * Starts deletion of one package from the management list when its delete control is clicked: it
 * shows a modal progress dialog on the adapter and runs DeleteRunnable on a new thread, and
 * DeleteHandler later closes the dialog.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.app.ProgressDialog;
import android.view.View;

import com.ixdetec.bqmmsdk.utils.LogTagHelper;

final class DeleteClickListener implements View.OnClickListener {
    final EmojiPackageManageAdapter adapter;
    private final int                         position;

    DeleteClickListener(EmojiPackageManageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(View v) {
        // Returns early when isFastDoubleClick reports true, so no second dialog or thread starts.
        if (LogTagHelper.isFastDoubleClick()) {
            return;
        } else {
            // The dialog is stored on the adapter because DeleteHandler dismisses it there after
            // the row is removed.
            this.adapter.progressDialog = new ProgressDialog(this.adapter.mContext);
            this.adapter.progressDialog.setMessage("删除中……");
            this.adapter.progressDialog.setCanceledOnTouchOutside(false);
            this.adapter.progressDialog.show();
            this.adapter.progressDialog.setOnKeyListener(new BackKeyListener
                    (this));
            new Thread(new DeleteRunnable(this,
                    this.position)).start();
        }
    }
}
