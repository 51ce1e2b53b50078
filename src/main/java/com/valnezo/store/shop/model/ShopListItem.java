package com.valnezo.store.shop.model;

import com.valnezo.app.json.model.AdvertItem;

/**
 * One row under a category of the shop list: a package, by its index in the category, or an
 * advert.
 */
public class ShopListItem {
    public final Integer packageIndex;
    public final AdvertItem advert;

    public ShopListItem(int packageIndex) {
        this.packageIndex = packageIndex;
        this.advert = null;
    }
}
