package com.ixdetec.bqmmsdk.gif;

import android.content.Context;

import com.ixdetec.bqmmsdk.download.GifDecoder2;

import java.io.InputStream;

/**
 * Splits a downloaded GIF into frames and stores its frame set, through the engine's decoder.
 */
public class GifLoader {

	private final Context context;

	public GifLoader(Context context) {
		this.context = context;
	}

	public void loadGif(InputStream inputStream, String guid, String packageId) {
		new GifDecoder2(context).decode(inputStream, guid, packageId);
	}
}
