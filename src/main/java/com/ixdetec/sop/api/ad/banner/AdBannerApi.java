/*
 * Fetches one ad banner by its guid with an HTTP GET and hands the caller a typed result.
 * loadBanner wraps the caller's ApiCallback in a ResultCallback. When the transport succeeds,
 * parseResponse copies the code and message and turns the body's "data" object into an
 * AdBannerInfo through parseBanner and parsePackages. isValidBanner then decides whether the
 * caller gets onSuccess or onError. JSON errors and transport failures are also routed to onError.
 */
package com.ixdetec.sop.api.ad.banner;

import com.ixdetec.sop.api.client.ApiCallback;
import com.ixdetec.sop.api.client.ApiClient;
import com.ixdetec.sop.api.client.ResultCallback;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.ApiResult;
import com.ixdetec.sop.api.models.open.modelinfos.AdBannerInfo;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBannerApi extends ApiClient {
    public void loadBanner(String guid, final ApiCallback<AdBannerInfo> callback) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                ApiResult<AdBannerInfo> apiResult;
                try {
                    apiResult = parseResponse(response);
                    // A parse can succeed and still yield no banner, for example when "data" is
                    // missing or null. This check turns that case into an error instead of an
                    // empty success.
                    if(isValidBanner(apiResult)) {
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onError(new Exception("response is empty or not right"));
                    }
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        };

        // The guid is concatenated into the path, so guid "abc" requests "/ad_banner/abc".
        this.get("/ad_banner/"+guid, resultCallback);
    }

    private Boolean isValidBanner(ApiResult<AdBannerInfo> apiResult){
        AdBannerInfo bannerInfo = apiResult.getData();

        // A banner is valid only if it was parsed, has a guid and has a package list. An empty
        // package list still passes, because only null is tested.
        return null != bannerInfo && null != bannerInfo.getGuid() && (null != bannerInfo.getEmoticionPackages());
    }

    private ApiResult<AdBannerInfo> parseResponse(ApiResponse response) throws JSONException {
        ApiResult<AdBannerInfo> apiResult = new ApiResult<AdBannerInfo>();
        apiResult.setCode(response.getCode());
        apiResult.setMessage(response.getMessage());
        JSONObject bodyJson = new JSONObject(response.getBody());
        JSONObject data = null;
        // isNull is true both for a missing key and for JSON null. In either case data stays null
        // and parseBanner returns null.
        if (!bodyJson.isNull("data")) {
            data = bodyJson.getJSONObject("data");
        }
        AdBannerInfo bannerInfo = parseBanner(data);
        apiResult.setData(bannerInfo);
        return apiResult;
    }


    private static AdBannerInfo parseBanner(JSONObject bannerInfo) throws JSONException {
        if (null == bannerInfo) {
            return null;
        }
        AdBannerInfo result = new AdBannerInfo();
        // guid, banner_name, emoticion_packages and code are required. getString and getJSONArray
        // throw JSONException on a missing key, and the caller then receives it through onError.
        result.setGuid(bannerInfo.getString("guid"));
        result.setBannerName(bannerInfo.getString("banner_name"));
        result.setEmoticionPackages(parsePackages(bannerInfo.getJSONArray("emoticion_packages")));
        result.setCodeField(bannerInfo.getString("code"));
        // isActive, createtime and updatetime are optional. When one is absent or null, its setter
        // is simply not called.
        if (!bannerInfo.isNull("isActive")) {
            result.setIsActive(bannerInfo.getBoolean("isActive"));
        }

        if (!bannerInfo.isNull("createtime")) {
            // The number is used as epoch milliseconds, since that is what the Date constructor
            // takes.
            long createtime = bannerInfo.getLong("createtime");
            result.setCreatetime(new Date(createtime));
        }

        if (!bannerInfo.isNull("updatetime")) {
            long updatetime = bannerInfo.getLong("updatetime");
            result.setUpdatetime(new Date(updatetime));
        }

        return result;
    }


    private static List<EmoticonPackage> parsePackages(JSONArray emoticionPackages) throws JSONException {
        // A null array yields a null list, not an empty one.
        if (null == emoticionPackages) {
            return null;
        }

        List<EmoticonPackage> packages = new ArrayList<EmoticonPackage>();
        for (int i = 0; i < emoticionPackages.length(); i++) {
            // Every element must be a JSON object, or getJSONObject throws and the whole parse
            // fails. Package order follows the array.
            packages.add(EmoticonPackage.fromJSON(emoticionPackages.getJSONObject(i)));
        }
        return packages;
    }

}
