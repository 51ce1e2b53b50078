/*
 * Walks the stored emoji packages one at a time on a background HandlerThread and downloads the
 * emojis in each package that lack an image or thumbnail path. Message 0 reloads the package guid
 * list and starts a pass. Message 1 handles the package at arg1 for the pass numbered arg2.
 * currentIndex is a pass counter: -1 means never started and -2 means finished or empty. A
 * package's next message is only posted from the download callback, so packages download in
 * sequence, never in parallel.
 */
package com.ixdetec.bqmmsdk.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.valnezo.store.remote.api.CallbackApi;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.EmojiListener;

import java.util.ArrayList;
import java.util.List;

public final class EmojiManager
{
	private static EmojiManager instance;
	
	public static synchronized EmojiManager getInstance()
	{
		if(instance == null)
		{
			instance = new EmojiManager();
		}
		return instance;
	}
	
	private List<String> guids;
	private Handler handler;
	/**
	 * Pass counter: -1 before the first pass, -2 after a pass ends or finds no packages, otherwise
	 * the number of the live pass.
	 */
	private int currentIndex;
	EmojiManager()
	{
		guids = new ArrayList<String>();
		currentIndex = -1;
		HandlerThread handlerThread = new HandlerThread("EmojiManager",5);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(),new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 0:
						EmojiDao dao = EmojiDao.getInstance();
						List<EmojiPackage> emPkgList = dao.getEmojiPackages();
						List<String> newGuids = new ArrayList<String>();
						
						for(int i=0;i<emPkgList.size();i++)
						{
							EmojiPackage emPkg = emPkgList.get(i);
							newGuids.add(emPkg.getGuid());
						}
						if(newGuids.size() > 0)
						{
							// Moving from -1 or -2 gives 0 (for -2, incrementing gives -1, which
							// is then raised to 0). A running pass number just goes up by one.
							currentIndex++;
							if (currentIndex < 0)
							{
								currentIndex = 0;
							}
							guids = newGuids;
						
							Message newMsg = Message.obtain();
							newMsg.what = 1;
							newMsg.arg1 = 0;
							newMsg.arg2 = currentIndex;
							handler.sendMessage(newMsg);
						}
						else
						{
							// With no packages the manager is marked finished, so a later
							// advance() requests a fresh reload.
							currentIndex = -2;
						}
						break;
					case 1:
						int pkgIndex = msg.arg1;
						int currentIndexArg = msg.arg2;
						// The pass number in the message no longer matches, because advance() has
						// moved on. The old pass stops here and a reload starts a new one with a
						// fresh guid list.
						if (currentIndexArg != currentIndex)
						{
							Message stopMessage = Message.obtain();
							stopMessage.what = 0;
							handler.sendMessage(stopMessage);
						}
						else if(pkgIndex < guids.size())
						{
							Message newMsg = null;
							EmojiDao emDao = EmojiDao.getInstance();
							final String guid = guids.get(pkgIndex);
							List<Emoji> emList = emDao.getEmojisByPackage(guid);
							List<Emoji> downloadedList = new ArrayList<Emoji>();
							for(Emoji emoji:emList)
							{
								// An emoji is only skipped when both its image and thumbnail paths
								// are set. If either is empty, it is queued for download.
								if(!TextUtils.isEmpty(emoji.getPathofImage()) && !TextUtils.isEmpty(emoji.getPathofThumb()))
								{
									continue;
								}
								downloadedList.add(emoji);
							}
							// Nothing is missing in this package, so the manager goes straight to
							// the next index without a download.
							if(downloadedList.size() <= 0)
							{
								newMsg = Message.obtain();
								newMsg.what = 1;
								newMsg.arg1 = pkgIndex+1;
								newMsg.arg2 = currentIndexArg;
								handler.sendMessage(newMsg);
								return false;
							}
							final int index = pkgIndex;
							final int expected = currentIndexArg;
							EmojiDownloader.getInstance();
							// Both the error and success callbacks post the next package, so a
							// failed package does not stall the pass. Only success reports the
							// download action for the package guid.
							EmojiDownloader.downloadEmojis(downloadedList, new EmojiListener()
							{
								@Override
								public void onError(Throwable arg0)
								{
									Message newMsg = Message.obtain();
									newMsg.what = 1;
									newMsg.arg1 = index+1;
									newMsg.arg2 = expected;
									handler.sendMessage(newMsg);
								}

								@Override
								public void onEmojisLoaded(List<Emoji> arg0)
								{
									new CallbackApi().reportPackageAction(guid, "download");
									Message newMsg = Message.obtain();
									newMsg.what = 1;
									newMsg.arg1 = index+1;
									newMsg.arg2 = expected;
									handler.sendMessage(newMsg);
								}
							});
						}
						else
						{
							// The index has run past the last package, so the pass is marked
							// finished.
							currentIndex = -2;
							return false;
						}
				}
				return false;
			}
		});
	}
	
	/**
	 * Only starts a pass if none has ever run. A finished manager (-2) is restarted through
	 * advance() instead.
	 */
	public final void start()
	{
		if (currentIndex == -1)
		{
			Message newMsg = Message.obtain();
			newMsg.what = 0;
			handler.sendMessage(newMsg);
		}
	}
	
	/**
	 * During a live pass, raising the counter makes every queued message stale, which triggers a
	 * reload. When idle or finished, a reload is requested directly.
	 */
	public final void advance()
	{
		if (currentIndex != -1 && currentIndex != -2)
		{
			currentIndex ++;
		}
		else
		{
			Message newMsg = Message.obtain();
			newMsg.what = 0;
			handler.sendMessage(newMsg);		
		}
	}
}
