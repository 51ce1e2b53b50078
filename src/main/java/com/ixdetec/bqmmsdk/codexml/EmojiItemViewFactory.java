/*
 * Builds in code one emoji grid cell: a 50 by 60 dp RelativeLayout with a 30 dp square image
 * centered inside. The name-to-id map is set as the cell's tag so holders can find the image under
 * keyboard_emoji_iv.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetec.baseframe.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public final class EmojiItemViewFactory {
    private static View createEmojiItemView(Context context) {
        Map<String, Integer> sparseArray = new HashMap<String, Integer>();

        // This entry names the cell itself; the root view never receives this id.
        sparseArray.put("bqmm_item_emoji", 231111);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(DensityUtils
                .dip2px(context, 50.0f), DensityUtils.dip2px(context, 60.0f));

        relativeLayout.setLayoutParams(layoutParams);
        // 17 is Gravity.CENTER.
        relativeLayout.setGravity(17);

        ImageView imageView = new ImageView(context);
        imageView.setId(231112);
        sparseArray.put("keyboard_emoji_iv", 231112);

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 30.0f),
                DensityUtils.dip2px(context, 30.0f));

        imageView.setLayoutParams(imageLayoutParams);
        // 13 is CENTER_IN_PARENT; the rule is added after setLayoutParams but on the same params
        // object, so it still takes effect.
        imageLayoutParams.addRule(13);
        imageView.setAdjustViewBounds(true);
        // 0 is a fully transparent color.
        imageView.setBackgroundColor(0);
        imageView.setContentDescription(null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        relativeLayout.addView(imageView);

        relativeLayout.setTag(sparseArray);

        return relativeLayout;
    }
}
