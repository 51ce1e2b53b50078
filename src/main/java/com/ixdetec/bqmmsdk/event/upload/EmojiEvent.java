/*
 * Holds only constants: three enums that group event names by where they come from. These are the
 * keyboard and shop pages, the collection keyboard, and the collection setting page.
 */
package com.ixdetec.bqmmsdk.event.upload;

/**
 * The names of the events the later keyboard, store list and collection pages record.
 */
public class EmojiEvent {

    /**
     * Inserting a constant mid-list shifts the ordinals of those after it.
     */
    public enum EventType {
        clickBigEmojiOnKeyboard,
        clickSmallEmojiOnKeyboard,
        clickUnicodeEmojiOnKeyboard,
        longPressBigEmojiOnKeyboard,
        longPressSmallEmojiOnKeyboard,
        longPressUnicodeEmojiOnKeyboard,
        downloadPreloadPackage,
        downloadRecommendPackage,
        downloadPackageOnShopPage,
        clickPackageItemOnShopPage,
    }

    public enum Action {
        clickBigEmojiOnCollectionKeyboard,
        clickGifOnCollectionKeyboard,
        clickSettingButtonOnCollectionKeyboard,
    }

    public enum Type {
        clickMoveButtonOnCollectionSettingPage,
        clickRemoveButtonOnCollectionSettingPage,
    }
}
