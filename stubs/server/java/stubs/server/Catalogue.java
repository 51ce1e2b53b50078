package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the servers' catalogue, which can't be had here: the packages, emojis, categories,
 * banner, GIFs, keywords and promotions of stubs/server/data/catalogue.json, with the image files
 * beside it, written out in the JSON shapes the SDKs' parsers read. Image references in the data
 * are file names; they become URLs under the server's own origin.
 */
class Catalogue {

    final JSONObject data;
    final File files;
    final Map<String, JSONObject> packages = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> emojisByCode = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> emojisByGuid = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> packageOfEmoji = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> gifs = new LinkedHashMap<String, JSONObject>();

    Catalogue(File dataDir) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()),
                StandardCharsets.UTF_8));
        files = new File(dataDir, "files");
        JSONArray packageList = data.getJSONArray("packages");
        for (int i = 0; i < packageList.length(); i++) {
            JSONObject pkg = packageList.getJSONObject(i);
            packages.put(pkg.getString("guid"), pkg);
            JSONArray emojis = pkg.getJSONArray("emojis");
            for (int j = 0; j < emojis.length(); j++) {
                JSONObject emoji = emojis.getJSONObject(j);
                emojisByCode.put(emoji.getString("code"), emoji);
                emojisByGuid.put(emoji.getString("guid"), emoji);
                packageOfEmoji.put(emoji.getString("guid"), pkg);
            }
        }
        JSONArray categoryList = data.getJSONArray("categories");
        for (int i = 0; i < categoryList.length(); i++) {
            categories.put(categoryList.getJSONObject(i).getString("code"), categoryList.getJSONObject(i));
        }
        JSONArray gifList = data.getJSONArray("gifs");
        for (int i = 0; i < gifList.length(); i++) {
            gifs.put(gifList.getJSONObject(i).getString("guid"), gifList.getJSONObject(i));
        }
    }

    JSONObject app(String appId) throws JSONException {
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("app_id").equals(appId)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject platform(String platformId) throws JSONException {
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).optString("platform_id").equals(platformId)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    static String url(String base, String file) {
        return file == null || file.length() == 0 ? "" : base + "/files/" + file;
    }

    JSONObject emojiJson(JSONObject emoji, String base) throws JSONException {
        JSONObject pkg = packageOfEmoji.get(emoji.getString("guid"));
        JSONArray tags = new JSONArray();
        JSONArray keywords = emoji.optJSONArray("keywords");
        for (int i = 0; keywords != null && i < keywords.length(); i++) {
            tags.put(new JSONObject().put("guid", emoji.getString("guid") + "-" + i).put("label", keywords.getString(i)));
        }
        return new JSONObject()
                .put("guid", emoji.getString("guid"))
                .put("emo_code", emoji.getString("code"))
                .put("emo_text", emoji.getString("text"))
                .put("thumbail", url(base, emoji.getString("thumb")))
                .put("main_image", url(base, emoji.getString("main")))
                .put("package_id", pkg.getString("guid"))
                .put("is_emoji", pkg.getBoolean("is_emoji"))
                .put("display_order", indexOf(pkg.getJSONArray("emojis"), emoji))
                .put("tags", tags);
    }

    private static int indexOf(JSONArray list, JSONObject item) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    JSONObject packageJson(JSONObject pkg, String base) throws JSONException {
        JSONObject json = new JSONObject()
                .put("guid", pkg.getString("guid"))
                .put("name", pkg.getString("name"))
                .put("intro", pkg.getString("intro"))
                .put("description", pkg.getString("intro"))
                .put("copyright", pkg.getString("copyright"))
                .put("type", pkg.getString("type"))
                .put("is_emoji", pkg.getBoolean("is_emoji"))
                .put("createtime", pkg.getLong("createtime"))
                .put("updatetime", pkg.getLong("updatetime"))
                .put("display_order", new ArrayList<String>(packages.keySet()).indexOf(pkg.getString("guid")))
                .put("chat_icon", url(base, pkg.getString("chat_icon")))
                .put("icon", url(base, pkg.getString("chat_icon")))
                .put("cover", url(base, pkg.getString("cover")))
                .put("banner", url(base, pkg.getString("banner")))
                .put("recommend_pic", url(base, pkg.optString("recommend_pic")))
                .put("promotion", hasPromotion(pkg) ? 1 : 0)
                .put("preload", pkg.optBoolean("preload") ? url(base, pkg.getString("chat_icon")) : "")
                .put("restrict_region", "")
                .put("md5_code", md5Hex(zip(pkg.getString("guid"))));
        JSONObject author = author(pkg.optString("author"));
        if (author != null) {
            json.put("author_detail", new JSONObject()
                    .put("guid", author.getString("guid"))
                    .put("name", author.getString("name"))
                    .put("icon", url(base, author.getString("icon")))
                    .put("description", author.getString("description")));
        }
        JSONArray emojis = new JSONArray();
        JSONArray list = pkg.getJSONArray("emojis");
        for (int i = 0; i < list.length(); i++) {
            emojis.put(emojiJson(list.getJSONObject(i), base));
        }
        json.put("emoticions", emojis);
        return json;
    }

    private boolean hasPromotion(JSONObject pkg) throws JSONException {
        JSONArray emojis = pkg.getJSONArray("emojis");
        for (int i = 0; i < emojis.length(); i++) {
            if (promotion(emojis.getJSONObject(i).getString("code")) != null) {
                return true;
            }
        }
        return false;
    }

    JSONObject author(String guid) throws JSONException {
        JSONArray authors = data.getJSONArray("authors");
        for (int i = 0; i < authors.length(); i++) {
            if (authors.getJSONObject(i).getString("guid").equals(guid)) {
                return authors.getJSONObject(i);
            }
        }
        return null;
    }

    JSONArray packagesJson(JSONArray guids, String base) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < guids.length(); i++) {
            JSONObject pkg = packages.get(guids.getString(i));
            if (pkg != null) {
                list.put(packageJson(pkg, base));
            }
        }
        return list;
    }

    JSONObject categoryJson(JSONObject category, String base) throws JSONException {
        return new JSONObject()
                .put("guid", category.getString("guid"))
                .put("category_name", category.getString("name"))
                .put("code", category.getString("code"))
                .put("isActive", true)
                .put("region", "")
                .put("emoticion_packages", packagesJson(category.getJSONArray("packages"), base));
    }

    JSONObject bannerJson(String guid, String base) throws JSONException {
        JSONArray banners = data.getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            if (banner.getString("guid").equals(guid)) {
                return new JSONObject()
                        .put("guid", banner.getString("guid"))
                        .put("banner_name", banner.getString("name"))
                        .put("code", banner.getString("code"))
                        .put("isActive", true)
                        .put("createtime", banner.getLong("createtime"))
                        .put("updatetime", banner.getLong("updatetime"))
                        .put("emoticion_packages", packagesJson(banner.getJSONArray("packages"), base));
            }
        }
        return null;
    }

    JSONObject gifJson(JSONObject gif, String base) throws JSONException, IOException {
        byte[] bytes = file(gif.getString("file"));
        return new JSONObject()
                .put("guid", gif.getString("guid"))
                .put("text", gif.getString("text"))
                .put("code", gif.getString("guid"))
                .put("thumb", url(base, gif.getString("thumb")))
                .put("gif_thumb", url(base, gif.getString("file")))
                .put("main", url(base, gif.getString("file")))
                .put("width", size(bytes)[0])
                .put("height", size(bytes)[1])
                .put("copyright", "")
                .put("md5", md5Hex(bytes))
                .put("fsize", bytes.length)
                .put("classify", gif.getInt("classify"))
                .put("package_id", gif.getString("package_id"))
                .put("is_animated", gif.getString("is_animated"))
                .put("animated", "1".equals(gif.getString("is_animated")))
                .put("is_tmp_adgif", 0)
                .put("type", gif.getInt("type"));
    }

    JSONObject promotion(String code) throws JSONException {
        JSONArray promotions = data.getJSONArray("promotions");
        for (int i = 0; i < promotions.length(); i++) {
            if (promotions.getJSONObject(i).getString("code").equals(code)) {
                return promotions.getJSONObject(i);
            }
        }
        return null;
    }

    /** A sticker's or GIF's promotion, as the store, the open API and the GIF API give it. */
    JSONObject promotionJson(JSONObject promotion, String base) throws JSONException {
        JSONObject video = promotion.optJSONObject("video");
        return new JSONObject()
                .put("code", promotion.getString("code"))
                .put("promotion_type", promotion.getString("type"))
                .put("promotion_url", url(base, promotion.getString("link")))
                .put("promotion_icon", url(base, promotion.getString("icon")))
                .put("promotion_begin_time", promotion.getLong("begin"))
                .put("promotion_end_time", promotion.getLong("end"))
                .put("promotion_text_list", promotion.getJSONArray("texts"))
                .putOpt("promotion_video_title", video == null ? null : video.getString("title"))
                .putOpt("promotion_video_width", video == null ? null : video.getInt("width"))
                .putOpt("promotion_video_height", video == null ? null : video.getInt("height"))
                .putOpt("promotion_video_detail_url", video == null ? null : url(base, video.getString("detail")));
    }

    /** What a promotion opens, as the GIF API's promotion codes give it: its page, or its video with the page as detail. */
    JSONObject openJson(JSONObject promotion, String base) throws JSONException {
        JSONObject video = promotion.optJSONObject("video");
        JSONObject page = new JSONObject().put("type", "page").put("page", url(base, video == null ? promotion.getString("link") : video.getString("detail")));
        return video == null ? page : new JSONObject().put("type", "video").put("video", new JSONObject().put("url", url(base, promotion.getString("link")))
                .put("width", video.getInt("width")).put("height", video.getInt("height")).put("action", page));
    }

    /**
     * GIFs whose text holds every word of the query (all trending GIFs, by rank, for a null query),
     * cut to the 1-based page of the given size.
     */
    List<JSONObject> findGifs(String query, int page, int size) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (query == null) {
            for (JSONObject gif : gifs.values()) {
                if (gif.optInt("trending") > 0) {
                    found.add(gif);
                }
            }
            found.sort((a, b) -> a.optInt("trending") - b.optInt("trending"));
        } else {
            String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
            for (JSONObject gif : gifs.values()) {
                String text = gif.getString("text").toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words) {
                    all &= text.contains(word);
                }
                if (all) {
                    found.add(gif);
                }
            }
        }
        int from = Math.max(page - 1, 0) * Math.max(size, 1);
        return from >= found.size() ? new ArrayList<JSONObject>()
                : found.subList(from, Math.min(found.size(), from + Math.max(size, 1)));
    }

    /**
     * Keyword index for the shortcut popup: {keyword: [[guid, packageId, emoCode, mainImageFile], ...]},
     * where baseUrl + packageId + "/mainicon/" + mainImageFile is the emoji's main image.
     */
    JSONObject keywordIndex() throws JSONException {
        JSONObject index = new JSONObject();
        for (JSONObject emoji : emojisByGuid.values()) {
            JSONArray keywords = emoji.getJSONArray("keywords");
            for (int i = 0; i < keywords.length(); i++) {
                JSONArray entries = index.optJSONArray(keywords.getString(i));
                if (entries == null) {
                    entries = new JSONArray();
                    index.put(keywords.getString(i), entries);
                }
                entries.put(new JSONArray().put(emoji.getString("guid"))
                        .put(packageOfEmoji.get(emoji.getString("guid")).getString("guid"))
                        .put(emoji.getString("code")).put(emoji.getString("main")));
            }
        }
        return index;
    }

    /** Width and height from a PNG's IHDR or a GIF's logical screen descriptor. */
    static int[] size(byte[] image) {
        if (image[0] == 'G') {
            return new int[] {(image[6] & 0xff) | (image[7] & 0xff) << 8, (image[8] & 0xff) | (image[9] & 0xff) << 8};
        }
        return new int[] {(image[18] & 0xff) << 8 | (image[19] & 0xff), (image[22] & 0xff) << 8 | (image[23] & 0xff)};
    }

    byte[] file(String name) throws IOException {
        File file = new File(files, new File(name).getName());
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /**
     * A package's files in the layout its extractor writes to mmemoji_cache/<guid>/:
     * title_keyboard_icon.png, THUMB_<emojiGuid>.png and IMAGE_<emojiGuid>.gif.
     */
    byte[] zip(String packageGuid) throws JSONException {
        JSONObject pkg = packages.get(packageGuid);
        if (pkg == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            addEntry(zip, "title_keyboard_icon.png", file(pkg.getString("chat_icon")));
            JSONArray emojis = pkg.getJSONArray("emojis");
            for (int i = 0; i < emojis.length(); i++) {
                JSONObject emoji = emojis.getJSONObject(i);
                addEntry(zip, "THUMB_" + emoji.getString("guid") + ".png", file(emoji.getString("thumb")));
                addEntry(zip, "IMAGE_" + emoji.getString("guid") + ".gif", file(emoji.getString("main")));
            }
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addEntry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0L);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
