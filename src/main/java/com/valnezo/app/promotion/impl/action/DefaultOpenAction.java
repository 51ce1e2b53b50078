package com.valnezo.app.promotion.impl.action;

import com.valnezo.app.promotion.core.model.OpenAction;
import com.valnezo.app.promotion.parser.ObjectConstructor;

import org.json.JSONObject;

/**
 * An action that opens nothing; as a constructor it reads the action under the key, or gives
 * itself when there is none.
 */
public class DefaultOpenAction extends OpenAction implements ObjectConstructor<OpenAction> {

    @Override
    public OpenAction constructFromObject(JSONObject json, String key) {
        JSONObject o = json.optJSONObject(key);
        return o != null ? new OpenAction(o) : this;
    }
}
