/*
 * Signs and sends open-API posts: the public post puts a fixed host before the path, sign adds the
 * app and device parameters plus a signature computed from the full URL, and HttpExecutor.execute
 * sends the resulting ApiRequest. A failure of the MD5 step comes out as the
 * NoSuchAlgorithmException that the public post catches and prints, so no request is sent and the
 * callback is never called.
 */
package com.ixdetec.sop.api.net;

import android.text.TextUtils;

import com.ixdetec.bqmmsdk.cache.AppUtils2;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.valnezo.util.ServerOrigin;

public class ApiClient {

    public static void post(String httpUrl, Map<String, String> params, byte[] body, HttpExecutor.Callback callback) {
        try {
            post(ServerOrigin.apply("https://open-api.vendor.example:1443/open-api/"), httpUrl, params, body, callback);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private static void post(String host, String httpUrl, Map<String, String> params, byte[] body,
                             HttpExecutor.Callback callback) throws NoSuchAlgorithmException {
        String url = host + httpUrl;
        // The given parameters are sent together with the signing parameters.
        HttpExecutor.execute(new ApiRequest(url, sign(url, params), body, callback));
    }

    /**
     * Writes into the caller's map when one is given, so that map holds the added keys and the
     * signature after the call; a null map is replaced by a new one.
     */
    private static Map<String, String> sign(String url, Map<String, String> params) {

        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("app_id", SdkManager.getPackageName());
        params.put("ssl_res", "true");

        String appName = AppUtils2.getAppName(SdkManager.getInstance().getContext());
        if (appName != null) {
            params.put("app_name", appName);
        }
        params.put("package_name", SdkManager.getInstance().getContext().getPackageName());

        params.put("device_no", SdkManager.getAppName());

        // Any signature already present is removed first so it does not enter its own signed
        // string.
        params.remove("signature");

        // The signature is the upper-case MD5 of the URL followed by the sorted key=value pairs.
        List<String> keyList = new ArrayList<String>();
        keyList.addAll(params.keySet());
        Collections.sort(keyList);

        List<String> list = new ArrayList<>();
        for (String key : keyList) {
            list.add(key + "=" + params.get(key));
        }
        String signString = md5Hex(url + TextUtils.join("&", list)).toUpperCase();
        params.put("signature", signString);
        return params;
    }

    private static String md5Hex(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            byte[] bytes = str.getBytes();
            md.update(bytes);
            byte[] d = md.digest();
            int length = d.length;
            // Two hex digits per digest byte, so 16 MD5 bytes give 32 characters; forDigit yields
            // lower case, so byte 0x3A becomes 3a, and sign upper-cases the result.
            StringBuilder sb = new StringBuilder(length << 1);
            for (byte aD : d) {
                sb.append(Character.forDigit((aD & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(aD & 0x0f, 16));
            }
            return sb.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
