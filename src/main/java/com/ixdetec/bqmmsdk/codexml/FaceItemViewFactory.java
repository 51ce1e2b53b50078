/*
 * Builds in code one face grid cell: a 90 dp square RelativeLayout holding a 55 dp square image
 * centered in it and a small caption placed below the image. A name-to-id map set as the root's
 * tag lets holders find the image and caption by name.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtils;

import java.util.HashMap;

public final class FaceItemViewFactory {
    public static View createFaceItemView(Context context) {
        RelativeLayout relativeLayout;
        HashMap<String, Integer> sparseArray;
        ImageView imageView;
        RelativeLayout.LayoutParams layoutParams;
        TextView textView;
        sparseArray = new HashMap<String, Integer>();
        sparseArray.put("bqmm_item_face", 242221);
        relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new AbsListView.LayoutParams(DensityUtils.dip2px(context, 90.0f),
                DensityUtils.dip2px(context, 90.0f)));
        // 17 is Gravity.CENTER.
        relativeLayout.setGravity(17);

        imageView = new ImageView(context);
        imageView.setId(242222);
        sparseArray.put("keyboard_face_iv", 242222);
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 55.0f), DensityUtils.dip2px(context, 55.0f));
        // 13 is CENTER_IN_PARENT, centering the image in the cell.
        layoutParams.addRule(13);
        imageView.setLayoutParams(layoutParams);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(0);
        imageView.setContentDescription(null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        relativeLayout.addView(imageView);

        textView = new TextView(context);
        textView.setId(242223);
        sparseArray.put("keyboard_face_tv", 242223);
        // -2 is WRAP_CONTENT for both sides of the caption.
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 3 is BELOW, anchored to the image id set above; rule 14 centers the caption
        // horizontally.
        layoutParams.addRule(3, imageView.getId());
        layoutParams.addRule(14);
        layoutParams.setMargins(0, DensityUtils.dip2px(context, 2.0f), 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(-4408132);
        // Unit 2 is sp, so the 11 sp caption follows the user's font scale.
        textView.setTextSize(2, 11.0f);
        relativeLayout.addView(textView);
        relativeLayout.setTag(sparseArray);
        return relativeLayout;
    }
}
