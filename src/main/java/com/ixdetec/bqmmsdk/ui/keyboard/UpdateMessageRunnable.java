package com.ixdetec.bqmmsdk.ui.keyboard;

import android.os.Message;

final class UpdateMessageRunnable implements Runnable
{
	final EmojiKeyboard keyboard;

	UpdateMessageRunnable(final EmojiKeyboard keyboard)
	{
		this.keyboard = keyboard;
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.obj = keyboard.buildPages();
		// The handler must test for this same what value. obj carries the result of buildPages.
		message.what = 74503;
		keyboard.handler.sendMessage(message);
	}
}
