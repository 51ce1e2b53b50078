/*
 * Builds a title bar in code: a RelativeLayout of configurable height with a back control on the
 * left, a centred single-line title, and a frame on the right holding a hidden sort label and a
 * hidden add icon. As in the other layout builders, views that are looked up later get fixed ids,
 * and their names go into a map set as the bar's tag. A separate singleton, created by initialize,
 * resolves four drawable ids by name from the app's resources; getInstance returns null until
 * initialize has run.
 */
package com.ixdetec.bqmmsdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.resource.StoreResources;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 自带抬头栏
 */
public class TitleBarLayout {
    /**
     * Null until initialize is called; each later call replaces it with a new instance.
     */
    private static TitleBarLayout instance;
    /**
     * Resolved once in the constructor; Resources.getIdentifier returns 0 for a name it cannot
     * find, so 0 here means that drawable is absent.
     */
    public final int videoProgressRes, backRes, loadingRes, loadFailureRes;

    /**
     * Creates a new bar on each call without using the singleton; the back and add icons come from
     * StoreResources.getInstance(), which must be ready before this runs.
     */
    public static View createTitleBarView(Context context) {
        Map<String, Integer> viewMap = new HashMap<String, Integer>();

        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackgroundColor(ResourceHelper.getColor2("bqmm_titlebar_bg",
                0xFF2E2E2E));
        // Width fills the parent; height comes from the named dimension key, with 55dp rounded to
        // pixels passed alongside.
        rl.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ResourceHelper
                        .getDimension("bqmm_titlebar_height", Math
                                .round(DensityUtils.dpToPxScaled(55)))));
        {
            // The back control is a 40x30dp LinearLayout, left-aligned and vertically centred. The
            // registered id belongs to this container rather than the image, which fills it except
            // for the 10dp left padding.
            LinearLayout ll = new LinearLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    Math.round(DensityUtils.dpToPxScaled(40)),
                    Math.round(DensityUtils.dpToPxScaled(30)));
            ll.setId(0x1E000001);
            viewMap.put("titleViewButtonBack", ll.getId());
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            ll.setPadding(Math.round(DensityUtils.dpToPxScaled(10)), 0, 0, 0);
            ll.setLayoutParams(lp);
            {
                ImageView iv = new ImageView(context);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                iv.setBackgroundResource(StoreResources.getInstance().backRes);
                lp2.gravity = Gravity.CENTER_VERTICAL;
                iv.setLayoutParams(lp2);
                ll.addView(iv);
            }

            rl.addView(ll);
        }

        {
            TextView v = new TextView(context);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            v.setId(0x1E000002);
            viewMap.put("titleViewTextViewText", v.getId());
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            v.setTextColor(ResourceHelper.getColor2("bqmm_titletext_tc",
                    0xFFFFFFFF));
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper
                    .getDimension("bqmm_title_text_size", 19));
            // A marquee only scrolls when the TextView is single-line and focused or selected,
            // which is why it is made focusable, including in touch mode.
            v.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.setGravity(Gravity.CENTER);
            v.setSingleLine();
            v.setLayoutParams(p);
            rl.addView(v);
        }

        {
            // Right-hand frame, content-sized, aligned right with a 15dp end margin. Both children
            // start GONE, so it takes no width until one of them is shown.
            FrameLayout fl = new FrameLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.setMargins(0, 0, Math.round(DensityUtils.dpToPxScaled(15)), 0);
            fl.setLayoutParams(lp);
            {
                TextView v = new TextView(context);
                RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                v.setId(0x1E000004);
                viewMap.put("titleViewTextViewSort", v.getId());
                p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                p2.addRule(RelativeLayout.CENTER_VERTICAL);
                p2.setMargins(0, 0, Math.round(DensityUtils.dpToPxScaled(15)), 0);
                // The unit is COMPLEX_UNIT_PX, so the named dimension is applied as raw pixels.
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ResourceHelper.getDimension(
                                "bqmm_sort_button_text_size", 20));
                v.setTextColor(ResourceHelper.getColor2(
                        "bqmm_sort_button_color", 0xFFFFFFFF));
                v.setVisibility(View.GONE);
                v.setLayoutParams(p2);
                fl.addView(v);
            }
            {
                ImageView v = new ImageView(context);
                RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                        Math.round(DensityUtils.dpToPxScaled(30)),
                        Math.round(DensityUtils.dpToPxScaled(30)));
                v.setId(0x1E000003);
                viewMap.put("titleViewImageViewAdd", v.getId());
                p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                p2.addRule(RelativeLayout.CENTER_VERTICAL);
                p2.setMargins(0, 0, Math.round(DensityUtils.dpToPxScaled(15)), 0);
                // The 30dp add icon gets its drawable from StoreResources, not from the ids this
                // class resolves.
                v.setBackgroundResource(StoreResources.getInstance().addRes);
                v.setVisibility(View.GONE);
                v.setLayoutParams(p2);
                fl.addView(v);
            }
            rl.addView(fl);
        }

        rl.setTag(viewMap);

        return rl;
    }

    /**
     * Private, so instances come only from initialize; it looks up each drawable by name in the
     * package of the given context.
     */
    private TitleBarLayout(Context context) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        videoProgressRes = res.getIdentifier("dt_video_progress", "drawable",
                packageName);
        backRes = res.getIdentifier("dt_back", "drawable", packageName);
        loadingRes = res.getIdentifier("dt_loading", "drawable", packageName);
        loadFailureRes = res.getIdentifier("dt_load_failure", "drawable", packageName);
    }

    /**
     * Must be called before getInstance returns anything; calling it again builds a new instance
     * with ids resolved from the new context.
     */
    public static void initialize(Context context) {
        instance = new TitleBarLayout(context);
    }

    public static TitleBarLayout getInstance() {
        return instance;
    }
}
