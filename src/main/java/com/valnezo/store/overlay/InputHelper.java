/*
 * Tracks input fields and store keyboards for an activity and reacts to taps on an input. When the
 * inherited resumed flag is set and isIdleLongEnough allows it, a tap logs an event, checks the
 * promotion config and may open the store popup or a promotion. Views reported through hideView
 * while not resumed are collected and made visible again in onHide.
 */
package com.valnezo.store.overlay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valnezo.a.promotion.PromotionClient;
import com.valnezo.app.promotion.core.model.PrefKeys;
import com.valnezo.sdk2.promotion.model.api.PromotionConfig;
import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.popup.InputAssociationPopup;
import com.valnezo.store.StoreManager;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.widget.DTStoreKeyboard;

import java.util.ArrayList;
import java.util.HashSet;

public class InputHelper extends InputAssociationPopup {

    private final ArrayList<EditText> editTexts = new ArrayList<EditText>();
    private final ArrayList<DTStoreKeyboard> keyboards = new ArrayList<DTStoreKeyboard>();
    /**
     * Views recorded while the scope was not resumed; onHide makes each one visible and then
     * empties the set.
     */
    private final HashSet<View> hiddenViews = new HashSet<View>();

    public InputHelper(Activity activity) {
        super(activity);
    }
    /**
     * Duplicates, as judged by equals through indexOf, are ignored, so each field appears once.
     */
    public void addEditText(EditText editText) {
        if (editTexts.indexOf(editText) < 0) {
            editTexts.add(editText);
        }
    }

    public void addKeyboard(DTStoreKeyboard keyboard) {
        if (keyboards.indexOf(keyboard) < 0) {
            keyboards.add(keyboard);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        for (View view : hiddenViews) {
            view.setVisibility(View.VISIBLE);
        }
        hiddenViews.clear();
    }

    public void onInputClick(View view) {
        // Both conditions must hold for anything to happen. A config type of "gif" opens the store
        // popup, and independently an "openKeyboard" promotion with an open action is launched and
        // marked shown.
        if (resumed && isIdleLongEnough()) {
            StoreManager.logEvent("clickInput");
            PromotionConfig config = PromotionClient.getConfig();
            if (config != null) {
                if (TextUtils.equals(config.type, "gif")) {
                    ValnezoStore.showValnezoPopup(activity);
                }
                PrefKeys prefKeys = config.getPrefKeys("openKeyboard");
                if (prefKeys != null) {
                    PromotionInfo promotionInfo = prefKeys.getPromotion(activity);
                    if (promotionInfo != null && promotionInfo.open != null) {
                        Navigator.openAction(activity, promotionInfo.open, promotionInfo.guid, "keyboard", null, null);
                        prefKeys.recordShown(activity);

                    }
                }
            }
        } else if (!resumed) {
            hiddenViews.remove(view);
        }
    }

    /**
     * Only records the view and does not change its visibility itself. Calls made while resumed
     * are ignored.
     */
    public void hideView(View view) {
        if (!resumed) {
            hiddenViews.add(view);
        }
    }
}
