/*
 * Hides the CollectionView loading overlay when a batch removal ends, on success and failure
 * alike; the error code and reason are ignored.
 */
package com.valnezo.store.collection.view;

import com.valnezo.sdk.visible.DTOutcomeListener;

class DeleteOutcomeListener implements DTOutcomeListener {

    final CollectionView view;

    DeleteOutcomeListener(CollectionView view) {
        this.view = view;
    }

    @Override
    public void onSuccess() {
        view.hideOverlay();
    }

    @Override
    public void onFailure(int errorCode, String reason) {
        view.hideOverlay();
    }
}
