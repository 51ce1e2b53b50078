/*
 * Opens EmojiPackageDetail for a package held in the management list: on click it copies the row's
 * EmojiPackage field by field into a new EmoticonPackage, puts that under the EmoticionPackages
 * extra and starts the activity from the adapter's context.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.ui.store.EmojiPackageDetail;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;

final class PackageDetailClickListener implements View.OnClickListener {
    final EmojiPackageManageAdapter adapter;
    /**
     * The package of this row, fixed at construction.
     */
    private final EmojiPackage                emojiPackage;

    PackageDetailClickListener(EmojiPackageManageAdapter adapter, EmojiPackage emojiPackage) {
        this.adapter = adapter;
        this.emojiPackage = emojiPackage;
    }

    public final void onClick(View arg0) {
        Intent intent = new Intent(this.adapter.mContext, EmojiPackageDetail.class);
        Bundle bundle = new Bundle();
        // Building an EmoticonPackage gives the extra the same type that
        // PackageCategoryClickListener puts under the same key.
        EmoticonPackage emoticonPackage = new EmoticonPackage();
        emoticonPackage.setAuthor(this.emojiPackage.getAuthor());
        emoticonPackage.setBanner(this.emojiPackage.getBanner());
        emoticonPackage.setChatIcon(this.emojiPackage.getChatIcon());
        emoticonPackage.setCopyright(this.emojiPackage.getCopyright());
        emoticonPackage.setCover(this.emojiPackage.getCover());
        emoticonPackage.setCreatetime(this.emojiPackage.getCreatetime());
        emoticonPackage.setDisplayOrder(this.emojiPackage.getDisplayOrder());
        emoticonPackage.setGuid(this.emojiPackage.getGuid());
        emoticonPackage.setIntro(this.emojiPackage.getIntro());
        emoticonPackage.setName(this.emojiPackage.getName());
        emoticonPackage.setType(this.emojiPackage.getType());
        emoticonPackage.setUpdatetime(this.emojiPackage.getUpdatetime());
        // Downstate is not copied but set to the constant "1", so every package opened from this
        // list carries that value; fields not set here keep EmoticonPackage's defaults.
        emoticonPackage.setDownstate("1");
        emoticonPackage.setPromotion(this.emojiPackage.getPromotion());
        emoticonPackage.setIs_emoji(this.emojiPackage.is_emoji());
        emoticonPackage.setRecommend_pic(this.emojiPackage.getRecommend_pic());
        bundle.putSerializable("EmoticionPackages", emoticonPackage);
        intent.putExtras(bundle);
        this.adapter.mContext.startActivity(intent);
    }
}
