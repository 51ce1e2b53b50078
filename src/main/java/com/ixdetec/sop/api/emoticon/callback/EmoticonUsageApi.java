/*
 * Reports emoticon usage to the server as a POST to /callback/emojis. reportUsage turns each
 * Emoticon into an EmoticionUsage carrying its guid, text, package id and the shared action. It
 * wraps them in one EmoticionUsageRequest and sends it through a new EmoticonUsageApi whose
 * callback only writes debug logs. postUsage parses the reply, reading "data" as a string, and
 * isSuccess treats a non-null data as success. Anything else, including JSON and transport errors,
 * goes to onError.
 */
package com.ixdetec.sop.api.emoticon.callback;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.sop.api.client.ApiCallback;
import com.ixdetec.sop.api.client.ApiClient;
import com.ixdetec.sop.api.client.ResultCallback;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.ApiResult;
import com.ixdetec.sop.api.models.open.forms.EmoticionUsage;
import com.ixdetec.sop.api.models.open.forms.EmoticionUsageRequest;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonUsageApi extends ApiClient {
    /**
     * Nothing is returned and results are only logged. A null list throws NullPointerException
     * before any request is made. An empty list still posts a request with no usages.
     */
    public static void reportUsage(String action, List<Emoticon> emotions){
        EmoticonUsageApi api = new EmoticonUsageApi();
        EmoticionUsageRequest usageRequest = new EmoticionUsageRequest();
        List<EmoticionUsage> usages = new ArrayList<EmoticionUsage>();
        // One usage is made per emoticon, in list order. For two emoticons with action "send", the
        // request holds two entries, both marked "send".
        for(int i = 0;i<emotions.size();i++){
            EmoticionUsage usage = new EmoticionUsage();
            usage.setEmojiId(emotions.get(i).getGuid());
            usage.setAction(action);
            usage.setEmojiText(emotions.get(i).getEmoText());
            usage.setPackage_id(emotions.get(i).getPackage_id());
            usages.add(usage);
        }
        usageRequest.setUsages(usages);
        // The anonymous callback can capture action because the parameter is effectively final.
        api.postUsage(usageRequest, new ApiCallback<String>() {
            @Override
            public void onSuccess(ApiResult<String> apiResult) {
                // The log line includes the raw data string returned by the server.
                KJLoger.debug("BQMMSDK EmojiCallback:" + action + " success;detailed: "+apiResult.getData());
            }

            @Override
            public void onError(Throwable throwable) {
                KJLoger.debug("BQMMSDK EmojiCallback:" + action + " error  " + throwable.getMessage());
            }
        });
    }

    private Boolean isSuccess(ApiResult<String> apiResult){
        // Success means only that the body had a non-null "data"; the response code is not
        // consulted.
        if(null == apiResult.getData()){
            return false;
        }else {
            return true;
        }
    }

    private ApiResult<String> parseResponse(ApiResponse response) throws JSONException {
        ApiResult<String> apiResult = new ApiResult<String>();
        apiResult.setCode(response.getCode());
        apiResult.setMessage(response.getMessage());
        JSONObject bodyJson = new JSONObject(response.getBody());
        String data = null;
        // isNull covers both a missing key and JSON null, and both leave data null, which
        // isSuccess reports as failure.
        if (!bodyJson.isNull("data")) {
            data = bodyJson.getString("data");
        }
        apiResult.setData(data);
        return apiResult;
    }

    public void postUsage(EmoticionUsageRequest usageRequest, final ApiCallback<String> callback) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                ApiResult<String> apiResult;
                try {
                    apiResult = parseResponse(response);
                    if (isSuccess(apiResult)) {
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

        // usageRequest is passed to the inherited post as the request payload.
        this.post("/callback/emojis", usageRequest, resultCallback);
    }

}
