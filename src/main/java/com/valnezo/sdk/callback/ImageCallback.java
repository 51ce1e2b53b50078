package com.valnezo.sdk.callback;

import com.valnezo.sdk.model.DTImage;

/**
 * Receives the GIF the user picked, to be sent by the host.
 */
public interface ImageCallback {

    void onImage(DTImage image);
}
