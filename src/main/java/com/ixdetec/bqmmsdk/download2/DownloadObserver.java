/*
 * Filters Observable notifications down to DownloadTask payloads, so subclasses implement only
 * notifyUpdate and other payload types are ignored.
 */
package com.ixdetec.bqmmsdk.download2;

import java.util.Observable;
import java.util.Observer;

public abstract class DownloadObserver implements Observer {

	@Override
	public void update(Observable observable, Object data) {
        if (data instanceof DownloadTask)
        {
        	notifyUpdate((DownloadTask) data);
        }
	}
	
	public abstract void notifyUpdate(DownloadTask task);
}
