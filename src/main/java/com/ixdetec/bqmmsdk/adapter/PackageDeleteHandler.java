/*
 * Finishes a package deletion started by DeletePackageClickListener, once that listener's
 * background thread posts message 74599 carrying the package.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

final class PackageDeleteHandler extends Handler {
    private PackageListAdapter owner;

    PackageDeleteHandler(PackageListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 74599:
                EmojiPackage pkg = (EmojiPackage) msg.obj;

                //delete notification
                Intent intent = new Intent("notification_package");

                intent.putExtra("notification_package", "1");
                intent.putExtra("packagechange_action", "packagechange_action_remove");
                intent.putExtra("packagechange_content", pkg.getGuid());
                intent.putExtra("packagechange_package", pkg);

                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);

                // pkg is the same instance that was read from owner.packages at click time, so
                // remove finds it; the list changes here, before the adapter is notified and the
                // dialog closes.
                owner.packages.remove(pkg);
                owner.notifyDataSetChanged();
                owner.progressDialog.dismiss();
                break;
            default:
                break;
        }
    }
}
