/*
 * Builds two emoji-panel view trees in code rather than inflating XML. Each view that is looked up
 * later gets a fixed id, and its name-to-id pair goes into a HashMap that becomes the root's tag.
 * createFragmentView stacks four layers in a FrameLayout: a pager with a bottom row of indicators,
 * a hidden preload overlay with a name label and progress button, a hidden centred GIF view, and a
 * hidden error view. createRecommendView places a square image beside a name label and a download
 * button. Both builders are static and independent, and they create fresh views on every call.
 */
package com.ixdetec.bqmmsdk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.api.SearchCallback;
import com.valnezo.sdk.DensityUtils;
import com.ixdetec.bqmmsdk.loader.view.FailedLoadView;
import com.ixdetec.bqmmsdk.widget.GifImageView;
import com.ixdetec.bqmmsdk.widget.ProgressButton;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类中是emoji各种xml文件的代码化
 */
public class EmojiLayouts {
    /**
     * The constructor sets both fields once, and neither static builder reads them.
     */
    public final String tag;
    public final SearchCallback settings;

    public EmojiLayouts(String tag, SearchCallback settings) {
        this.tag = tag;
        this.settings = settings;
    }

    /**
     * Returns a full-size FrameLayout whose children are drawn in the order they are added, so the
     * later layers (preload overlay, GIF view, error view) cover the pager when made visible. The
     * tag is a Map from names such as "fragmentChildViewPager" to the fixed ids set below, for use
     * with findViewById on the returned root.
     */
    public static View createFragmentView(Context context) {
        // Filled as each view gets its id; every key is written once, so no entry is overwritten.
        Map<String, Integer> viewMap = new HashMap<String, Integer>();

        FrameLayout fl = new FrameLayout(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fl.setLayoutParams(lp);

        {
            FrameLayout fl2 = new FrameLayout(context);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fl2.setLayoutParams(lp2);
            // The pager area's colour is looked up by a named key, with a literal ARGB value
            // passed alongside; 0x22 alpha makes that value a mostly transparent grey.
            fl2.setBackgroundColor(ResourceHelper.getColor2(
                    "bqmm_keyboard_background_color", 0x22BCBCBC));
            {
                // First layer: a full-size RelativeLayout that holds only the ViewPager, stretched
                // to fill it.
                RelativeLayout rl = new RelativeLayout(context);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                llp.weight = 1;
                rl.setLayoutParams(llp);
                {
                    ViewPager v = new ViewPager(context);
                    // The id is a constant, so every tree built by this method uses the same ids;
                    // lookups must start from the intended root when several trees are on screen.
                    v.setId(0x16000001);
                    viewMap.put("fragmentChildViewPager", v.getId());
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    v.setLayoutParams(p);
                    rl.addView(v);
                }
                fl2.addView(rl);
            }
            {
                // Second full-size layer, drawn above the pager, whose only job is to place the
                // indicator group at the bottom centre.
                RelativeLayout rl = new RelativeLayout(context);
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rl.setLayoutParams(llp);
                {
                    RadioGroup v = new RadioGroup(context);
                    v.setId(0x16000002);
                    viewMap.put("fragmentRadioGroup", v.getId());
                    // The indicator row is as wide as its buttons and 15dp tall, sitting 5dp above
                    // the bottom edge; dp results are rounded because layout params take whole
                    // pixels.
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Math.round(DensityUtils.dpToPxScaled(15))
                    );
                    p.setMargins(0, 0, 0, Math.round(DensityUtils.dpToPxScaled(5)));
                    p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    v.setGravity(Gravity.CENTER_HORIZONTAL);
                    v.setOrientation(RadioGroup.HORIZONTAL);
                    v.setLayoutParams(p);
                    rl.addView(v);
                }
                fl2.addView(rl);
            }

            fl.addView(fl2);
        }

        {
            // Preload overlay: it starts GONE, covers the whole frame with a translucent black
            // background, and centres a vertical column holding the package name and the download
            // button.
            LinearLayout ll = new LinearLayout(context);
            ll.setId(0x16000003);
            viewMap.put("fragmentPreloadLinearLayout", ll.getId());
            ll.setBackgroundColor(ResourceHelper.getColor2(
                    "bqmm_preload_covered_layout_background_color", 0x88000000));
            ll.setGravity(Gravity.CENTER);
            ll.setOrientation(LinearLayout.VERTICAL);
            // Because the overlay is clickable, it consumes touches while visible, so taps do not
            // reach the pager or indicators beneath it.
            ll.setClickable(true);
            ll.setVisibility(View.GONE);
            {
                TextView v = new TextView(context);
                v.setId(0x16000004);
                viewMap.put("fragmentTextViewPreloadName", v.getId());
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(p);
                v.setTextColor(ResourceHelper.getColor2(
                        "bqmm_preload_package_name_text_color", 0xFFFFFFFF));
                // The unit is COMPLEX_UNIT_PX, so whatever getDimension returns is applied as raw
                // pixels with no further scaling.
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ResourceHelper.getDimension(
                                "bqmm_preload_package_name_text_size", 18));
                ll.addView(v);
            }
            {
                // Download button, 80x35dp with a 30dp gap above it. Its colours for idle text,
                // downloading text, border, progress and both backgrounds are each set from their
                // own named key.
                ProgressButton v = new ProgressButton(context);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        Math.round(DensityUtils.dpToPxScaled(80)),
                        Math.round(DensityUtils.dpToPxScaled(35)));
                v.setId(0x16000005);
                viewMap.put("fragmentButtonPreloadDownLoad", v.getId());
                p.setMargins(0, Math.round(DensityUtils.dpToPxScaled(30)), 0, 0);
                v.setGravity(Gravity.CENTER);
                v.setTextColor(ResourceHelper
                        .getColor2(
                                "bqmm_preload_button_text_color_download",
                                0xFFFFFFFF));
                v.setDownloadingTextColor(ResourceHelper
                        .getColor2(
                                "bqmm_preload_button_text_color_downloading",
                                0xFFFFFFFF));
                v.setBorderColor(ResourceHelper.getColor2(
                        "bqmm_preload_button_border_color", 0xFFFFFFFF));
                v.setProgressColor(ResourceHelper.getColor2(
                        "bqmm_preload_button_progress_color", 0xFF1AC6DF));
                v.setBackgroundColor(ResourceHelper.getColor2(
                        "bqmm_preload_button_background_color", 0xFFFFFFFF));
                v.setProgressBackgroundColor(ResourceHelper
                        .getColor2(
                                "bqmm_preload_button_progress_background_color",
                                0xFFFFFFFF));
                v.setBorderWidth(2f);
                v.setBackgroundDrawable(DrawableFactory.createStateDrawable());
                v.setLayoutParams(p);
                ll.addView(v);
            }

