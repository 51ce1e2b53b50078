/*
 * Opens the ServiceDeclaration screen from the package detail screen. It passes a declarationURL
 * string extra in a bundle and launches through the screen's showActivity helper.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class EmojiPackageDeclarationClickListener implements View.OnClickListener {
    final EmojiPackageDetail packageDetail;

    @Override
    public final void onClick(View view) {
        // The detail screen itself serves as the Context for the Intent.
        Intent intent=new Intent(packageDetail,ServiceDeclaration.class);
        Bundle localBundle = new Bundle();
        localBundle.putString("declarationURL", "");
        intent.putExtras(localBundle);
        packageDetail.showActivity(packageDetail,intent);
    }

    EmojiPackageDeclarationClickListener(EmojiPackageDetail packageDetail) {
        this.packageDetail=packageDetail;
    }
}
