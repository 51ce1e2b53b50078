/*
 * Builds an emoji panel from two full-size RelativeLayout layers inside a tinted FrameLayout. The
 * first layer holds a ViewPager, and the second holds a PageIndicator, kept as emojiGrid, pinned
 * to the bottom centre. The pager's 36dp bottom margin leaves a strip for the indicator. Because
 * the second layer is added after the first, the indicator draws over the pager's area. Both views
 * are public fields for callers to fill.
 */
package com.valnezo.store.collection.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.store.collection.view2.PageIndicator;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;

public class EmojiPanelView extends FrameLayout {

    public final ViewPager pager;
    public final PageIndicator emojiGrid;

    public EmojiPanelView(Context context) {
        super(context);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(ResourceUtils.getColor("bqmm_keyboard_background_color", 0x22BCBCBC));
        {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.weight = 1.0f;
                relativeLayout.setLayoutParams(params);
            }
            frameLayout.addView(relativeLayout);

            pager = new ViewPager(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = DisplayUtils.dipToPx(context, 36);
            pager.setLayoutParams(params);
            relativeLayout.addView(pager);
        }

        {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            emojiGrid = new PageIndicator(context);
            relativeLayout.addView(emojiGrid);

            // The cast relies on addView having given the indicator RelativeLayout params. The
            // rules added afterwards hold it 12dp above the bottom edge, centred, with 64dp kept
            // clear on each side.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emojiGrid.getLayoutParams();
            int margin = DisplayUtils.dipToPx(context, 64);
            params.setMargins(margin, 0, margin, DensityUtil.dip2px(12));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            frameLayout.addView(relativeLayout);
        }

        addView(frameLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
