/*
 * Pairs a key string with a JSON object, and separately builds the view for one keyboard cell: a
 * 50x60dp box with a centred 30dp image. The cell's tag maps a name to the image's id, so callers
 * can find the image without knowing the id.
 */
package com.ixdetec.bqmmsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnezo.sdk.DensityUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KeyboardItem {

    /**
     * Both are stored as given, with no checks; the JSONObject itself can still be changed through
     * this reference.
     */
    public final String key;
    public final JSONObject data;

    public KeyboardItem(String key, JSONObject data) {
        this.key = key;
        this.data = data;
    }

    public static View createView(Context context) {
        Map<String, Integer> viewList = new HashMap<>();
        RelativeLayout rootView = new RelativeLayout(context);
        // AbsListView params let the returned view be used directly as a cell in a list or grid
        // adapter.
        rootView.setLayoutParams(new AbsListView.LayoutParams(Math.round(DensityUtils.dpToPxScaled(50)), Math.round(DensityUtils.dpToPxScaled(60))));
        rootView.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(context);
        imageView.setId(301989889);
        viewList.put("keyboardimageview", Integer.valueOf(301989889));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(DensityUtils.dpToPxScaled(30)), Math.round(DensityUtils.dpToPxScaled(30)));
        imageView.setLayoutParams(layoutParams);
        // The rule is added after setLayoutParams but still applies, because the view holds this
        // same params object and reads it at layout time.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setContentDescription(null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootView.addView(imageView);
        // Callers look up the image with findViewById(map.get("keyboardimageview")), so the map
        // key and the id above must stay in step.
        rootView.setTag(viewList);
        return rootView;
    }
}
