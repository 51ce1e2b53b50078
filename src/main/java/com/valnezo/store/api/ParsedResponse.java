/*
 * Parses a JSON reply into a status code, message, expiry and typed data in one step; the data
 * field is read by the supplied FieldReader.
 */
package com.valnezo.store.api;

import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.util.JsonWrapper;

public class ParsedResponse<T> {

    public final int statusCode;
    public final String message;
    public final long expiresIn;
    public final T data;

    public ParsedResponse(String json, FieldReader<T> reader) {
        JsonWrapper wrapper = JsonWrapper.parse(json);
        if (wrapper != null) {
            statusCode = wrapper.getInt("status", -1);
            message = wrapper.getString("msg");
            expiresIn = wrapper.getLong("expires_in", -1L);
            data = wrapper.get("data", reader);

        } else {
            // All four final fields need a value on this path too. Here -1 and null mark a body
            // that could not be parsed, matching the -1 defaults used above.
            statusCode = -1;
            message = null;
            expiresIn = -1;
            data = null;
        }
    }

}
