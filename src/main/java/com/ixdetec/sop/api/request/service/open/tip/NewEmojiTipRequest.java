/*
 * Calls requestData on a fixed path with no parameters. The anonymous DataReader reads the JSON
 * into a NewEmojiTip, and the callback gets the result or the error.
 */
package com.ixdetec.sop.api.request.service.open.tip;

import com.ixdetec.sop.api.models.open.modelinfos.NewEmojiTip;
import com.ixdetec.sop.api.request.ApiClient;
import com.ixdetec.sop.api.request.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks how many new emojis the store has ("/checkpackage/new").
 */
public class NewEmojiTipRequest extends ApiClient {

    public void getNewEmojiTip(ResponseCallback<NewEmojiTip> callback) {
        requestData("/checkpackage/new", null, new DataReader<NewEmojiTip>() {
            @Override
            public NewEmojiTip read(JSONObject json) throws JSONException {
                // Parsing is left to NewEmojiTip.fromJSON, and any JSONException it throws
                // propagates out of read.
                return NewEmojiTip.fromJSON(json);
            }
        }, callback);
    }
}
