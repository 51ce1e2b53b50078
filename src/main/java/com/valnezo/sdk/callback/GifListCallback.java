/*
 * Result callback for a GIF list request: a loaded list or a failure.
 */
package com.valnezo.sdk.callback;

import com.ixdetec.baseframe.model.GifImage;

import java.util.ArrayList;

public interface GifListCallback {

    void onGifsLoaded(ArrayList<GifImage> result);

    void onLoadFailed();
}
