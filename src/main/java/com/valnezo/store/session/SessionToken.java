/*
 * Wraps a sticker payload with an optional session id and converts it to and from an "@@"-prefixed
 * string encrypted with TripleDesUtil. parse accepts any non-null string. Only well-formed encoded
 * tokens yield a session id, and anything else comes back as the payload itself.
 */
package com.valnezo.store.session;

import com.valnezo.sdk.codec.tripledes.TripleDesUtil;
import com.valnezo.util.JsonWrapper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionToken {
    public final String payload;
    public final String sessionId;

    public SessionToken(String payload, String sessionId) {
        this.payload = payload;
        this.sessionId = sessionId;
    }

    // Encoded form: "@@" + 3DES of (payload length as 3 hex digits, payload, JSON with session_id)
    public static SessionToken parse(String content) {
        // A null content throws NullPointerException here, and strings without the prefix skip
        // decoding.
        if (content.startsWith("@@")) {
            try {
                String decoded = TripleDesUtil.decode(content.substring(2));
                // For example, a decoded string starting with "00A" gives a payload of 10
                // characters at positions 3 to 12, and the rest of the string is parsed as JSON.
                int payloadSize = Integer.parseInt(decoded.substring(0, 3), 16);
                String payload = decoded.substring(3, 3 + payloadSize);
                decoded = decoded.substring(3 + payloadSize);
                JsonWrapper optionalJson = JsonWrapper.parse(decoded);
                if (optionalJson != null)
                    return new SessionToken(payload, optionalJson.getString("session_id"));
                else
                    return new SessionToken(payload, null);
            } catch (Exception e) {
                // Any failure, such as a short or non-hex length field or a decode error, falls
                // back to the raw content with no session id.
                e.printStackTrace();
            }
        }
        return new SessionToken(content, null);
    }

    private JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // A null sessionId leaves the object empty, because org.json drops a key that is put
            // with a null value.
            result.put("session_id", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String encode() {
        try {
            // %03X pads the length to at least three hex digits, so the payload "abc" gives
            // "003abc" followed by the JSON text.
            return "@@" + TripleDesUtil.encode(String.format(Locale.ENGLISH, "%03X%s%s", payload.length(), payload,
                    toJson()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encoding fails, the bare payload is returned; parse reads that back as the payload
        // itself unless it starts with "@@".
        return payload;
    }
}
