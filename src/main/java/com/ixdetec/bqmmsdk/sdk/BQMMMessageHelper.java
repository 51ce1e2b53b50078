package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.valnezo.sdk.DensityUtils;

import org.json.JSONArray;

import java.util.List;

/**
 * Reads the message data a receiver gets: a JSONArray of [text, "0"] and [code, "1"|"2"] pairs,
 * "1" a small emoji, "2" a sticker.
 */
public class BQMMMessageHelper {

	/**
	 * The message as text, each emoji code written as "[code]".
	 */
	public static String getMsgCodeString(JSONArray data) {
		StringBuilder builder = new StringBuilder();
		if (data == null) {
			return "";
		}
		for (int i = 0; i < data.length(); i++) {
			JSONArray part = data.optJSONArray(i);
			if (part == null || part.length() == 0) {
				continue;
			}
			String kind = part.optString(1);
			if (kind.equals("1") || kind.equals("2")) {
				builder.append("[").append(part.optString(0)).append("]");
			} else {
				builder.append(part.optString(0));
			}
		}
		return builder.toString();
	}

	/**
	 * The text in String and Emoji parts, each "[code]" of a given emoji replaced by it.
	 */
	public static List<Object> parseMixedMsg(String text, List<Emoji> emojis) {
		return DensityUtils.splitEmojiText(text, emojis);
	}

	public static List<String> getMsgEmojiCodes(JSONArray data) {
		return DensityUtils.parseMsgEmojiCodes(data);
	}
}
