/*
 * Creates the failed-load view, a centred white vertical column. It holds a 120x90dp image, a grey
 * 18sp message and an 80x45dp teal retry button. Each child gets a fixed id, and the id is also
 * recorded in a map under a name. That map becomes the root's tag, so callers can find the
 * children by name.
 */
package com.ixdetec.bqmmsdk.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;

import java.util.HashMap;
import java.util.Map;

/**
 * The failed-load view: an image, a message and a retry button, centred. The root's tag maps
 * failedimage, failedtext and failedbutton to their ids.
 */
public final class FailedLayoutFactory {

	public static View createFailedLayout(Context context) {
		// Ids are added to this map as each child is built, and the map is attached to the root
		// only at the end.
		Map<String, Integer> ids = new HashMap<String, Integer>();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		ImageView image = new ImageView(context);
		image.setId(72001);
		ids.put("failedimage", 72001);
		// The image drawable is loaded by asset name through BqmmDrawables.
		image.setImageDrawable(BqmmDrawables.getDrawable("bqmm_failload.png", context));
		root.addView(image, new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 120),
				DensityUtils.dip2px(context, 90)));

		TextView text = new TextView(context);
		text.setId(72002);
		ids.put("failedtext", 72002);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(0xffbcbcbc);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		text.setText("网络不给力，请重试");
		LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 5dp margin above and below the message separates it from the image and the button.
		textLP.setMargins(0, DensityUtils.dip2px(context, 5), 0, DensityUtils.dip2px(context, 5));
		root.addView(text, textLP);

		Button button = new Button(context);
		button.setId(72003);
		ids.put("failedbutton", 72003);
		button.setText("重新加载");
		button.setTextColor(0xff36cab6);
		button.setBackgroundDrawable(BqmmDrawables.getButtonBackground());
		root.addView(button, new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 80),
				DensityUtils.dip2px(context, 45)));

		// The tag is set after all three children, so the map holds all three names.
		root.setTag(ids);
		return root;
	}
}
