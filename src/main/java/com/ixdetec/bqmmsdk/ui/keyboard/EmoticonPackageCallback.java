/*
 * Receives the result of fetching one emoticon package's contents for the keyboard. A zero error
 * code stores the returned emoticons on the keyboard and on the package at the stored index, then
 * hands that package to the download manager as a default package; any other code, or a failed
 * call, is only logged.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownloadManager;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.ResultCallback;

final class EmoticonPackageCallback implements ResultCallback<EmoticonPackage>
{

	EmoticonPackageCallback(EmoticonKeyboard k, int i)
	{
		keyboard = k;
		index = i;
	}

	@Override
	public final void onResponse(ApiResponseObject<EmoticonPackage> apiresponseobject)
	{
		if (apiresponseobject.getErrorCode().intValue() == 0)
		{
			keyboard.emoticons = apiresponseobject.getData().getEmoticions();
			((EmoticonPackage)keyboard.packages.get(index)).setEmoticions(keyboard.emoticons);
			// The entry starts as downloading with zero progress before the manager receives it.
			EmojiDownEntry emojidownentry = new EmojiDownEntry();
			emojidownentry.status=EmojiDownEntry.DownLoadStatus.DOWNLOADING;
			emojidownentry.setEmoticonPackage((EmoticonPackage)keyboard.packages.get(index));
			emojidownentry.getEmoticonPackage().setEmoticions(keyboard.emoticons);
			emojidownentry.setProgress(0.0F);
			// The total is one plus two per emoticon, so ten emoticons give 21.
			emojidownentry.setTotal_size(1 + keyboard.emoticons.size() * 2);
			emojidownentry.setIsDefaultPackage("1");
			EmojiDownloadManager.getInstance().startDownload(keyboard.context, emojidownentry);
		} else
		{
			KJLoger.debug((new StringBuilder("errorcode=")).append(apiresponseobject.getErrorCode()).append(" when getPackageEmoticion").toString());
		}
	}

	@Override
	public final void onError(Throwable throwable)
	{
		KJLoger.debug("onError when getPackageEmoticion");
	}

	final EmoticonKeyboard keyboard;
	private final int index;
}
