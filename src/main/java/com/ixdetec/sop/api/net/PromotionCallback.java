package com.ixdetec.sop.api.net;

/**
 * Receives the promotion link of a sticker code from the open API ("/emoji/promotion/codes").
 */
public abstract class PromotionCallback implements PromotionApi.PromotionCallback {

    public static void fetchPromotion(String code, PromotionApi.PromotionCallback callback) {
        PromotionApi.instance.fetchPromotion(code, callback);
    }
}
