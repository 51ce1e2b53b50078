/*
 * Parses one list entry from JSON. Its show method reports a GIF view event and loads the GIF and
 * its suggestion into a DTImageView.
 */
package com.valnezo.sdk.image;

import android.text.TextUtils;

import com.valnezo.sdk.ValnezoSdkHandler;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.sdk.widget.search.gif.GifGridView;
import com.ixdetec.baseframe.storage.AdSession;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GifItem {

    public static void show(String session, String lid, DTImageView imageView,
                            int width, int height, GifGridView.ImageSpec spec) {
        // A session that does not parse does nothing: no event and no image.
        AdSession adSession = AdSession.parse(session);
        if (adSession != null) {
            String sessionId = adSession.getSessionId();
            HashMap<String, Object> values = new HashMap<>(2);
            values.put("session_id", sessionId);
            values.put("gif_id", lid);
            ValnezoSdkHandler.postEvent(adSession.isTmp() ? "viewTmpAdGif" : "viewGif", values);
            // The id is taken before setGif and carried by h$1, so the later suggestion result is
            // matched to this request.
            int requestId = imageView.nextRequestId();
            imageView.setGif(sessionId, adSession.getPrefix(), lid, width, height, spec);
            ValnezoSdkHandler.loadSuggestion(lid, new h$1(imageView, requestId));
        }
    }

    private String text;

    private int type = -1;

    public GifItem(JSONObject json) throws JSONException {
        text = json.getString("text");
        if (!TextUtils.isEmpty(text)) {
            // type is read only when text is non-empty; otherwise it stays -1. A missing text key
            // throws JSONException.
            type = json.getInt("type");
        }
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
