/*
 * Receives a CachedAdvert on success, or a failure status and message.
 */
package com.valnezo.a.promotion;

import com.valnezo.app.json.model.CachedAdvert;

public interface ResultCallback {
    void success(CachedAdvert cachedAdvert);
    void fail(int status, String message);
}
