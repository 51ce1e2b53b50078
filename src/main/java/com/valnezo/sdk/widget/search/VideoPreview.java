package com.valnezo.sdk.widget.search;

/**
 * Preview of a promotion video in a detail page.
 */
public final class VideoPreview {

    /**
     * Playback events of the preview player: the same as VideoPlayerView's.
     */
    public interface Callback extends VideoPlayerView.PlaybackListener {
    }

    private VideoPreview() {
    }
}
