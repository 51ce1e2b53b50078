/*
 * Sends a batch of tracking events as one POST to /callback/events. reportEvents builds an
 * EventRequest holding the events and an sdk mode of either "im" or "remark", chosen from
 * BQMMConstant.BQMM_EDITTYPE. It then calls postEvents on a fresh EventApi with the caller's own
 * callback. postEvents parses the reply and passes it to the callback when the body's "data" is
 * non-null; otherwise it reports an error.
 */
package com.ixdetec.sop.api.emoticon.callback;

import com.ixdetec.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.sop.api.client.ApiCallback;
import com.ixdetec.sop.api.client.ApiClient;
import com.ixdetec.sop.api.client.ResultCallback;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.ApiResult;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.sop.api.models.open.forms.EventRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventApi extends ApiClient {
    /**
     * The caller supplies the callback here, so both success and failure reach caller code rather
     * than a log.
     */
    public static void reportEvents(List<BQMMEvent> events, ApiCallback<String> callback) {
        EventApi api = new EventApi();
        EventRequest eventRequest = new EventRequest();
        // Any value that does not match "bqmm_im" under ==, null included, maps to "remark".
        String editType = BQMMConstant.BQMM_EDITTYPE == "bqmm_im" ? "im" : "remark";
        eventRequest.setSdk_mode(editType);
        eventRequest.setEvents(events);

        api.postEvents(eventRequest, callback);
    }

    private Boolean isSuccess(ApiResult<String> apiResult){
        // Only a non-null "data" counts as success; code and message are carried along but not
        // checked.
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
        // Missing or JSON-null data both give null, and the reply is then reported as an error.
        if (!bodyJson.isNull("data")) {
            data = bodyJson.getString("data");
        }
        apiResult.setData(data);
        return apiResult;
    }

    public void postEvents(EventRequest eventRequest, final ApiCallback<String> callback) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                ApiResult<String> apiResult = null;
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

        // The whole EventRequest, mode and events together, goes out as one request.
        this.post("/callback/events", eventRequest, resultCallback);
    }

}
