/*
 * Wraps the failure view built by FailedLayoutFactory and exposes its image, text and button as
 * public fields, found through the name-to-id map in the built root's tag. EmojiPackageDetail
 * hooks this button to retry loading.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.layout.FailedLayoutFactory;

import java.util.Map;

public class FailedLayout extends LinearLayout {
	
	private View root;
	public ImageView image;
	public TextView text;
	public Button button;

	public FailedLayout(Context context) {
		super(context);
		initLayout();
	}
	
	private void initLayout() {
		root = FailedLayoutFactory.createFailedLayout(getContext());
		Map resId = (Map) root.getTag();
		image = (ImageView) root.findViewById((Integer)resId.get("failedimage"));
		text = (TextView) root.findViewById((Integer)resId.get("failedtext"));
		button = (Button) root.findViewById((Integer)resId.get("failedbutton"));
		// The fields are bound before the root is added, so they can be used as soon as the
		// constructor returns.
		addView(root);
	}
}
