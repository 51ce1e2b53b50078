package com.valnezo.store.emoji.model;

import com.valnezo.app.base.JsonConvertible;

/**
 * 收藏的表情内容：静态图或动态图。
 */
public interface ContentData extends JsonConvertible {

    /**
     * The id the collection knows the content by.
     */
    String getIdentifier();
}