            fl.addView(ll);
        }

        {
            GifImageView gv = new GifImageView(context);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            // Content-sized GIF view, centred by gravity and hidden; it is added after the
            // overlay, so when shown it draws above it.
            gv.setId(0x14000007);
            viewMap.put("defaultEmojiGifMovieView", gv.getId());
            p.gravity = Gravity.CENTER;
            gv.setLayoutParams(p);
            gv.setVisibility(View.GONE);
            fl.addView(gv);
        }

        {
            // The error view is added last, so when visible it lies on top of every other layer
            // and covers the whole frame.
            FailedLoadView v = new FailedLoadView(context);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            v.setId(0x16000006);
            viewMap.put("defaultFragmentErrorLayout", v.getId());
            v.setLayoutParams(p);
            v.setVisibility(View.GONE);
            fl.addView(v);
        }

        // The tag is the only way the name-to-id map leaves this method; replacing the root's tag
        // later would make the names unreachable.
        fl.setTag(viewMap);

        return fl;
    }

    /**
     * Returns a RelativeLayout with a 120dp square image, vertically centred, and a vertical
     * column 20dp to its right holding a name label and a download button. Its tag maps names to
     * the fixed ids set here, as in createFragmentView.
     */
    public static View createRecommendView(Context context) {
        Map<String, Integer> viewMap = new HashMap<String, Integer>();

        RelativeLayout rl = new RelativeLayout(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(lp);
        rl.setGravity(Gravity.CENTER_HORIZONTAL);
        {
            ImageView v = new ImageView(context);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    Math.round(DensityUtils.dpToPxScaled(120)),
                    Math.round(DensityUtils.dpToPxScaled(120)));
            v.setId(0x17000001);
            viewMap.put("recommendImageView", v.getId());
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            v.setLayoutParams(p);
            rl.addView(v);
        }
        {
            LinearLayout v = new LinearLayout(context);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // viewMap.get unboxes the image's id, so the image must get its id and be registered
            // before this line; otherwise the lookup returns null and unboxing throws.
            p.addRule(RelativeLayout.RIGHT_OF,
                    viewMap.get("recommendImageView"));
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            p.setMargins(Math.round(DensityUtils.dpToPxScaled(20)), 0, 0, 0);
            v.setLayoutParams(p);
            v.setGravity(Gravity.CENTER);
            v.setOrientation(LinearLayout.VERTICAL);
            {
                TextView tv = new TextView(context);
                RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tv.setId(0x17000002);
                viewMap.put("recommendTextViewName", tv.getId());
                tv.setLayoutParams(p2);
                // The name wraps once it is six ems wide and is centred; unit 2 is
                // TypedValue.COMPLEX_UNIT_SP, so 18 follows the user's font scale.
                tv.setMaxEms(6);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(2, 18);
                tv.setTextColor(0xFF000000);
                v.addView(tv);
            }
            {
                ProgressButton v2 = new ProgressButton(context);
                LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                        Math.round(DensityUtils.dpToPxScaled(80)),
                        Math.round(DensityUtils.dpToPxScaled(35)));
                v2.setId(0x17000003);
                viewMap.put("recommendButtonDownLoad", v2.getId());
                // The button is 80x35dp with 10dp above it; unlike the preload button, only its
                // text colours are set before the state drawable becomes its background.
                p2.setMargins(0, Math.round(DensityUtils.dpToPxScaled(10)), 0, 0);
                v2.setTextColor(0xFF1AC6DF);
                v2.setDownloadingTextColor(ResourceHelper
                        .getColor2(
                                "bqmm_download_button_text_color_downloading",
                                0xFFFFFFFF));
                v2.setGravity(Gravity.CENTER);
                v2.setBackgroundDrawable(DrawableFactory.createStateDrawable());
                v2.setLayoutParams(p2);
                v.addView(v2);
            }
            rl.addView(v);
        }

        rl.setTag(viewMap);

        return rl;
    }
}
