/*
 * Turns the JSON array stored under a given key of a response object into an ArrayList of GifImage
 * by handing it to DensityUtils.parseEmojis.
 */
package com.valnezo.api.parse.array;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.cache.ApiResponse;
import com.ixdetec.baseframe.model.GifImage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Direct parser to array like object
 */
public final class ArrayParser extends ApiResponse<ArrayList<GifImage>> {

    private static ArrayList<GifImage> parseArray(JSONObject response, String name) {
        try {
            // getJSONArray throws when the key is absent or its value is not an array, so either
            // case ends in the null return below.
            return DensityUtils.parseEmojis(response.getJSONArray(name));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final ArrayList<GifImage> constructFromObject(JSONObject response, String responseKey) {
        return parseArray(response, responseKey);
    }
}
