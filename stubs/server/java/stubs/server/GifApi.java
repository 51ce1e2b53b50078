package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the GIF API (/private/v2), which can't be had here: sign-in, trending and searched
 * GIFs, hot keywords, the keyword whitelist, promotions, per-user collections and the event upload.
 * Envelope: status (0 ok), msg, data. Every call is signed UPPER(MD5(path + appSecret + sorted
 * "k=v" joined by "&")), the form fields of /user/auth included. Sign-in and promotions answer
 * plainly from the data.
 */
class GifApi {

    private static final int COLLECTION_LIMIT = 300;

    private final StubServer server;
    private final Catalogue catalogue;
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> collections = new HashMap<String, List<JSONObject>>();

    GifApi(StubServer server) {
        this.server = server;
        this.catalogue = server.catalogue;
    }

    StubServer.Answer answer(StubServer.Request request, String path) throws Exception {
        return StubServer.json(reply(request, path));
    }

    private JSONObject reply(StubServer.Request request, String path) throws Exception {
        Map<String, String> params = new HashMap<String, String>(request.form);
        params.putAll(request.params);
        JSONObject app = catalogue.app(params.get("app_id"));
        if (app == null) {
            return error(1001, "unknown app");
        }
        String expected = StubServer.md5Upper(path + app.getString("app_secret") + StubServer.sortedPairs(params));
        if (!expected.equals(params.get("signature"))) {
            return error(StubServer.SIGNATURE_ERROR, "signature mismatch");
        }
        String base = request.origin;
        if (path.equals("/user/auth")) {
            String thirdKey = request.form.get("third_key");
            if (thirdKey == null || thirdKey.length() == 0) {
                return error(40001, "third_key missing");
            }
            String openId = "op" + StubServer.md5Upper(app.getString("app_id") + ":" + thirdKey).substring(0, 16).toLowerCase();
            synchronized (users) {
                users.put(openId, new JSONObject(request.form));
            }
            return ok(new JSONObject().put("openid", openId));
        }
        if (path.startsWith("/gifs/trending") || path.startsWith("/gifs/search")) {
            String query = path.startsWith("/gifs/search") ? params.get("q") : null;
            if (path.startsWith("/gifs/search") && (query == null || query.trim().length() == 0)) {
                return error(400, "q missing");
            }
            JSONArray list = new JSONArray();
            for (JSONObject gif : catalogue.findGifs(query, parseInt(params.get("p"), 1), parseInt(params.get("size"), 30))) {
                list.put(catalogue.gifJson(gif, base));
            }
            return ok(list);
        }
        if (path.equals("/hot/keyword")) {
            JSONArray words = catalogue.data.getJSONArray("hot_keywords");
            JSONArray list = new JSONArray();
            for (int i = 0; i < words.length(); i++) {
                list.put(new JSONObject().put("text", words.getString(i)));
            }
            return ok(list);
        }
        if (path.equals("/whitelist/check")) {
            JSONObject whitelist = catalogue.data.getJSONObject("whitelist");
            int version = whitelist.getInt("version");
            boolean current = parseInt(params.get("version"), -1) == version;
            JSONArray list = new JSONArray();
            JSONArray words = whitelist.getJSONArray("words");
            for (int i = 0; !current && i < words.length(); i++) {
                list.put(new JSONObject().put("text", words.getString(i)).put("type", 0));
            }
            return ok(new JSONObject().put("version", version).put("reset", !current).put("list", list));
        }
        if (path.equals("/promotion/config")) {
            JSONObject config = new JSONObject(catalogue.data.getJSONObject("promotion_config").toString());
            JSONObject placements = config.getJSONObject("prefKeys");
            for (Iterator<String> names = placements.keys(); names.hasNext(); ) {
                JSONArray promotions = placements.getJSONArray(names.next());
                for (int i = 0; i < promotions.length(); i++) {
                    JSONObject popup = promotions.getJSONObject(i).getJSONObject("promotion_open").optJSONObject("popup");
                    if (popup != null) {
                        popup.put("url", Catalogue.url(base, popup.getString("url")));
                    }
                }
            }
            return ok(config);
        }
        if (path.equals("/emoji/promotion/codes")) {
            JSONArray list = new JSONArray();
            for (JSONObject promotion : promotions(request.bodyJson().optJSONArray("codes"))) {
                list.put(catalogue.promotionJson(promotion, base));
            }
            return ok(list);
        }
        if (path.equals("/new/promotion/codes") || path.equals("/emoji/promotion/emo/codes")) {
            JSONArray codes = request.bodyJson().optJSONArray("codes");
            JSONArray plain = new JSONArray();
            for (int i = 0; codes != null && i < codes.length(); i++) {
                Object code = codes.get(i);
                plain.put(code instanceof JSONObject ? ((JSONObject) code).optString("code") : code);
            }
            JSONArray list = new JSONArray();
            for (JSONObject promotion : promotions(plain)) {
                list.put(new JSONObject().put("code", promotion.getString("code")).put("image_type", promotion.getInt("image_type"))
                        .put("promotion_info", new JSONObject()
                                .put("guid", "pr-" + promotion.getString("code"))
                                .put("promotion_begin_time", promotion.getLong("begin"))
                                .put("promotion_end_time", promotion.getLong("end"))
                                .put("show_times", promotion.getInt("show_times"))
                                .put("show_intervals", promotion.getInt("show_intervals"))
                                .put("promotion_icon", Catalogue.url(base, promotion.getString("icon")))
                                .put("promotion_text_list", promotion.getJSONArray("texts"))
                                .put("promotion_open", catalogue.openJson(promotion, base))));
            }
            return ok(list);
        }
        if (path.startsWith("/user/collect/")) {
            return collect(path.substring("/user/collect/".length()), params, request, base);
        }
        if (path.equals("/event/callback")) {
            JSONObject body = request.bodyJson();
            JSONArray events = body.optJSONArray("event_list");
            for (int i = 0; events != null && i < events.length(); i++) {
                Object event = events.get(i);
                JSONObject json = event instanceof JSONObject ? (JSONObject) event : new JSONObject(event.toString());
                server.events.add(json.put("openid", body.optString("openid", params.get("openid"))));
            }
            return ok("ok");
        }
        return error(404, "no such path " + path);
    }

