/*
 * One horizontal row: the message takes the width left over, and the action text sits after it at
 * its natural width. All three colours come from ResourceHelper by key. The setters only replace
 * the text.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The promotion tip under a received sticker: a line of text and, after it, the text of its
 * action.
 */
public class MessageTipView extends LinearLayout {

	private final TextView messageText;
	private final TextView buttonText;

	public MessageTipView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 6dp on the sides and half of it above and below; at density 2 this is 12px and 6px.
		int padding = Math.round(6 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding / 2, padding, padding / 2);
		setBackgroundColor(ResourceHelper.getDefaultColor("bqmm_message_tip_background_color"));
		messageText = new TextView(context);
		messageText.setTextSize(12);
		messageText.setSingleLine(true);
		messageText.setTextColor(ResourceHelper.getDefaultColor("bqmm_message_tip_text_color_1"));
		// Zero width with weight 1 gives the message only the width the action text does not use,
		// so a long tip cannot push the action out of the row.
		addView(messageText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		buttonText = new TextView(context);
		buttonText.setTextSize(12);
		buttonText.setSingleLine(true);
		// The left padding puts one padding-width gap between the message and the action text.
		buttonText.setPadding(padding, 0, 0, 0);
		buttonText.setTextColor(ResourceHelper.getDefaultColor("bqmm_message_tip_text_color_2"));
		addView(buttonText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setMessageTip(String tip) {
		messageText.setText(tip);
	}

	public void setButtonTip(String tip) {
		buttonText.setText(tip);
	}
}
