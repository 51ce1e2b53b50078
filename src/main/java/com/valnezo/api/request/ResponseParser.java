/*
 * Converts a response body stream into a value of type C; JsonResponseParser reads it all as text
 * and parses a JSONObject.
 */
package com.valnezo.api.request;

import com.valnezo.sdk.DensityUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interpret the response from server to API models
 *
 * @param <C> The type converted to
 */
public interface ResponseParser<C> {

    C parse(InputStream inputStream) throws IOException;

    public static final class JsonResponseParser implements ResponseParser<JSONObject> {
        @Override
        public final JSONObject parse(InputStream inputStream) throws IOException {
            try {
                return new JSONObject(DensityUtils.readAll(inputStream));
            } catch (JSONException e) {
                // Wrapping keeps the interface's IOException signature, so RequestTask reports
                // malformed JSON as an ordinary request failure.
                throw new IOException(e);
            }
        }
    }
}
