package com.ixdetec.bqmmsdk.sdk;

import android.content.Context;

import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;

import java.util.List;

/**
 * Another generation's name for the emoji usage reports of EmojiSdkReporter.
 */
public class StatisticsReporter {

	public static void report(Context context, String packageId, String action, List<Emoticon> emoticons) {
		EmojiSdkReporter.reportEmoticonEvent(context, packageId, action, emoticons);
	}
}
