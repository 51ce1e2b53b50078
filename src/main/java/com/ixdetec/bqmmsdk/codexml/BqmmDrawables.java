/*
 * Supplies the drawables of the code-built screens: asset images, reached through several alias
 * methods that all call DrawableFactory, and button backgrounds built as state lists of rounded,
 * stroked shapes that differ only in their colours.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.ixdetec.bqmmsdk.ui.DrawableFactory;

/**
 * The drawables of the code-built screens: assets by file name, and the button backgrounds.
 */
public final class BqmmDrawables {

	public static Drawable getDrawable(String assetName, Context context) {
		return DrawableFactory.loadAssetDrawable(assetName, context);
	}

	public static Drawable loadDrawable(String assetName, Context context) {
		return getDrawable(assetName, context);
	}

	public static Drawable fromAsset(String assetName, Context context) {
		return getDrawable(assetName, context);
	}

	/**
	 * A rounded frame, shaded while pressed and grey while disabled.
	 */
	public static Drawable createButtonBackground() {
		return createFrame(0xFFBCBCBC, Color.TRANSPARENT, 0x3333B5E5, 0xFFE6E6E6);
	}

	public static Drawable getButtonBackground() {
		return createButtonBackground();
	}

	/**
	 * Built like the plain button, but its border and pressed fill share one hue, the pressed fill
	 * at alpha 0x33.
	 */
	public static Drawable createDownloadButtonBackground() {
		return createFrame(0xFF36CAB6, Color.TRANSPARENT, 0x3336CAB6, 0xFFE6E6E6);
	}

	private static Drawable createFrame(int borderColor, int normalColor, int pressedColor, int disabledColor) {
		StateListDrawable selector = new StateListDrawable();
		// StateListDrawable uses the first state that matches, so disabled is tested before
		// pressed and the empty set comes last as the catch-all; moving the empty set up would
		// hide the other two. A disabled button keeps the grey border whatever borderColor is
		// passed.
		selector.addState(new int[] { -android.R.attr.state_enabled }, shape(disabledColor, 0xFFBCBCBC));
		selector.addState(new int[] { android.R.attr.state_pressed }, shape(pressedColor, borderColor));
		selector.addState(new int[] {}, shape(normalColor, borderColor));
		return selector;
	}

	private static GradientDrawable shape(int fillColor, int borderColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		// Corner radius and the 2 px stroke are raw pixels, so they look thinner on dense screens.
		drawable.setCornerRadius(8f);
		drawable.setStroke(2, borderColor);
		return drawable;
	}
}
