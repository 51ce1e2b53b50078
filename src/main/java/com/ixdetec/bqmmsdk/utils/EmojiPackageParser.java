/*
 * Builds the SDK's built-in emoji package from a JSON string held in code and stores it for later
 * use. createDefaultPackage rewrites the URL host in that string. parsePackage then copies the
 * package-level keys into an EmojiPackage and passes the emoji array to parseEmojis, which turns
 * each element into an Emoji through parseEmoji. cacheEmojiPackage hands the package and each of
 * its emojis to the DownloadManager singleton. Every method is static and keeps no state of its
 * own, and parse failures travel up as JSONException to the single catch in createDefaultPackage.
 */
package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.DownloadManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.valnezo.util.ServerOrigin;

/**
 * 主要用于解析默认表情包，然后缓存默认表情包
 */

public class EmojiPackageParser {

    /**
     * Parses the built-in package JSON and saves the package and its emojis through
     * DownloadManager on every call, so repeated calls save the same guids again.
     */
    public static EmojiPackage createDefaultPackage() {
        // Package keys sit beside an emoticions array of emoji objects, and every URL in the
        // string begins with the same host prefix that the next statement rewrites. A URL added
        // here must use that exact prefix to be rewritten too.
        String defaultEmoji = "{\"guid\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"name\":\"精选表情\",\"banner\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/banner/1469097895308_750x400.jpg\",\"intro\":\"超多表情助你聊天嗨到爆！卖萌傲娇萌贱都可以，骚年，约么？\",\"briefIntro\":\"卖萌傲娇萌贱都可以\",\"copyright\":\"示例工作室\",\"author\":\"示例工作室\",\"createtime\":1469004803000,\"updatetime\":1469185163000,\"emoticions\":[{\"guid\":\"4807642f75174ded87f8cf2dfa25d4b8\",\"thumbail\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004703328_01.png\",\"tags\":null,\"keyword\":[{\"guid\":\"25f844f034214975b324449266c12bbb\",\"category\":\"联想关键词\",\"text\":\"伤心\",\"createtime\":1467882813000,\"emoji\":null}],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"Hi\",\"emo_code\":\"mrdh\",\"main_image\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004703228_01.gif\",\"is_emoji\":false,\"display_order\":1,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"e0eb4552ad2d4d3eab41e73e51f73c3c\",\"thumbail\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004703564_02.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"爱你\",\"emo_code\":\"mrdqq\",\"main_image\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004703550_02.gif\",\"is_emoji\":false,\"display_order\":2,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"4c6cfc514ce44b66b8d1906752e48189\",\"thumbail\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004704105_03.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"鼓掌\",\"emo_code\":\"mrdbgz\",\"main_image\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004703844_03.gif\",\"is_emoji\":false,\"display_order\":3,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"a2603b97a9b849fdae7cca43ec89d754\",\"thumbail\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004704713_04.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"生气\",\"emo_code\":\"mrdsq\",\"main_image\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004704339_04.gif\",\"is_emoji\":false,\"display_order\":4,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"3c0936d2ea9e42cc98c6f6daa1964aa7\",\"thumbail\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004705332_05.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"送花\",\"emo_code\":\"mrdsh\",\"main_image\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004705032_05.gif\",\"is_emoji\":false,\"display_order\":5,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"4c6fc4bb60534924b4354fdd1d2f301b\",\"thumbail\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004705657_06.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"泪奔\",\"emo_code\":\"mrdlb\",\"main_image\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004705573_06.gif\",\"is_emoji\":false,\"display_order\":6,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"23d100e0e8a847a4b68016b0d08b1d52\",\"thumbail\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004706182_07.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"红包\",\"emo_code\":\"mrdfhb\",\"main_image\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004706004_07.gif\",\"is_emoji\":false,\"display_order\":7,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null},{\"guid\":\"5d1bbeb9838a45d9bb1bd0385e6bd8f3\",\"thumbail\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/thumicon/1469004706669_08.png\",\"tags\":null,\"keyword\":[],\"source\":\"\",\"industry\":\"\",\"emo_text\":\"惊吓\",\"emo_code\":\"mrdjx\",\"main_image\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/mainicon/1469004706641_08.gif\",\"is_emoji\":false,\"display_order\":8,\"package_id\":\"0deac6c5657241fba7e17b3956fcb8e0\",\"sdk_type\":null}],\"type\":\"dynamic\",\"cover\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/cover/1469097865862_240x240.png\",\"promotion\":0,\"preload\":\"\",\"source\":\"\",\"industry\":\"\",\"chat_icon\":\"http://cdn.emoji.example/@/emoticonPacket/0deac6c5657241fba7e17b3956fcb8e0/chaticon/1469004682730_50x50.png\",\"is_emoji\":false,\"recommend_pic\":\"\",\"sale_area\":\"\",\"show_copyright\":false}";
        // Starting from an empty bean leaves an object to cache and return when parsing throws
        // before the parsed result is assigned.
        EmojiPackage emojiPackage = new EmojiPackage();
        try {
            // The embedded package has eight emojis with display_order 1 to 8. It has no
            // package-level display_order key, so that field keeps its default.
            JSONObject jsonEmojiPackage = new JSONObject(defaultEmoji.replace("http://cdn.emoji.example", ServerOrigin.apply("http://cdn.emoji.example")));
            // parsePackage returns null only for a null object, and this one was just built, so
            // emojiPackage stays non-null on success.
            emojiPackage = parsePackage(jsonEmojiPackage);
        } catch (JSONException e) {
            // The exception is only printed, and control falls through to caching whatever package
            // object is held at that point.
            e.printStackTrace();
        }
        // Caching sits outside the try, so it runs whether or not parsing succeeded. The object
        // returned is the same one that was saved.
        cacheEmojiPackage(emojiPackage);
        return emojiPackage;
    }

