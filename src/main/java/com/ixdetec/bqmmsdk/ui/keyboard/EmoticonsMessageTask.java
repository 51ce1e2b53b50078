/*
 * When run, builds the keyboard's emoticons view and posts it to the keyboard's handler as a
 * message with code 74503.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.os.Message;

final class EmoticonsMessageTask implements Runnable
{

	EmoticonsMessageTask(EmoticonKeyboard k)
	{
		keyboard = k;
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.obj = keyboard.getEmoticonsView();
		message.what = 74503;
		keyboard.handler.sendMessage(message);
	}

	final EmoticonKeyboard keyboard;
}
