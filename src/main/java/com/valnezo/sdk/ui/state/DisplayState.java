package com.valnezo.sdk.ui.state;

import com.valnezo.sdk.visible.state.StatefulMedia;

/**
 * A view or listener that takes part in showing a GIF. ItemType names the load states of a GIF view
 * as the search popups read them: loaded (LOCAL) can be picked, failed (REMOTE) is loaded again.
 */
public interface DisplayState {

    final class ItemType {
        public static final StatefulMedia.LoadState EMPTY = StatefulMedia.LoadState.LOADING;
        public static final StatefulMedia.LoadState LOADED = StatefulMedia.LoadState.READY;
        public static final StatefulMedia.LoadState LOCAL = StatefulMedia.LoadState.READY;
        public static final StatefulMedia.LoadState FAILED = StatefulMedia.LoadState.FAILED;
        public static final StatefulMedia.LoadState REMOTE = StatefulMedia.LoadState.FAILED;

        private ItemType() {
        }
    }
}
