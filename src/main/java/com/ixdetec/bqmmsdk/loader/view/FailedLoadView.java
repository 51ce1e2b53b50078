/*
 * Builds, in code, a centered vertical layout with a failure image, a network-error message and a
 * reload button, and adds it as the only child of this LinearLayout. Text, colors and sizes come
 * from ResourceHelper, each with a fallback value. Each child's id is put in a map under a label,
 * the map becomes the inner layout's tag, and the constructor then reads the ids back from that
 * tag to find the children. The three public fields give code holding this view access to the
 * image, the message and the button.
 */
package com.ixdetec.bqmmsdk.loader.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.bqmmsdk.resourceutil.TextResources;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public final class FailedLoadView extends LinearLayout {
    private View rootView;
    public ImageView failedImage;
    public TextView failedText;
    public Button reloadButton;

    public FailedLoadView(Context context) {
        super(context);
        // Maps a label to a view id; it becomes the inner layout's tag so the ids can be looked up
        // by name below.
        Map<String, Object> labels = new HashMap();
        Context c = this.getContext();
        LinearLayout failedloadlayoutview = new LinearLayout(c);
        // Each child gets its own fixed id; the findViewById lookups below depend on these ids
        // being distinct within this layout.
        int failedloadlayout = 268435457;
        failedloadlayoutview.setId(failedloadlayout);
        labels.put("failedloadlayout", failedloadlayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        failedloadlayoutview.setLayoutParams(params);
        failedloadlayoutview.setGravity(Gravity.CENTER);
        failedloadlayoutview.setOrientation(VERTICAL);
        ImageView failedimageview = new ImageView(c);
        int failedimage = 268435458;
        failedimageview.setId(failedimage);
        labels.put("failedimage", failedimage);
        // The image is 120 by 90 dp, converted through DensityUtils and rounded to whole pixels.
        params = new LinearLayout.LayoutParams(Math.round(DensityUtils.dpToPxScaled(120.0F)), Math.round(DensityUtils.dpToPxScaled(90.0F)));
        failedimageview.setLayoutParams(params);
        failedimageview.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_failload.png", c));
        failedloadlayoutview.addView(failedimageview);
        TextView failedtextview = new TextView(c);
        int failedtext = 268435459;
        failedtextview.setId(failedtext);
        labels.put("failedtext", failedtext);
        params = new LinearLayout.LayoutParams(-2, -2);
        // The same 5 dp margin on all four sides keeps the message apart from the image and the
        // button.
        params.setMargins(Math.round(DensityUtils.dpToPxScaled(5.0F)), Math.round(DensityUtils.dpToPxScaled(5.0F)), Math.round(DensityUtils.dpToPxScaled(5.0F)), Math.round(DensityUtils.dpToPxScaled(5.0F)));
        failedtextview.setLayoutParams(params);
        failedtextview.setGravity(Gravity.CENTER);
        failedtextview.setTextColor(ResourceHelper.getColor("bqmm_shop_network_error_text_color", -4408132));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the resource dimension is applied as raw pixels
        // with no further scaling.
        failedtextview.setTextSize(0, (float)ResourceHelper.getDimension("bqmm_shop_network_error_text_size", 18));
        failedtextview.setText(ResourceHelper.getString("bqmm_shop_network_error_text", TextResources.StringIds.networkError, new Object[0]));
        failedloadlayoutview.addView(failedtextview);
        Button failedbutton = new Button(c);
        int failedbuttonid = 268435460;
        failedbutton.setId(failedbuttonid);
        labels.put("failedbutton", failedbuttonid);
        params = new LinearLayout.LayoutParams(Math.round(DensityUtils.dpToPxScaled(80.0F)), Math.round(DensityUtils.dpToPxScaled(45.0F)));
        params.setMargins(Math.round(DensityUtils.dpToPxScaled(5.0F)), Math.round(DensityUtils.dpToPxScaled(10.0F)), Math.round(DensityUtils.dpToPxScaled(5.0F)), Math.round(DensityUtils.dpToPxScaled(5.0F)));
        failedbutton.setLayoutParams(params);
        failedbutton.setGravity(Gravity.CENTER);
        failedbutton.setTextColor(ResourceHelper.getColor("bqmm_reload_button_text_color", -15022369));
        failedbutton.setBackgroundColor(ResourceHelper.getColor("bqmm_reload_button_background_color", -1));
        // This call replaces the background set on the line above, so the color reaches the button
        // only through the bordered state drawable.
        failedbutton.setBackgroundDrawable(DrawableFactory.createBorderedStateDrawable(ResourceHelper.getColor("bqmm_reload_button_background_color", -1)));
        failedbutton.setText(ResourceHelper.getString("bqmm_reload_button_text", TextResources.StringIds.reload, new Object[0]));
        failedbutton.setTextSize(0, (float)ResourceHelper.getDimension("bqmm_reload_button_text_size", 14));
        failedloadlayoutview.addView(failedbutton);
        failedloadlayoutview.setTag(labels);
        this.rootView = failedloadlayoutview;
        // Every value put into the tag map is an Integer, so the cast to Map<String, Integer>
        // holds for these lookups.
        Map<String, Integer> tags = (Map)this.rootView.getTag();
        int textId = (Integer)tags.get("failedimage");
        this.failedImage = (ImageView)this.rootView.findViewById(textId);
        textId = (Integer)tags.get("failedtext");
        this.failedText = (TextView)this.rootView.findViewById(textId);
        textId = (Integer)tags.get("failedbutton");
        this.reloadButton = (Button)this.rootView.findViewById(textId);
        // The fields are resolved before the layout is attached; findViewById searches the inner
        // layout's own subtree.
        this.addView(this.rootView);
    }
}
