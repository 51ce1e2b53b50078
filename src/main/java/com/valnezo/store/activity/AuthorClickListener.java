/*
 * Click handler that opens the author homepage screen for the author of one emoji package. It
 * passes the author's id, icon, name and description as intent extras.
 */
package com.valnezo.store.activity;

import android.content.Intent;
import android.view.View;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

class AuthorClickListener implements View.OnClickListener {

    final EmojiPackage emojiPackage;
    final DTStorePackageDetailActivity detailListener;

    AuthorClickListener(DTStorePackageDetailActivity detailListener, EmojiPackage emojiPackage) {
        this.detailListener = detailListener;
        this.emojiPackage = emojiPackage;
    }

    @Override
    public void onClick(View v) {
        // detailListener serves as both the Context for the Intent and the activity that
        // starts it.
        Intent intent = new Intent(
                this.detailListener,
                DTStoreAuthorHomepageActivity.class);

        // The getters run at click time, so the extras show the package object's state when
        // tapped, not when the listener was built.
        intent.putExtra("author_guid", this.emojiPackage.getAuthorGUID());
        intent.putExtra("author_icon", this.emojiPackage.getAuthorIcon());
        intent.putExtra("author_name", this.emojiPackage.getAuthorName());
        intent.putExtra("author_description", this
                .emojiPackage.getAuthorDescription());
        // CLEAR_TOP: if that screen is already in the task, the activities above it are closed
        // rather than a second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.detailListener.startActivity(intent);
    }
}
