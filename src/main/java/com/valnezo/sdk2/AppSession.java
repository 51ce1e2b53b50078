/*
 * Holds process-wide app details plus a per-instance user session. init reads the app label,
 * initializes the shared EventUploader, and loads or creates a random identity. The identity is
 * kept in preferences named after the package, so it stays the same across launches. Instances
 * carry the appId/appKey pair, the signed-in user and an openId, and the user getters return null
 * until a user is set.
 */
package com.valnezo.sdk2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.valnezo.account.profile.Gender;
import com.valnezo.sdk.events.EventUploader;
import com.valnezo.util.PrefStore;

import java.util.UUID;

public class AppSession {

    private final String appId;
    private final String appKey;

    private UserInfo user;
    private String openId;


    private static String appName;
    private static String identity;
    private static String packageName;

    public static void init(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // The label comes from the package's own resources; if either lookup fails, appName
            // keeps its previous value and init continues.
            appName = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        EventUploader.instance.init(context);
        PrefStore store = new PrefStore(context.getPackageName() + "_preferences", context);
        // A UUID is generated and saved only when none is stored yet; later calls reuse the stored
        // value.
        String id = store.get(IdentityKey.IDENTITY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.put(IdentityKey.IDENTITY, id);
        }
        identity = id;
        packageName = context.getPackageName();
    }

    public static String getAppName() {
        return appName;
    }

    public static String getIdentity() {
        return identity;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Preference key for the identity, kept apart from the keys in PrefStore.Key.
     */
    private static enum IdentityKey implements PrefStore.PrefKey {
        IDENTITY("identity");

        private final String value;

        IdentityKey(String value) {
            this.value = value;
        }

        @Override
        public String getKey() {
            return value;
        }
    }

    public AppSession(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Switching users clears openId in memory, so it must be set again for the new user; the
     * preference copy written by setOpenId is left as it is.
     */
    public void setUser(UserInfo user) {
        this.user = user;
        this.openId = null;
    }

    public String getToken() {
        return user == null  ? null : user.getToken();
    }

    /**
     * Also writes the value, including null, to the shared preference store.
     */
    public void setOpenId(String openId) {
        this.openId = openId;
        PrefStore.shared().put(PrefStore.Key.OPEN_ID, this.openId);
    }

    public String getUnionId() {
        return user == null ? null : user.getUnionId();
    }

    public Gender getTokenType() {
        return user == null ? null : user.getTokenType();
    }

    public String getAvatarUrl() {
        return user == null ? null : user.getAvatarUrl();
    }

    public String getNickname() {
        return user == null ? null : user.getNickname();
    }

    public String getPhone() {
        return user == null ? null : user.getPhone();
    }

    public UserInfo getUser() {
        return user;
    }

    public String getOpenId() {
        return openId;
    }

}
