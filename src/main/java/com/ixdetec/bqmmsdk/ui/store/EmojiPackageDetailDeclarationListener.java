/*
 * Opens the ServiceDeclaration screen from EmojiPackageDetail when clicked, passing a bundle that
 * carries a "declarationURL" extra and starting it through the detail screen's showActivity.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

final class EmojiPackageDetailDeclarationListener implements OnClickListener {
	final EmojiPackageDetail packageDetail;

	EmojiPackageDetailDeclarationListener(EmojiPackageDetail packageDetail) {
		this.packageDetail = packageDetail;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(packageDetail, ServiceDeclaration.class);
		Bundle declarationURL = new Bundle();
		// The extra is written under the key "declarationURL", so any reader of the intent must
		// use that exact key.
		declarationURL.putString("declarationURL", "");
		intent.putExtras(declarationURL);
		packageDetail.showActivity(packageDetail, intent);
	}
}
