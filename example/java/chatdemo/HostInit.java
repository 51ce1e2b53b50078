package chatdemo;

import android.content.Context;

import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.store.ValnezoStore;

/**
 * What the host's Application does at start: both facades initialised once against the server,
 * since the two SDKs run on one engine.
 */
public final class HostInit {
    public static final String APP_ID = "demo-app";
    public static final String APP_SECRET = "demo-secret";
    public static final String USER_ID = "demo-user";
    private static boolean started;

    private HostInit() {
    }

    public static synchronized void start(Context context) {
        if (started) {
            return;
        }
        started = true;
        Context app = context.getApplicationContext();
        BQMM.getInstance().initConfig(app, APP_ID, APP_SECRET);
        ValnezoStore.initConfig(app, APP_ID, APP_SECRET);
        ValnezoStore.setUserInfo(USER_ID, "Demo", DTGender.MALE, null, null, null, null);
    }
}
