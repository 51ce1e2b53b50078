package com.valnezo.sdk.visible.state;

/**
 * A view that loads a GIF and reports how far it got.
 */
public interface StatefulMedia {

    enum LoadState {
        LOADING,
        READY,
        FAILED
    }

    LoadState getState();
}
