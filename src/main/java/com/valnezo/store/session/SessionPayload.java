package com.valnezo.store.session;

import com.valnezo.sdk.codec.tripledes.TripleDesUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payload with its session id, packed into an encrypted string that starts with "@@".
 */
public final class SessionPayload {
    public final String payload;
    public final String sessionId;

    public SessionPayload(String payload, String sessionId) {
        this.payload = payload;
        this.sessionId = sessionId;
    }

    public static SessionPayload parse(String input) {
        String payload;
        String sessionId;
        if (input.startsWith("@@")) { // with payload
            try {
                // decode the text
                String text = TripleDesUtil.decode(input.substring(2));
                // get the body length of the text
                int length = Integer.parseInt(text.substring(0, 3), 16);
                // get the body of the text
                payload = text.substring(3, 3 + length);
                // get the tail of the text
                JSONObject json = new JSONObject(text.substring(3 + length));
                sessionId = json.getString("session_id");
            } catch (Exception igonred) {
                igonred.printStackTrace();

                payload = input;
                sessionId = null;
            }
        } else {
            payload = input;
            sessionId = null;
        }

        return new SessionPayload(payload, sessionId);
    }

    private JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public final String encode() {
        try {
            // the original text
            String text = String.format(Locale.ENGLISH, "%03X%s%s", payload.length(), payload, toJsonObject());
            // encode the text
            text = TripleDesUtil.encode(text);
            return "@@" + text;
        } catch (Exception exception) {
            exception.printStackTrace();
            return payload;
        }
    }
}
