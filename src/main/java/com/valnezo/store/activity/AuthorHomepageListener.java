/*
 * Opens the author homepage screen for a package's author when a view is clicked. It passes the
 * author's guid, icon, name and description as extras, and uses FLAG_ACTIVITY_CLEAR_TOP so an
 * existing instance of that screen already on the back stack is brought forward instead of stacked
 * again.
 */
package com.valnezo.store.activity;

import android.content.Intent;
import android.view.View;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

/**
 * AuthorHomePage Click Event
 */
final class AuthorHomepageListener implements View.OnClickListener {
    private EmojiPackage emojiPackage;
    private DTStorePackageDetailActivity owner;

    AuthorHomepageListener(DTStorePackageDetailActivity owner, EmojiPackage emojiPackage) {
        this.owner = owner;
        this.emojiPackage = emojiPackage;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(owner, DTStoreAuthorHomepageActivity.class);
        intent.putExtra("author_guid", emojiPackage.getAuthorGUID());
        intent.putExtra("author_icon", emojiPackage.getAuthorIcon());
        intent.putExtra("author_name", emojiPackage.getAuthorName());
        intent.putExtra("author_description", emojiPackage.getAuthorDescription());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        owner.startActivity(intent);
    }
}
