/*
 * Click handler that opens AuthorDetail for a package's author, copying the author's guid, icon,
 * name and description into Intent extras and using the owning callback's detail activity to start
 * it.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.content.Intent;
import android.view.View;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

class AuthorClickListener implements View.OnClickListener {
	final EmojiPackage pkg;
	final PackageDetailCallback owner;
	AuthorClickListener(PackageDetailCallback owner, EmojiPackage pkg) {
		super();
		this.owner = owner;
		this.pkg = pkg;
	}
	@Override
	public void onClick(View v) {
		Intent authorIntent = new Intent(owner.detail, AuthorDetail.class);
		authorIntent.putExtra("author_guid", pkg.getAuthorGUID());
		authorIntent.putExtra("author_icon", pkg.getAuthorIcon());
		authorIntent.putExtra("author_name", pkg.getAuthorName());
		authorIntent.putExtra("author_description", pkg.getAuthorDescription());
		// CLEAR_TOP reuses an AuthorDetail already in the task and closes the activities above it,
		// instead of stacking another copy.
		authorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		owner.detail.startActivity(authorIntent);
	}
}
