/*
 * Receives either a parsed gif array or an error code and message.
 */
package com.valnezo.a.promotion;

import com.valnezo.sdk2.promotion.model.api.GifInfo;

public interface GifListCallback2 {
  void onLoaded(GifInfo[] gifInfos);

  void onError(int code, String info);
}
