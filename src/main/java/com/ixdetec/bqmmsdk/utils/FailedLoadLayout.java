/*
 * Builds a load-failure view entirely in code: a vertical, centred LinearLayout with an image, a
 * message and a reload button, added as this layout's only child. Each colour, text size and
 * string is first looked up by name through ResourceLookup. When that yields 0, a hard-coded
 * default is used, so a host app can restyle the view by defining resources with those names. Both
 * constructors run init. init records each child's fixed id in a map stored as the inner layout's
 * tag, then looks the children up again to fill the view fields.
 */
package com.ixdetec.bqmmsdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.ResourceLookup;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawableLoader;

import java.util.HashMap;
import java.util.Map;

public class FailedLoadLayout extends LinearLayout {

    /**
     * Public fields, assigned at the end of init, through which callers reach the message text and
     * the reload button.
     */
    public TextView failedText;
    public Button reloadButton;

    private ImageView failedImage;
    private View atLayout;

    public FailedLoadLayout(Context context) {
        super(context);

        init();
    }

    public FailedLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        Context ctx = getContext();

        Map<String, Integer> ids = new HashMap<String, Integer>();

        LinearLayout layout = new LinearLayout(ctx);
        // Ids are fixed literals, so every FailedLoadLayout carries children with the same ids.
        // The lookups at the end search only this inner layout, so they still find its own
        // children.
        layout.setId(71000);
        ids.put("layout", 71000);
        layout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);

        // This local shadows the failedImage field; the field is only set later, through the id
        // lookup.
        ImageView failedImage = new ImageView(ctx);
        failedImage.setId(71001);
        ids.put("imagefailed", 71001);
        // A 120 by 90 dp image, converted to pixels for the current density.
        failedImage.setLayoutParams(new LayoutParams(DensityUtils.dip2px(ctx, 120), DensityUtils.dip2px(ctx, 90)));


        failedImage.setBackgroundDrawable(BqmmDrawableLoader.load("bqmm_failload.png", ctx));
        layout.addView(failedImage);

        TextView tv = new TextView(ctx);
        tv.setId(71002);
        ids.put("txfailed", 71002);
        LayoutParams txLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txLayoutParams.setMargins(DensityUtils.dip2px(ctx, 5),
                DensityUtils.dip2px(ctx, 5),
                DensityUtils.dip2px(ctx, 5),
                DensityUtils.dip2px(ctx, 5));
        tv.setLayoutParams(txLayoutParams);
        tv.setGravity(Gravity.CENTER);

        // The code treats 0 as no such resource and falls back to a built-in default colour.
        int colorId = ResourceLookup.findId(ctx, "color", "bqmm_shop_network_error_text_color");
        if (colorId == 0) {
            tv.setTextColor(0xffbcbcbc);
        } else {
            tv.setTextColor(ctx.getResources().getColor(colorId));
        }

        int dimenId = ResourceLookup.findId(ctx, "dimen", "bqmm_shop_network_error_text_size");
        if (dimenId == 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            // getDimensionPixelSize returns pixels, while single-argument setTextSize expects sp,
            // so the value is converted back with px2sp first.
            tv.setTextSize(DensityUtils.px2sp(ctx, ctx.getResources().getDimensionPixelSize(dimenId)));
        }

        int textId = ResourceLookup.findId(ctx, "string", "bqmm_shop_network_error_text");
        if (textId == 0) {
            tv.setText(UiStrings.LOAD_FAILED_MESSAGE);
        } else {
            tv.setText(ctx.getResources().getString(textId));
        }

        layout.addView(tv);

        Button button = new Button(ctx);
        button.setId(71003);
        ids.put("btfailed", 71003);
        LayoutParams buttonLayoutParams = new LayoutParams(
                DensityUtils.dip2px(ctx, 80),
                DensityUtils.dip2px(ctx, 45));

        buttonLayoutParams.setMargins(DensityUtils.dip2px(ctx, 5),
                DensityUtils.dip2px(ctx, 10),
                DensityUtils.dip2px(ctx, 5),
                DensityUtils.dip2px(ctx, 5));
        button.setLayoutParams(buttonLayoutParams);
        button.setGravity(Gravity.CENTER);

        colorId = ResourceLookup.findId(ctx, "color", "bqmm_reload_button_text_color");
        if (colorId == 0) {
            button.setTextColor(0xff36cab6);
        } else {
            button.setTextColor(ctx.getResources().getColor(colorId));
        }

        colorId = ResourceLookup.findId(ctx, "color", "bqmm_reload_button_background_color");
        if (colorId == 0) {
            // This plain colour is replaced when the state-list background is set further down.
            button.setBackgroundColor(Color.WHITE);
        } else {
            button.setBackgroundColor(ctx.getResources().getColor(colorId));
        }

        // colorId still holds the background-colour lookup here. The disabled and default shapes
        // therefore use that resource colour, or transparent when it was not found, not the white
        // set above.
        GradientDrawable darkGdrawable = new GradientDrawable();
        darkGdrawable.setColor(colorId == 0 ? Color.TRANSPARENT : ctx.getResources().getColor(colorId));
        // GradientDrawable radii are in pixels, so this is 5 px whatever the density.
        darkGdrawable.setCornerRadius(5);

        GradientDrawable whiteGdrawable = new GradientDrawable();
        // The focused and pressed fill is translucent and has no border or rounded corners.
        whiteGdrawable.setColor(0x6633B5E5);

        GradientDrawable deepWhiteGdrawable = new GradientDrawable();
        deepWhiteGdrawable.setColor(colorId == 0 ? Color.TRANSPARENT : ctx.getResources().getColor(colorId));
        deepWhiteGdrawable.setCornerRadius(5);


        colorId = ResourceLookup.findId(ctx, "color", "bqmm_reload_button_border_color");
        if (colorId == 0) {
            // Stroke width is 1 px; both bordered shapes share the same border colour.
            darkGdrawable.setStroke(1, 0xffbcbcbc);
            deepWhiteGdrawable.setStroke(1, 0xffbcbcbc);
        } else {
            darkGdrawable.setStroke(1, ctx.getResources().getColor(colorId));
            deepWhiteGdrawable.setStroke(1, ctx.getResources().getColor(colorId));
        }

        StateListDrawable drawableState = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match, so order matters.
        // Disabled comes first, then focused, then pressed, and the plain enabled shape only
        // applies when the button is neither focused nor pressed. A pressed, enabled button
        // therefore shows the translucent fill.
        drawableState.addState(new int[]{-android.R.attr.state_enabled}, darkGdrawable);
        drawableState.addState(new int[]{android.R.attr.state_focused}, whiteGdrawable);
        drawableState.addState(new int[]{android.R.attr.state_pressed}, whiteGdrawable);
        drawableState.addState(new int[]{android.R.attr.state_enabled}, deepWhiteGdrawable);

        button.setBackgroundDrawable(drawableState);


        textId = ResourceLookup.findId(ctx, "string", "bqmm_reload_button_text");
        if (textId == 0) {
            button.setText(UiStrings.RELOAD_BUTTON_TEXT);
        } else {
            button.setText(ctx.getResources().getString(textId));
        }

        dimenId = ResourceLookup.findId(ctx, "dimen", "bqmm_reload_button_text_size");
        if (dimenId == 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            button.setTextSize(DensityUtils.px2sp(ctx, ctx.getResources().getDimensionPixelSize(dimenId)));
        }

        layout.addView(button);

        // The name-to-id map travels as the tag so that the lookups below can find each child by
        // name.
        layout.setTag(ids);
        atLayout = layout;
        // Reads back the map set just above; its keys match the put calls in this method.
        Map<String, Integer> tag = (Map<String, Integer>) atLayout.getTag();
        this.failedImage = (ImageView) atLayout.findViewById(tag.get("imagefailed"));
        this.failedText = (TextView) atLayout.findViewById(tag.get("txfailed"));
        this.reloadButton = (Button) atLayout.findViewById(tag.get("btfailed"));

        // The inner layout fills this view; the outer LinearLayout adds no other children.
        this.addView(atLayout);
    }
}
