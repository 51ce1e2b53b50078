/*
 * Opens EmojiPackageDetail for one store package when its row is clicked, looking the package up
 * by category and package index in the adapter's categoryList and passing it as the serializable
 * extra EmoticionPackages.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetec.bqmmsdk.ui.store.EmojiPackageDetail;
import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;

import java.io.Serializable;

final class PackageCategoryClickListener implements View.OnClickListener {
    final ExpandableListViewAdapter adapter;
    private final int                         categoryIndex;
    private final int                         packageIndex;

    PackageCategoryClickListener(ExpandableListViewAdapter adapter, int categoryIndex, int packageIndex) {
        this.adapter = adapter;
        this.categoryIndex = categoryIndex;
        this.packageIndex = packageIndex;
    }

    public final void onClick(View v) {
        Intent intent = new Intent(this.adapter.mContext, EmojiPackageDetail.class);
        Bundle bundle = new Bundle();
        // Both indexes were fixed when the listener was built, so the package is read from
        // categoryList as it stands at click time.
        bundle.putSerializable("EmoticionPackages", (Serializable) ((PackageCategory) this.adapter.categoryList.get(this.categoryIndex)).getEmoticonPackages()
                .get(this.packageIndex));
        intent.putExtras(bundle);
        this.adapter.mContext.startActivity(intent);
    }
}
