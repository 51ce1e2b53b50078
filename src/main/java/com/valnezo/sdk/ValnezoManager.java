package com.valnezo.sdk;

import android.app.Activity;
import android.view.View;

import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.image.ActivityScope;
import com.valnezo.sdk.image.GifViewLoader;
import com.valnezo.sdk.popup.InputAssociationPopup;
import com.valnezo.sdk.widget.KeyboardAwareEditText;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk2.UserInfo;

import org.json.JSONObject;

/**
 * Host calls of the GIF SDK: the user, the search panel, suggestions above the input box and GIFs
 * received in messages. They run on DensityUtils' entry points, but the suggestions go to the
 * activity's InputAssociationPopup and received GIFs to GifViewLoader; the user also reaches
 * SdkCore, and once it is known the picked GIFs go to the image listener set through SdkManager.
 */
public final class ValnezoManager {

    private ValnezoManager() {
    }

    public static void setUserInfo(String userId, String userName, DTGender gender, String address, String email,
                                   String phone, JSONObject extra) {
        DensityUtils.report(userId, userName, gender, address, email, phone, extra);
        SdkCore.instance.setUser(new UserInfo(userId, userName, DTGender.toLibraryGender(gender), email, address,
                phone, extra));
        if (SdkCore.imageListener != null) {
            DensityUtils.registerListener(SdkCore.imageListener);
        }
    }

    public static void showPopup(Activity activity) {
        DensityUtils.showPanel(activity);
    }

    public static void setupSearchPopupAboveView(View anchor, KeyboardAwareEditText input) {
        Activity activity = (Activity) input.getContext();
        ActivityScope scope = SdkCore.getKeyboard(activity);
        if (!(scope instanceof InputAssociationPopup)) {
            scope = new InputAssociationPopup(activity);
            SdkCore.registerKeyboard(scope);
        }
        ((InputAssociationPopup) scope).bindInput(anchor, input);
    }

    public static void loadImage(String key, String imageId, DTImageView imageView, int width, int height,
                                 DTOutcomeListener listener) {
        GifViewLoader.showGif(key, imageId, imageView, width, height, listener);
    }
}
