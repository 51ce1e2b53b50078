/*
 * A BaseCallback that also receives promotion info keyed by string in one map.
 */
package com.valnezo.a.promotion;

import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.sdk.callback.BaseCallback;

import java.util.Map;

public interface ResultMapCallback extends BaseCallback {
    void onResults(Map<String, PromotionInfo> promotionInfos);
}
