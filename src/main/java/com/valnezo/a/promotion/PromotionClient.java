/*
 * Static entry points for promotion data, sent through the signed and user API clients.
 * fetchConfig loads the promotion config, keeps it in a static field and persists its JSON.
 * getPromotionCode and getEmojiCodes use that config's cacheDuration, or 300000 ms when none is
 * loaded, to decide whether disk-cached entries can answer without a request. searchGifs and
 * getTrendingGifs map their arguments to query parameters and parse gif arrays. A response without
 * data becomes error 500 for the config and gif calls, and an empty result for the code lookups.
 */
package com.valnezo.a.promotion;

import android.content.Context;

import com.valnezo.sdk2.AppContext;
import com.valnezo.sdk2.ConfigCallback;
import com.valnezo.cache.entry.CachedData;
import com.valnezo.app.json.model.CachedAdvert;
import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.sdk2.files.Storage;
import com.valnezo.sdk2.promotion.json.parsers.ArrayParser;
import com.valnezo.sdk2.promotion.json.parsers.ObjectParser;
import com.valnezo.sdk2.promotion.model.api.GifInfo;
import com.valnezo.sdk2.promotion.model.api.PromotionConfig;
import com.valnezo.a.net.HttpRequest;
import com.valnezo.storage.DiskCache;
import com.valnezo.store.api.ParsedResponse;
import com.valnezo.task.AsyncCallback;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.PrefStore;
import com.valnezo.util.StringList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PromotionClient {

  /**
   * Null until fetchConfig succeeds or setConfig is called; the two cache lookups read it to get
   * their freshness window.
   */
  private static PromotionConfig currentConfig;

  public static void fetchConfig(final Context context, String openId, String sign,
      final ConfigCallback callback) {
    // The stored id is null when nothing has been saved yet; SignedRequest receives it alongside
    // the new id.
    String cachedOpenId =
        PrefStore.get(context).getString(PrefStore.Key.OPEN_ID, null);
    new SignedRequest(openId, sign, cachedOpenId)
        .get("/promotion/config", new HttpRequest.ResponseCallback<String>(
            AsyncCallback.ExecType.Current) {
          protected void handleResponse(String responseText) {
            ParsedResponse<PromotionConfig> response =
                new ParsedResponse<>(responseText, new ObjectParser());
            // A response without data leaves the previous config in place and reports 500.
            if (response.data != null) {
              currentConfig = response.data;
              // What gets persisted is the config re-serialized through toJson, not the raw
              // response text.
              PrefStore.get(context).putString(PrefStore.Key.CONFIG_TEXT,
                  currentConfig.toJson().toString());
              callback.onSuccess();
            } else {
              callback.onFailure(500, "Server response error.");
            }
          }

          @Override
          protected void onFailure(int code, String info) {
            callback.onFailure(code, info);
          }

          @Override
          protected void onSuccess(String payload) {
            handleResponse(payload);
          }
        });
  }

  public static PromotionConfig getConfig() {
    return currentConfig;
  }

  public static void setConfig(PromotionConfig currentConfig) {
    PromotionClient.currentConfig = currentConfig;
  }

  public static void searchGifs(UserClient client, CharSequence query, int page, int size,
      boolean isTag, final GifListCallback2 callback) {
    Map<String, String> params = new HashMap<>();
    // query must not be null, since toString is called on it.
    params.put("q", query.toString());
    params.put("p", String.valueOf(page));
    params.put("size", String.valueOf(size));
    // isTag is sent as "true" or "false" under the association key.
    params.put("association", String.valueOf(isTag));
    client.get("/gifs/search/promotion", params,
        new HttpRequest.ResponseCallback<String>(AsyncCallback.ExecType.Current) {
          public void handleResponse(String responseText) {
            ParsedResponse<GifInfo[]> response =
                new ParsedResponse<>(responseText, new ArrayParser());
            GifInfo[] results = response.data;
            if (results != null) {
              callback.onLoaded(results);
            } else {
              callback.onError(500, "Server response error.");
            }
          }

          @Override
          public void onFailure(int code, String info) {
            callback.onError(code, info);
          }

          @Override
          public void onSuccess(String payload) {
            handleResponse(payload);
          }
        });
  }

  public static void getTrendingGifs(UserClient client, int page, int size, boolean isTag,
      final GifListCallback2 callback) {
    Map<String, String> params = new HashMap<>();
    params.put("p", String.valueOf(page));
    params.put("size", String.valueOf(size));
    params.put("association", String.valueOf(isTag));
    client.get("/gifs/trending/promotion", params,
        new HttpRequest.ResponseCallback<String>(AsyncCallback.ExecType.Heavy) {
          public void handleResponse(String responseText) {
            ParsedResponse<GifInfo[]> response =
                new ParsedResponse<>(responseText, new ArrayParser());
            GifInfo[] results = response.data;
            if (results != null) {
              callback.onLoaded(results);
            } else {
              callback.onError(500, "Failed parsing gif list.");
            }
          }

          @Override
          public void onFailure(int code, String info) {
            callback.onError(code, info);
          }

          @Override
          public void onSuccess(String payload) {
            handleResponse(payload);
          }
        });
  }

  public static void getPromotionCode(UserClient client, final int codeType, final String code,
      final ResultCallback callback) {
    // Freshness window in milliseconds, compared against currentTimeMillis below; the default is
    // 300000 (5 minutes).
    long maxCacheTime = 300000L;
    PromotionConfig promotionConfig = getConfig();
    if (promotionConfig != null) {
      maxCacheTime = promotionConfig.cacheDuration;
    }
    final DiskCache<CachedAdvert> cache = new DiskCache<>(Storage.cacheDir(AppContext.get(), "promotions"),
        CachedAdvert.BINARY_READER);
    // Combines type and code; for example, type 2 with code "abc" gives the key "2/abc".
    final String key = codeType + "/" + code;
    boolean needRequest = true;
    final CachedAdvert cachedAdvert = cache.get(key);
    if (cachedAdvert != null) {
      // Only image types 1 and 3 can be answered from the cache; any other type always triggers a
      // request.
      if (cachedAdvert.imageType == 1 || cachedAdvert.imageType == 3) {
        // For example, an entry fetched at 1000 with a window of 300000 stays fresh up to and
        // including 301000.
        long cacheExpiration = cachedAdvert.locallyFetchedTime + maxCacheTime;
        long current = System.currentTimeMillis();
        // A fresh cache entry is answered locally without a request, unless its promotion is
        // missing or has ended
        if (cacheExpiration >= current) {
          needRequest = false;
          if (cachedAdvert.imageType == 1) {
            if (cachedAdvert.promotionInfo != null
                && cachedAdvert.promotionInfo.promotionEndTime >= current) {
              if (cachedAdvert.promotionInfo.promotionBeginTime <= current) {
                callback.success(cachedAdvert);
              } else {
                // The promotion has not begun yet, so an empty advert is returned in place of the
                // cached one, and no request is made.
                callback.success(new CachedAdvert());
              }
            } else {
              // A missing or ended promotion forces a refresh even though the entry is fresh; the
              // callback has not been called on this path.
              needRequest = true;
            }
          } else {
            // Fresh type 3 entries are returned without any promotion time checks.
            callback.success(cachedAdvert);
          }
        }
      }
    }
    if (needRequest) {
      // Builds {"codes":[{"type":codeType,"code":code}]}.
      Map<String, Object> body = new HashMap<>();
      ArrayList<Map<String, Object>> codeList = new ArrayList<>();
      Map<String, Object> singleCode = new HashMap<>();
      singleCode.put("type", codeType);
      singleCode.put("code", code);
      codeList.add(singleCode);
      body.put("codes", codeList);
      client.post("/new/promotion/codes", null, new JSONObject(body).toString().getBytes(),
          new HttpRequest.ResponseCallback<String>(AsyncCallback.ExecType.Current) {
            protected void handleResponse(String responseText) {
              ParsedResponse<CachedAdvert> response =
                  new ParsedResponse<>(responseText, CachedAdvert.PARSER);
              CachedAdvert cachedAdvert = response.data;
              // Missing data becomes an empty advert, which is both returned and written to the
              // cache.
              if (cachedAdvert == null) {
                cachedAdvert = new CachedAdvert();
              }
              callback.success(cachedAdvert);
              cache.put(key, cachedAdvert);
            }

            @Override
            protected void onFailure(int code, String info) {
              callback.fail(code, info);
            }

            @Override
            protected void onSuccess(String payload) {
              handleResponse(payload);
            }
          });
    }
  }

  public static void getEmojiCodes(UserClient client, final Collection<String> codes,
      final ResultMapCallback callback) {
    long maxCacheTime = 300000L;
    PromotionConfig promotionConfig = getConfig();
    if (promotionConfig != null) {
      maxCacheTime = promotionConfig.cacheDuration;
    }
    final HashMap<String, PromotionInfo> result = new HashMap<>();
    final ArrayList<String> potentialNetCodes = new ArrayList<>();
    // Keyed by the raw code, unlike the type/code key of getPromotionCode, and stored in the data
    // directory rather than the cache directory.
    final DiskCache<CachedData> diskCache =
        new DiskCache<>(Storage.dataDir(AppContext.get(), "sticker_metadata"),
            CachedData.deserializer);
    for (String code : codes) {
      boolean needRequest = true;
      CachedData cachedData = diskCache.get(code);

      if (cachedData != null) {
        long cacheExpiration = cachedData.fetchedTime + maxCacheTime;
        long currentTime = System.currentTimeMillis();
        // An entry is reused only when it is fresh, has data, and its promotion has not ended;
        // otherwise the code joins the request list.
        if (cacheExpiration >= currentTime && cachedData.data != null
            && cachedData.data.promotionEndTime >= currentTime) {
          needRequest = false;
          if (cachedData.data.promotionBeginTime <= currentTime) {
            result.put(code, cachedData.data);
          } else {
            // A promotion that has not started yet is answered with an empty PromotionInfo,
            // without a request.
            result.put(code, new PromotionInfo());
          }
        }
      }
      if (needRequest) {
        potentialNetCodes.add(code);
      }
    }
    // Only missing or stale codes are posted; the server's answers are merged into result, which
    // already holds the cached hits.
    if (!potentialNetCodes.isEmpty()) {
      JsonBuilder postData = new JsonBuilder();
      StringList codeList = new StringList();
      codeList.addAll(potentialNetCodes);
      postData.put("codes", codeList);
      final byte[] content = postData.json.toString().getBytes();
      client.post("/emoji/promotion/emo/codes", null, content,
          new HttpRequest.ResponseCallback<String>(AsyncCallback.ExecType.Current) {
            protected void handleResponse(String responseText) {
              ParsedResponse<CachedAdvert[]> response =
                  new ParsedResponse<>(responseText, CachedAdvert.ARRAY_PARSER);
              CachedAdvert[] adverts = response.data;
              if (adverts != null) {
                for (CachedAdvert advert : adverts) {
                  // Entries are keyed by the code the server returns, overwriting any value
                  // already held for that code.
                  result.put(advert.code, advert.promotionInfo);
                  diskCache.put(advert.code, new CachedData(advert.promotionInfo));
                }
              }
              {
                // Codes the server did not answer are cached as empty promotions
                PromotionInfo defaultValue = new PromotionInfo();
                for (String code : potentialNetCodes) {
                  if (!result.containsKey(code)) {
                    // One shared PromotionInfo instance is stored for every code the server left
                    // unanswered.
                    result.put(code, defaultValue);
                    diskCache.put(code, new CachedData(defaultValue));
                  }
                }
              }
              // At this point, result holds an entry for every code in the input.
              callback.onResults(result);
            }

            @Override
            protected void onFailure(int code, String info) {
              // The cached hits gathered in result are not passed on when the request fails.
              callback.onLoadFailed(code, info);
            }

            @Override
            protected void onSuccess(String payload) {
              handleResponse(payload);
            }
          });
    } else {
      // Every code was served from the cache, or the input was empty, so the callback runs
      // synchronously on the caller's thread.
      callback.onResults(result);
    }
  }
}
