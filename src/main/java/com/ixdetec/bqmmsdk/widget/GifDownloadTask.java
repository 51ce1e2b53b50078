/*
 * Downloads a GIF over HTTP GET on whatever thread runs it. It hands the bytes to the view's
 * handler as a what-1 message, which GifHandler applies to the view.
 */
package com.ixdetec.bqmmsdk.widget;

import com.ixdetec.baseframe.utils.KJLoger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class GifDownloadTask implements Runnable {

	final GifMovieView view;
	private final String url;

	GifDownloadTask(GifMovieView view, String url) {
		this.view = view;
		this.url = url;
	}

	public final void run() {
		try {
			HttpURLConnection httpURLConnection = null;
			byte[] data;
			URL requestUrl = new URL(url);
			KJLoger.debug(this.url);
			httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
			// Connecting and reading each time out after 10 seconds.
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(10000);
			httpURLConnection.setRequestMethod("GET");
			// A response other than 200 returns without sending any message, so the view keeps its
			// current image.
			if (httpURLConnection.getResponseCode() != 200)
				return;
			InputStream inputStream = httpURLConnection.getInputStream();
			data = GifMovieView.readBytes(inputStream);
			this.view.handler.obtainMessage(1, data).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
}
