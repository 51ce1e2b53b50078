/*
 * Handles the reply to a promotion lookup made by ImageInfoCache: parses one Promotion for the
 * code, delivers it if still valid, and stores a .meta file for later cache hits. Live promotions
 * are kept for at most 24 hours, a missing one is stored as a type 0 placeholder, and an expired
 * one is replaced by PromotionJson.createDefaultPromotion().
 */
package com.valnezo.api;

import com.valnezo.api.parse.item.SingleItemParser;
import com.valnezo.api.request.RequestTask;
import com.valnezo.executor.TaskCallback;
import com.valnezo.promotion.PromotionJson;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.cache.ApiResponse;
import com.ixdetec.baseframe.bean.Promotion;

import java.io.File;

final class MetaFileCallback extends RequestTask.Callback {
    private SearchCallback callback;
    private String code;
    private File metaFile;

    MetaFileCallback(String code, SearchCallback callback, TaskCallback.ExecType execType, File metaFile) {
        super(execType);

        this.code = code;
        this.callback = callback;
        this.metaFile = metaFile;
    }

    protected final void onSuccess(Object result) {
        ApiResponse response = new ApiResponse<>((String) result, new SingleItemParser(this.code));
        Promotion promotion = (Promotion) response.getData();
        long current = System.currentTimeMillis();

        if (promotion != null) {
            long expire = promotion.getExpireTime();

            if (current <= expire) {
                // 86400000 ms is 24 hours; for example, an expiry three days away is cut to now
                // plus 24 hours before delivery and storage.
                if (expire - current > 86400000L) {
                    promotion.setExpireTime(current + 86400000L);
                }

                this.callback.onResult(promotion);
            } else {
                // An expired promotion is not delivered; nulling it makes the default promotion be
                // stored in its place.
                promotion = null;
            }
        } else {
            // With no promotion from the server, a type 0 entry valid for 24 hours is stored
            // without calling back, which ImageInfoCache reads as a cached miss.
            promotion = new Promotion();
            promotion.setType(0);
            promotion.setExpireTime(current + 86400000L);
        }

        if (promotion == null) {
            promotion = PromotionJson.createDefaultPromotion();
        }

        // The file is written only if absent; ImageInfoCache deletes the folder before each
        // request, so normally this is the first write.
        if (!this.metaFile.exists()) {
            try {
                DensityUtils.writeStringToFile(PromotionJson.toJson(promotion).toString(), this.metaFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Failures deliver nothing and write no file, so the next fetch for the code finds no .meta
     * and asks the server again.
     */
    protected final void onFailure(int errorCode, String errorInfo) {
    }
}
