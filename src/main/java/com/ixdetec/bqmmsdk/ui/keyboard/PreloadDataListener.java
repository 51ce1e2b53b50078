/*
 * Adds no methods to OnInitPreloadListener; it only gives that interface a type in the keyboard
 * package.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.emojikeyboard.OnInitPreloadListener;

public interface PreloadDataListener extends OnInitPreloadListener {
}
