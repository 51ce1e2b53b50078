/*
 * Receives either an error code with a reason or a parsed GIF list.
 */
package com.valnezo.api;

import com.ixdetec.baseframe.model.GifImage;

import java.util.ArrayList;

public interface GifCallback {
    void onError(int errorCode, String reason);
    void onGifs(ArrayList<GifImage> gifs);
}
