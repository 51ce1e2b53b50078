/*
 * Turns a JSON array of tag objects in an API response into a list of Tags, each holding a guid
 * and a label. fromAPI looks up the array under a caller-given key, fromJSONArray walks it, and
 * fromJSON builds each entry.
 */
package com.ixdetec.sop.api.models.open.modelinfos;

import com.ixdetec.sop.api.models.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签
 */
public class Tags extends BaseModel {

    private static final long serialVersionUID = 259467681319984812L;
    private String guid;
    private String label;

    /**
     * Returns null for null input; a missing guid or label becomes an empty string, since
     * optString defaults to "".
     */
    private static Tags fromJSON(JSONObject object) {
        if (object == null) {
            return null;
        }
        Tags tags = new Tags();
        tags.setGuid(object.optString("guid"));
        tags.setLabel(object.optString("label"));
        return tags;
    }

    /**
     * Returns null rather than an empty list for a null array; elements that are not JSON objects
     * are skipped, so [{...}, 5] yields one tag.
     */
    private static ArrayList<Tags> fromJSONArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        int cnt = array.length();
        ArrayList<Tags> tagsArrayList = new ArrayList<>(cnt);
        for (int i = 0; i < cnt; i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                tagsArrayList.add(fromJSON(object));
            }
        }
        return tagsArrayList;
    }

    /**
     * The object must not be null; a missing key or a non-array value makes optJSONArray return
     * null, so the result is null.
     */
    public static ArrayList<Tags> fromAPI(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        return fromJSONArray(array);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
