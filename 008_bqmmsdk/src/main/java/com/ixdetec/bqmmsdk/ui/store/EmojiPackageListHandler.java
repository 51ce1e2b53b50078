/*
 * Dispatches two kinds of message for the package list screen on its looper's thread. One carries
 * a package list built in the background, which it hands to showPackages. The other moves the
 * pager forward by one page.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class EmojiPackageListHandler extends Handler {
    final EmojiPackageList list;

    EmojiPackageListHandler(EmojiPackageList list) {
        this.list=list;
    }
    @Override
    @SuppressWarnings("unchecked")
    public final void handleMessage(Message msg) {
        List localEmoticonPackageList;
        // Any other what code falls through the switch and is ignored.
        switch (msg.what) {
            // list built in the background by EmojiPackageLoadRunnable
            case 74502:
                localEmoticonPackageList = (List) msg.obj;
                EmojiPackageList.showPackages(list,localEmoticonPackageList);
                return;
            // advance the pager to its next page
            case 0:
                list.viewPager.setCurrentItem(this.list.viewPager.getCurrentItem() + 1);
                break;
        }
    }
}
