/*
 * Caches promotion info for each code on disk under cacheDir/encodedKey/code/.meta and reports it
 * to a SearchCallback. fetch runs on the background handler: a readable, unexpired meta file
 * answers the call locally, while any other case wipes the code's folder and POSTs the code to
 * /emoji/promotion/codes. MetaFileCallback then delivers the server result and writes the .meta
 * file that later fetches read. initCacheDir must run before fetch so that the shared cacheDir is
 * set.
 */
package com.valnezo.api;

import android.content.Context;
import android.util.Base64;

import com.valnezo.executor.TaskCallback;
import com.valnezo.executor.Threads;
import com.valnezo.holder.Holder;
import com.valnezo.promotion.PromotionJson;
import com.valnezo.sdk.DensityUtils;
import com.ixdetec.baseframe.bean.Promotion;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageInfoCache extends Holder<ValnezoClient> {
    /**
     * Static, so every instance shares one root directory, set by initCacheDir.
     */
    static String cacheDir;
    String encodedKey;

    public ImageInfoCache(ValnezoClient valnezoClient, String key) {
        super(valnezoClient);
        // The key is Base64-encoded because it becomes a directory name in the cache path, giving
        // each key its own subtree.
        encodedKey = Base64.encodeToString(key.getBytes(), 11);
    }

    public static void initCacheDir(Context context) {
        File cacheFile = DensityUtils.getCacheFile(context, "image_info");
        cacheFile.mkdirs();
        cacheDir = cacheFile.getAbsolutePath();
    }

    public final void fetch(final String code, final SearchCallback callback) {
        Threads.backgroundHandler.post(new Runnable() {
            public void run() {
                File infoFolder = new File(cacheDir + File.separator + encodedKey + File.separator + code);
                File file = new File(infoFolder, ".meta");

                if (infoFolder.isDirectory() && file.isFile()) {
                    try {
                        JSONObject json = new JSONObject(DensityUtils.readFileToString(file));
                        Promotion promotion = PromotionJson.parsePromotion(json, code, 2);

                        // A meta file with no expire time is treated as stale and falls through to
                        // a fresh request.
                        if (promotion.getExpireTime() != null) {
                            long expireTime = promotion.getExpireTime();
                            long current = System.currentTimeMillis();

                            if (current <= expireTime) {
                                // Type 0 is the placeholder that MetaFileCallback stores when the
                                // server returns no promotion; it still counts as a cache hit, so
                                // the callback stays silent and no request is made until it
                                // expires.
                                if (promotion.getType() != 0) {
                                    callback.onResult(promotion);
                                }

                                return;
                            }
                        }
                    } catch (Exception e) {
                        // A parse or read failure is not fatal; control falls through to the
                        // refetch below.
                        e.printStackTrace();
                    }
                }

                // The folder is deleted and recreated so that no stale .meta is left;
                // MetaFileCallback writes the new file only when none exists.
                DensityUtils.deleteRecursively(infoFolder);
                infoFolder.mkdirs();

                try {
                    JSONObject data = new JSONObject();
                    JSONArray codes = new JSONArray();
                    codes.put(code);
                    // The request body is a JSON object holding a one-element codes array with
                    // this code.
                    data.put("codes", codes);
                    ((ValnezoClient) getValue()).postWithBody("/emoji/promotion/codes", null, data.toString().getBytes(), new MetaFileCallback(code, callback, TaskCallback.ExecType.Background, file));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

            }
        });
    }
}