    /** A user's collection, newest first: list, add, del (by code or GIF id), top (moves them first). */
    private JSONObject collect(String action, Map<String, String> params, StubServer.Request request, String base) throws Exception {
        String owner = params.containsKey("openid") ? params.get("openid") : params.get("third_key");
        if (owner == null) {
            return error(40001, "no user");
        }
        synchronized (collections) {
            List<JSONObject> items = collections.get(owner);
            if (items == null) {
                items = new ArrayList<JSONObject>();
                collections.put(owner, items);
            }
            if (action.equals("list")) {
                return ok(new JSONArray(items));
            }
            if (action.equals("add")) {
                String type = params.get("emoji_type");
                String id = params.get("emoji_data");
                JSONObject existing = find(items, id);
                if (existing != null) {
                    return ok(existing);
                }
                JSONObject emoji;
                if ("gif".equals(type) && catalogue.gifs.containsKey(id)) {
                    emoji = catalogue.gifJson(catalogue.gifs.get(id), base);
                } else if ("emoji".equals(type) && catalogue.emojisByCode.containsKey(id)) {
                    JSONObject json = catalogue.emojiJson(catalogue.emojisByCode.get(id), base);
                    byte[] main = catalogue.file(catalogue.emojisByCode.get(id).getString("main"));
                    emoji = new JSONObject().put("guid", json.getString("guid")).put("code", id)
                            .put("text", json.getString("emo_text")).put("thumb", json.getString("thumbail"))
                            .put("main", json.getString("main_image")).put("package_id", json.getString("package_id"))
                            .put("width", Catalogue.size(main)[0]).put("height", Catalogue.size(main)[1])
                            .put("classify", 0).put("fsize", main.length);
                } else {
                    return error(404, "nothing to collect for " + type + " " + id);
                }
                if (items.size() >= COLLECTION_LIMIT) {
                    return error(4003, "collection full");
                }
                JSONObject item = new JSONObject().put("emoji_type", type).put("emoji", emoji);
                items.add(0, item);
                return ok(item);
            }
            JSONArray codes = request.bodyJson().optJSONArray("codes");
            List<JSONObject> chosen = new ArrayList<JSONObject>();
            for (int i = 0; codes != null && i < codes.length(); i++) {
                JSONObject item = find(items, codes.getString(i));
                if (item != null) {
                    chosen.add(item);
                }
            }
            items.removeAll(chosen);
            if (action.equals("top")) {
                items.addAll(0, chosen);
            } else if (!action.equals("del")) {
                return error(404, "no such path /user/collect/" + action);
            }
            return ok("true");
        }
    }

    private static JSONObject find(List<JSONObject> items, String id) throws JSONException {
        for (JSONObject item : items) {
            JSONObject emoji = item.getJSONObject("emoji");
            String identifier = "gif".equals(item.getString("emoji_type")) ? emoji.getString("guid") : emoji.getString("code");
            if (identifier.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private List<JSONObject> promotions(JSONArray codes) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject promotion = catalogue.promotion(codes.optString(i));
            if (promotion != null) {
                found.add(promotion);
            }
        }
        return found;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONObject error(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("msg", message).put("message", message);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", "ok").put("message", "ok").put("data", data);
    }
}
