/*
 * Supplies fixed button text colours for the collection manager as Android ARGB colour ints: black
 * for move-to-top, red for delete.
 */
package com.valnezo.store.visible.config;

import android.graphics.Color;

public class DTStoreDefaultCollectionManagerConfigProvider implements DTStoreCollectionManagerConfigProvider {
    @Override
    public int moveToTopButtonTextColor() {
        return Color.BLACK;
    }

    @Override
    public int deleteButtonTextColor() {
        return Color.RED;
    }
}
