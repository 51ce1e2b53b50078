package com.ixdetec.sop.api.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson of the signed service client. Dates travel as epoch milliseconds. An answer in the API's
 * envelope ("data" beside "code" or "error_code") is read into the model from its data, unless
 * the model is the envelope itself.
 */
final class JsonUtils {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    return new Date(json.getAsLong());
                }
            })
            .create();

    static String toJson(Object object) {
        return GSON.toJson(object);
    }

    static <T> T fromJson(String json, Class<T> type) {
        JsonElement element = JsonParser.parseString(json);
        if (element.isJsonObject() && type != Token.class) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("data") && (object.has("code") || object.has("error_code"))) {
                return GSON.fromJson(object.get("data"), type);
            }
        }
        return GSON.fromJson(element, type);
    }

    static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
