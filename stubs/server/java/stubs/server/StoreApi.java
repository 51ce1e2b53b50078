package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the store API (/api/v1: the sticker store, the emoji SDK's open API and its event
 * upload) and the open-API promotion path (/open-api), which can't be had here. Envelope:
 * error_code and code (0 ok), message, then data (one object) or data_list (a list). Every call but
 * the token ones is signed: UPPER(MD5("http://" + host + path + sorted "k=v" joined by "&")), and,
 * under /api/v1, needs a live access_token: one issued here that has run out is answered as expired
 * (1005), a missing or unknown one is refused (1004).
 */
class StoreApi {

    private final StubServer server;
    private final Catalogue catalogue;

    StoreApi(StubServer server) {
        this.server = server;
        this.catalogue = server.catalogue;
    }

    StubServer.Answer answer(StubServer.Request request, String path, boolean tokenNeeded) throws Exception {
        return StubServer.json(reply(request, path, tokenNeeded));
    }

    private JSONObject reply(StubServer.Request request, String path, boolean tokenNeeded) throws Exception {
        Map<String, String> params = new HashMap<String, String>(request.form);
        params.putAll(request.params);
        if (path.equals("/token")) {
            JSONObject app = catalogue.app(params.get("appid"));
            if (!"refresh".equals(params.get("op")) || app == null || !app.getString("app_secret").equals(params.get("secret"))) {
                return error(1001, "unknown app or wrong secret");
            }
            return ok(tokenData());
        }
        if (path.equals("/token/platform")) {
            JSONObject app = catalogue.platform(params.get("platform_id"));
            if (app == null || !app.getString("platform_key").equals(params.get("n_key"))) {
                return error(1001, "unknown platform or wrong key");
            }
            return ok(tokenData().put("app_id", app.getString("app_id")).put("app_secret", app.getString("app_secret")));
        }
        String expected = StubServer.md5Upper(request.origin + request.rawPath + StubServer.sortedPairs(params));
        if (!expected.equals(params.get("signature"))) {
            return error(StubServer.SIGNATURE_ERROR, "signature mismatch");
        }
        String token = params.get("access_token");
        if (tokenNeeded && !server.tokenValid(token)) {
            return token != null && StubServer.tokens.containsKey(token) ? error(StubServer.TOKEN_EXPIRED, "access token expired")
                    : error(StubServer.TOKEN_INVALID, "missing or unknown access token");
        }
        String base = request.origin;
        String[] parts = path.substring(1).split("/", 3);
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/category")) {
            JSONArray list = new JSONArray();
            for (JSONObject category : catalogue.categories.values()) {
                list.put(catalogue.categoryJson(category, base));
            }
            return okList(list);
        }
        if (path.startsWith("/category/code/")) {
            String[] codes = last.split("\\$");
            JSONArray list = new JSONArray();
            for (String code : codes) {
                JSONObject category = catalogue.categories.get(code);
                if (category != null) {
                    list.put(catalogue.categoryJson(category, base));
                }
            }
            if (codes.length > 1) {
                return okList(list).put("expires_in", 86400);
            }
            return list.length() == 0 ? error(404, "no category " + last) : ok(list.getJSONObject(0));
        }
        if (path.startsWith("/package/batch/") || path.startsWith("/package/author/")) {
            JSONArray guids = new JSONArray();
            if (parts[1].equals("batch")) {
                for (String guid : last.split("[$,]")) {
                    guids.put(guid);
                }
            } else {
                for (JSONObject pkg : catalogue.packages.values()) {
                    if (pkg.optString("author").equals(last)) {
                        guids.put(pkg.getString("guid"));
                    }
                }
            }
            return okList(catalogue.packagesJson(guids, base));
        }
        if (path.startsWith("/package/")) {
            JSONObject pkg = catalogue.packages.get(last);
            return pkg == null ? error(404, "no package " + last) : ok(catalogue.packageJson(pkg, base));
        }
        if (path.startsWith("/emoji/code/")) {
            JSONObject emoji = catalogue.emojisByCode.get(last);
            return emoji == null ? error(404, "no emoji " + last) : ok(catalogue.emojiJson(emoji, base));
        }
        if (path.equals("/emoji/codes") || path.equals("/emoji/small_emo_code") || path.equals("/emoji/big_emo_code")) {
            JSONArray codes = request.bodyJson().optJSONArray("codes");
            JSONArray list = new JSONArray();
            for (int i = 0; codes != null && i < codes.length(); i++) {
                JSONObject emoji = catalogue.emojisByCode.get(codes.getString(i));
                if (emoji != null) {
                    JSONObject json = catalogue.emojiJson(emoji, base);
                    boolean small = json.getBoolean("is_emoji");
                    if (path.equals("/emoji/codes") || small == path.equals("/emoji/small_emo_code")) {
                        list.put(json);
                    }
                }
            }
            return okList(list);
        }
        if (path.equals("/emoji/promotion/codes")) {
            JSONArray codes = request.bodyJson().optJSONArray("codes");
            JSONArray list = new JSONArray();
            for (int i = 0; codes != null && i < codes.length(); i++) {
                JSONObject promotion = catalogue.promotion(codes.getString(i));
                if (promotion != null) {
                    list.put(catalogue.promotionJson(promotion, base));
                }
            }
            return okList(list);
        }
        if (path.startsWith("/ad_banner/")) {
            JSONObject banner = catalogue.bannerJson(last, base);
            return banner == null ? error(404, "no banner " + last) : ok(banner);
        }
        if (path.equals("/checkpackage/new")) {
            JSONObject newest = null;
            int count = 0;
            for (JSONObject pkg : catalogue.packages.values()) {
                count += pkg.optBoolean("is_new") ? 1 : 0;
                if (newest == null || pkg.getLong("updatetime") > newest.getLong("updatetime")) {
                    newest = pkg;
                }
            }
            return ok(new JSONObject().put("newEmojiCount", count).put("newCount", count)
                    .put("newEmojiCountTimestamp", newest.getLong("updatetime"))
                    .put("newPackageId", newest.getString("guid")));
        }
        if (path.equals("/keyword")) {
            long since = parseLong(params.get("updatetime"));
            long updated = catalogue.data.getLong("keywords_updatetime");
            JSONObject data = new JSONObject().put("update", since < updated ? "1" : "0")
                    .put("baseUrl", base + "/files/packages/");
            if (since < updated) {
                data.put("dataList", catalogue.keywordIndex().toString());
            }
            return ok(data).put("next_update_time", updated).put("expires_in", 86400);
        }
        if (path.equals("/callback/events")) {
            JSONObject body = request.bodyJson();
            JSONArray events = body.optJSONArray("events");
            for (int i = 0; events != null && i < events.length(); i++) {
                server.events.add(events.getJSONObject(i).put("openid", body.optString("openid", params.get("openid"))));
            }
            return ok("ok");
        }
        if (path.equals("/callback/emojis")) {
            JSONArray usages = request.bodyJson().optJSONArray("usages");
            for (int i = 0; usages != null && i < usages.length(); i++) {
                server.callbacks.add(usages.getJSONObject(i));
            }
            return ok("ok");
        }
        if (path.startsWith("/callback/package/")) {
            server.callbacks.add(new JSONObject().put("package_id", last).put("action", params.get("action")));
            return ok("ok");
        }
        return error(404, "no such path " + path);
    }

    private JSONObject tokenData() throws JSONException {
        return new JSONObject().put("access_token", server.issueToken())
                .put("expires_in", catalogue.data.getLong("token_lifetime_seconds"));
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static JSONObject envelope(int code, String message) throws JSONException {
        return new JSONObject().put("error_code", code).put("code", code).put("message", message).put("msg", message);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return envelope(code, message);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return envelope(0, "success").put("data", data);
    }

    private static JSONObject okList(JSONArray list) throws JSONException {
        return envelope(0, "success").put("data_list", list);
    }
}
