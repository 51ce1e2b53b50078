/*
 * Deletes one emoji package from the list held by a PackageListAdapter when a row's delete control
 * is clicked. The click shows the owner's progress dialog and starts a background thread. That
 * thread removes the package's cached static and gif files and its gif prefs, clears its emoji
 * codes from the SDK emoji map when it is an emoji-type package, deletes its store rows, and
 * records its guid in the persisted deleted-package list. It ends by sending message 74599 with
 * the package to owner.handler, and PackageDeleteHandler handles that code by broadcasting the
 * removal, dropping the row and dismissing the dialog.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.os.Message;
import android.view.View;

import com.ixdetec.baseframe.storage.AdSession;
import com.ixdetec.baseframe.storage.FileUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DeletePackageClickListener implements View.OnClickListener {
    final PackageListAdapter owner;
    /**
     * Fixed at construction; the package is read from owner.packages by this index at click time,
     * so the row must still sit at this position when clicked.
     */
    private int position;

    DeletePackageClickListener(PackageListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The package is read before the fast-click check; a quick repeat click returns here
        // without showing the dialog or starting another thread.
        final EmojiPackage ep = owner.packages.get(position);
        if (AppUtils.isFastClick())
            return;

        owner.progressDialog.show();

        new Thread(new Runnable() { // delete in background
            EmojiPackage pkg = ep;

            @Override
            public void run() {
                FileUtil.deleteCacheDir(owner.context, "mmemoji_cache" + File.separator + pkg.getGuid()); //delete static emoji
                FileUtil.deleteCacheDir(owner.context, "bqmm_gif" + File.separator + pkg.getGuid()); //delete gif emoji
                EmojiPrefs.getInstance().clearGif(pkg.getGuid());

                if (pkg.getGuid() != null && pkg.is_emoji()) {
                    List<Emoji> emojis = owner.emojiStore.getEmojisByPackage(pkg.getGuid());
                    for (Emoji emoji : emojis) {
                        if (SdkManager.getInstance().getEmojiMap().get(emoji.getEmoCode()) != null) {
                            SdkManager.getInstance().getEmojiMap().remove(emoji.getEmoCode());
                        }
                    }
                }
                owner.emojiStore.deleteEmojiPackage(pkg.getGuid());
                owner.emojiStore.deleteEmojisByPackage(pkg.getGuid());
                EmojiPrefs prefs = EmojiPrefs.getInstance();
                // A null stored list is replaced by a new one, and the guid is appended without
                // checking whether it is already listed.
                List<String> deleted = prefs.getDeletedEmojiPackages() == null ? new ArrayList<String>() : prefs.getDeletedEmojiPackages();
                deleted.add(pkg.getGuid());
                AdSession.saveObject(SdkManager.getInstance().getContext(), "deleted_emoji_package", "deleted_emoji_package_ids", deleted);

                Message message = new Message();
                message.what = 74599;
                message.obj = pkg;
                owner.handler.sendMessage(message);
            }
        }).start();

        BQMMEventParam param = new BQMMEventParam();
        param.setPackageId(ep.getGuid());
        // Counted on the clicking thread right after the worker starts, so the event is sent
        // whether or not the deletion has finished.
        EventManager.countEventWithParam(EventManager.EventType.removePackageOnMyEmojisPage.toString(), param);

    }
}
