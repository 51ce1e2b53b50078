/*
 * Forwards every click on the view it is attached to into onBackPressed of the EmojiDetail screen
 * it was built with.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.view.View.OnClickListener;

final class EmojiDetailBackListener
        implements OnClickListener
{
    final EmojiDetail detail;

    EmojiDetailBackListener(EmojiDetail emojidetail)
    {
        detail = emojidetail;
    }

    @Override
    public final void onClick(View view)
    {
        detail.onBackPressed();
    }
}
