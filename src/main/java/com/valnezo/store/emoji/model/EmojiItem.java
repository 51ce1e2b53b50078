/*
 * One emoji entry, read from JSON and written back with toJson. The emoji_type value picks the
 * payload parser: "emoji" uses StaticEmoji and "gif" uses GifEmoji. The parsed payload is kept as
 * ContentData beside the type string.
 */
package com.valnezo.store.emoji.model;

import android.text.TextUtils;

import com.valnezo.app.json.parse.FieldReader;
import com.valnezo.app.base.JsonConvertible;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

/**
 * 表情单元。
 */
public class EmojiItem implements JsonConvertible {

    /*
        {
            "emoji_type": "emoji",
            "emoji": {静态图描述}
        }
     */
    public static final FieldReader<EmojiItem> PARSER = new FieldReader<EmojiItem>() {
        @Override
        public EmojiItem read(JSONObject json, String field) {
            // Returns null when the field is absent or the entry cannot be built; the exception is
            // printed, not rethrown.
            if (json.has(field)) {
                try {
                    JSONObject desc = json.getJSONObject(field);
                    return new EmojiItem(desc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    public final ContentData emoji;
    public final String emojiType;

    EmojiItem(JSONObject jsonObject) {
        JsonWrapper json = new JsonWrapper(jsonObject);

        ContentData emoji = null;
        String emojiType = json.getString("emoji_type");
        if (TextUtils.equals(emojiType, "emoji")) {
            emoji = json.get("emoji", StaticEmoji.PARSER);
        } else if (TextUtils.equals(emojiType, "gif")) {
            emoji = json.get("emoji", GifEmoji.PARSER);
        }

        // Any other type, or a payload that is missing or fails to parse, throws here, so a
        // constructed item never has a null field. For example, type "png" leaves emoji null and
        // throws.
        if (emojiType == null || emoji == null) {
            throw new RuntimeException("No null entries!");
        }

        this.emoji = emoji;
        this.emojiType = emojiType;
    }

    @Override
    public JSONObject toJson() {
        JsonBuilder json = new JsonBuilder();
        json.put("emoji_type", emojiType);
        json.put("emoji", emoji);
        return json.json;
    }
}