    private static void cacheEmojiPackage(EmojiPackage emojiPackage) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.savePackage(emojiPackage);
        // The package is saved first, then each of its emojis separately.
        for (int i = 0; i < emojiPackage.getEmojis().size(); i++) {
            // Emojis are saved in list order, which is the JSON array order; for the embedded data
            // that means eight saveEmoji calls, for display_order 1 through 8.
            downloadManager.saveEmoji(emojiPackage.getEmojis().get(i));
        }
    }

    /**
     * Package fields are optional: a missing key or a JSON null leaves the bean's default. JSON
     * keys not read here, such as briefIntro, source or sale_area, are ignored.
     */
    private static EmojiPackage parsePackage(JSONObject jsonObject) throws JSONException {
        EmojiPackage emojiPackage;
        // createDefaultPackage always passes a freshly constructed JSONObject, so that call path
        // never takes this branch.
        if (jsonObject == null) {
            return null;
        }
        // The bean is created only after the null check, so a null input yields null rather than
        // an empty package.
        emojiPackage = new EmojiPackage();
        // isNull is true both for a missing key and for a JSON null value. Each check of this form
        // therefore guards the typed getter that follows, which would throw on a missing key.
        if (!jsonObject.isNull("guid")) {
            emojiPackage.setGuid(jsonObject.getString("guid"));
        }
        if (!jsonObject.isNull("name")) {
            emojiPackage.setName(jsonObject.getString("name"));
        }
        if (!jsonObject.isNull("banner")) {
            emojiPackage.setBanner(jsonObject.getString("banner"));
        }
        if (!jsonObject.isNull("intro")) {
            emojiPackage.setIntro(jsonObject.getString("intro"));
        }
        if (!jsonObject.isNull("copyright")) {
            emojiPackage.setCopyright(jsonObject.getString("copyright"));
        }
        if (!jsonObject.isNull("author")) {
            emojiPackage.setAuthor(jsonObject.getString("author"));
        }
        // createtime and updatetime are epoch milliseconds passed straight to Date.
        if (!jsonObject.isNull("createtime")) {
            emojiPackage.setCreatetime(new Date(jsonObject.getLong("createtime")));
        }
        if (!jsonObject.isNull("updatetime")) {
            emojiPackage.setUpdatetime(new Date(jsonObject.getLong("updatetime")));
        }
        if (!jsonObject.isNull("display_order")) {
            emojiPackage.setDisplayOrder(jsonObject.getInt("display_order"));
        }
        // The key must match the payload's spelling exactly. An empty array gives an empty list,
        // not null.
        if (!jsonObject.isNull("emoticions")) {
            // parseEmojis always receives a non-null array here, because isNull has already
            // excluded a missing or null key.
            emojiPackage.setEmojis(parseEmojis(jsonObject.getJSONArray("emoticions")));
        }
        if (!jsonObject.isNull("type")) {
            emojiPackage.setType(jsonObject.getString("type"));
        }
        if (!jsonObject.isNull("chat_icon")) {
            emojiPackage.setChatIcon(jsonObject.getString("chat_icon"));
        }
        if (!jsonObject.isNull("cover")) {
            emojiPackage.setCover(jsonObject.getString("cover"));
        }
        if (!jsonObject.isNull("promotion")) {
            // For the embedded data this reads the number 0 and stores it.
            emojiPackage.setPromotion(jsonObject.getInt("promotion"));
        }
        if (!jsonObject.isNull("is_emoji")) {
            // The embedded package has is_emoji false, so the bean gets an explicit false rather
            // than keeping its default.
            emojiPackage.setIs_emoji(jsonObject.getBoolean("is_emoji"));
        }
        if (!jsonObject.isNull("recommend_pic")) {
            emojiPackage.setRecommend_pic(jsonObject.getString("recommend_pic"));
        }
        if (!jsonObject.isNull("md5_code")) {
            // The JSON key is md5_code while the setter is setMd5. The embedded data has neither
            // md5_code nor restrict_region, so both fields keep their defaults.
            emojiPackage.setMd5(jsonObject.getString("md5_code"));
        }
        if (!jsonObject.isNull("preload")) {
            emojiPackage.setPreload(jsonObject.getString("preload"));
        }
        if (!jsonObject.isNull("restrict_region")) {
            emojiPackage.setRestrict_region(jsonObject.getString("restrict_region"));
        }
        // Every package parsed here is marked default with tab type "2", whatever the JSON says.
        emojiPackage.setIsDefaultPackage("1");
        emojiPackage.setTab_type("2");
        return emojiPackage;
    }

    /**
     * Returns null only for a null array; a null returned by parseEmoji is added to the list as it
     * is. getJSONObject throws JSONException when an element is not an object, and that aborts the
     * whole package parse up to the catch in createDefaultPackage.
     */
    private static List<Emoji> parseEmojis(JSONArray jsonEmojis) throws JSONException {
        if (jsonEmojis == null) {
            return null;
        }
        List<Emoji> emojis = new ArrayList<Emoji>();
        // Index i of the array becomes index i of the list, so the JSON order carries through to
        // the order in which emojis are cached.
        for (int i = 0; i < jsonEmojis.length(); i++) {
            Emoji emoji = parseEmoji(jsonEmojis.getJSONObject(i));
            emojis.add(emoji);
        }
        return emojis;
    }

    /**
     * guid, emo_text, emo_code and thumbail are required, since getString throws JSONException
     * when any of them is missing. main_image, package_id and is_emoji are optional. Per-emoji
     * keyword arrays are not read.
     */
    private static Emoji parseEmoji(JSONObject jsonEmoji) throws JSONException {
        if (jsonEmoji == null) {
            return null;
        }
        Emoji emoji = new Emoji();
        // The four required reads run first, so a missing guid or emo_text throws before any
        // optional field is touched, and the partly built Emoji is dropped along with the whole
        // parse.
        emoji.setGuid(jsonEmoji.getString("guid"));
        emoji.setEmoText(jsonEmoji.getString("emo_text"));
        emoji.setEmoCode(jsonEmoji.getString("emo_code"));
        // The key thumbail matches the payload's own spelling, and the setter uses the same
        // spelling.
        emoji.setThumbail(jsonEmoji.getString("thumbail"));
        if (!jsonEmoji.isNull("main_image")) {
            emoji.setMainImage(jsonEmoji.getString("main_image"));
        }
        // Because isNull is true for a missing key, the get call is reached only when the key
        // exists with a non-null value, so it cannot throw here.
        if (!jsonEmoji.isNull("package_id") && jsonEmoji.get("package_id") != null) {
            emoji.setPackageId(jsonEmoji.getString("package_id"));
        }
        if (!jsonEmoji.isNull("is_emoji")) {
            // Each embedded emoji has is_emoji false, so every default emoji gets an explicit
            // false.
            emoji.setIsEmoji(jsonEmoji.getBoolean("is_emoji"));
        }
        return emoji;
    }

}
