/*
 * Holds one promotion's open action, read from JSON by key. toJson writes the same keys back out.
 */
package com.valnezo.app.promotion.core.model;

import com.valnezo.app.base.JsonConvertible;
import com.valnezo.app.promotion.data.model.ActionInfo;
import com.valnezo.app.promotion.data.model.AdInfo;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

/**
 * What a promotion opens: type "popup" shows popup, "video" plays video, "page" loads the page
 * url, "app" hands app to the router.
 */
public class OpenAction implements JsonConvertible {
    public final String type;
    public final AdInfo popup;
    public final AdInfo video;
    public final String page;
    public final ActionInfo app;

    /**
     * Leaves every field null; only subclasses can call it.
     */
    protected OpenAction() {
        type = null;
        popup = null;
        video = null;
        page = null;
        app = null;
    }

    /**
     * Each field is read by its key through JsonWrapper. popup and video share AdInfo's parser,
     * and app uses ActionInfo's.
     */
    public OpenAction(JSONObject o) {
        JsonWrapper object = new JsonWrapper(o);
        type = object.getString("type");
        popup = object.get("popup", AdInfo.PARSER);
        video = object.get("video", AdInfo.PARSER);
        page = object.getString("page");
        app = object.get("app", ActionInfo.PARSER);
    }

    @Override
    public JSONObject toJson() {
        // Writes back the same five keys the constructor reads; how null fields are stored is left
        // to JsonBuilder.
        JsonBuilder object = new JsonBuilder();
        object.put("type", type);
        object.put("popup", popup);
        object.put("video", video);
        object.put("page", page);
        object.put("app", app);
        return object.json;
    }
}
