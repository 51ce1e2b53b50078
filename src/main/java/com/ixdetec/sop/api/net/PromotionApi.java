/*
 * Looks up the promotion for one code: fetchPromotion posts {"codes":[code]} as a JSON body
 * through the inherited post method and turns the reply into a PromotionLink. Each outcome ends in
 * a single call to either onResult or onFailure on the caller's callback.
 */
package com.ixdetec.sop.api.net;

import com.ixdetec.bqmmsdk.bean.PromotionLink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionApi extends ApiClient {

    public interface PromotionCallback {
        void onResult(PromotionLink promotionLink);

        void onFailure();
    }

    public static final PromotionApi instance = new PromotionApi();

    public final void fetchPromotion(final String code, final PromotionCallback callback) {
        JSONArray ja = new JSONArray();
        ja.put(code);
        JSONObject obj = new JSONObject();
        try {
            obj.put("codes", ja);
            post("/emoji/promotion/codes", null, obj.toString().getBytes(), new HttpExecutor.Callback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject resultObj = new JSONObject(response);
                        // A missing or null data_list and an empty array both count as failure, as
                        // does any JSON parse error below.
                        if (resultObj.isNull("data_list")) {
                            callback.onFailure();
                            return;
                        }
                        JSONArray jsonArray = resultObj.getJSONArray("data_list");
                        if (jsonArray.length() <= 0) {
                            callback.onFailure();
                            return;
                        }
                        // Only the first entry is used even if the reply lists several; the
                        // requested code is passed along with it.
                        PromotionLink pl = PromotionLink.fromJSON(jsonArray.getJSONObject(0), code, 2);
                        callback.onResult(pl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        } catch (JSONException e) {
            // Building the request body failed, so post is never reached and no request is sent.
            e.printStackTrace();
            callback.onFailure();
        }
    }
}
