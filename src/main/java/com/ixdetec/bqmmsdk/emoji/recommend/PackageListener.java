package com.ixdetec.bqmmsdk.emoji.recommend;

import com.ixdetec.bqmmsdk.emojikeyboard.OnInitPreloadListener;

/**
 * Told the emojis of a preloaded package, as in the other keyboard.
 */
public interface PackageListener extends OnInitPreloadListener {
}
