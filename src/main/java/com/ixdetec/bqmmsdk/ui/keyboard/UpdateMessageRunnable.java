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
		final Message message;
		(message = new Message()).obj = EmojiKeyboard.access$900(keyboard);
		// The handler must test for this same what value. obj carries the result of access$900.
		message.what = 74503;
		keyboard.handler.sendMessage(message);
	}
}
