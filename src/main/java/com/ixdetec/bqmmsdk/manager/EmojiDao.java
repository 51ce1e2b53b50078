/*
 * Keeps the SDK's local tables of image records, web GIF entries, emojis, emoji packages,
 * statistics events and promotion links, all through one Database handle opened on first use with
 * the context held by SdkManager. initDatabase must run before that first use: it registers schema
 * version 5 and the upgrade steps that add columns. Most save methods look up existing rows by a
 * key column, copy the found id onto the passed object and update, or insert when nothing matches.
 * String keys placed into WHERE clauses are first passed through UrlEncoder.encode, except the
 * parameter-bound guid lookup and the promotion-link key.
 */
package com.ixdetec.bqmmsdk.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.baseframe.database.Database;
import com.ixdetec.baseframe.storage.UrlEncoder;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.ImageRecord;
import com.ixdetec.bqmmsdk.bean.PromotionLink;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * db manager, add, delete, search for main images, thumb images and other emoji
 * informations
 */
public final class EmojiDao {

    /**
     * Shared by every method; opened once in the constructor and never replaced afterwards.
     */
    private Database database;
    private static EmojiDao instance;

    /**
     * Reads the context from SdkManager, so SdkManager.init must have set it before the first
     * getInstance call.
     */
    private EmojiDao() {
        this.database = Database.open(SdkManager.getInstance()
                .getContext());
    }

    /**
     * Synchronized so concurrent first calls, such as one from the background thread in
     * SdkManager.clearGifCache, create only one instance.
     */
    public static synchronized EmojiDao getInstance() {
        if (instance == null) {
            instance = new EmojiDao();
        }
        return instance;
    }

    public static void initDatabase(final Context context) {
        // Each block below checks oldVersion on its own, so upgrades are cumulative: a database at
        // version 1 runs all four blocks, one at version 3 runs only the version 4 and 5 blocks.
        Database.UpgradeListener listener = new Database.UpgradeListener() {
            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion) {
                // 按旧版本逐级补充新增字段
                if (oldVersion < 2) {
                    DensityUtils
                            .addColumns(database, EmojiPackage.class,
                                    new String[] { "tab_type", "promotion",
                                            "is_emoji", "recommend_pic" });
                    DensityUtils.addColumn(database, Emoji.class, "isEmoji");
                    StringBuilder sbDefalt = new StringBuilder();
                    sbDefalt.append("UPDATE ")
                            .append(DensityUtils
                                    .getTableName(EmojiPackage.class))
                            .append(" SET is_emoji= 0 WHERE isDefaultPackage = '1'");
                    StringBuilder sbDefaultEmoji = new StringBuilder();
                    sbDefaultEmoji.append("UPDATE ")
                            .append(DensityUtils
                                    .getTableName(EmojiPackage.class))
                            .append(" SET is_emoji= 1 WHERE isDefaultPackage = '0'");
                    StringBuilder sbNotDefaultEmoji = new StringBuilder();
                    sbNotDefaultEmoji
                            .append("UPDATE ")
                            .append(DensityUtils.getTableName(Emoji.class))
                            .append(" SET isEmoji= 0 WHERE isDefaultEmoji = '1'");
                    StringBuilder sbNotDefault = new StringBuilder();
                    sbNotDefault
                            .append("UPDATE ")
                            .append(DensityUtils.getTableName(Emoji.class))
                            .append(" SET isEmoji= 1 WHERE isDefaultEmoji = '0'");
                    // These UPDATEs run only after the columns above are added, because they write
                    // into the new is_emoji and isEmoji columns; default packages and emojis get
                    // 0, the others get 1.
                    database.execSQL(sbDefalt.toString());
                    database.execSQL(sbDefaultEmoji.toString());
                    database.execSQL(sbNotDefaultEmoji.toString());
                    database.execSQL(sbNotDefault.toString());
                }
                if (oldVersion < 3) {
                    DensityUtils.addColumn(database, EmojiPackage.class,
                            "preload");
                }
                if (oldVersion < 4) {
                    DensityUtils.addColumns(database, EmojiPackage.class,
                            new String[] { "authorGUID", "authorName",
                                    "authorIcon", "authorDescription" });
                }
                if (oldVersion < 5) {
                    DensityUtils.addColumn(database, BQMMEvent.class, "open_id");
                }
            }
        };
        // Version 5 matches the highest oldVersion check in the listener; a new schema step would
        // raise both together.
        Database.init(context, 5, listener);
    }

    public final List<ImageRecord> getImageRecords() {
        return database.findAll(ImageRecord.class);
    }

    public final void deleteImageRecord(ImageRecord imageRecord) {
        database.delete(imageRecord);
    }

    public final List<ImageRecord> getImageRecords(int urlHash) {
        return database.findAllByWhere(ImageRecord.class, "urlHash=" + urlHash);
    }

    /**
     * Replaces rather than updates: each stored row with the same urlHash is deleted through the
     * passed object after its id is copied onto it, then the object is saved as a new row.
     */
    public final void saveImageRecord(ImageRecord imageRecord) {
        List<ImageRecord> imageRecords = database.findAllByWhere(ImageRecord.class,
                "urlHash=" + imageRecord.getUrlHash());
        if (imageRecords != null && imageRecords.size() > 0) {
            for (ImageRecord ir : imageRecords) {
                imageRecord.setId(ir.getId());
                database.delete(imageRecord);
            }
        }
        database.save(imageRecord);
    }

    /**
     * Returns every WebGifInfo row and deletes each one, leaving the table empty;
     * clearGifCache(true) uses the returned list to remove the matching files.
     */
    public List<WebGifInfo> loadWebGifInfos() {
        List<WebGifInfo> webGifInfos = database.findAll(WebGifInfo.class);
        for (int i = 0; i < webGifInfos.size(); i++) {
            WebGifInfo webGifInfo = webGifInfos.get(i);
            database.delete(webGifInfo);
        }
        return webGifInfos;
    }

    /**
     * Keeps at most 100 entries: rows come ordered by lastVisitTime and the first size - 100 are
     * deleted and returned. With 130 rows, indexes 0 to 29 go and 100 remain; at 100 or fewer
     * nothing is removed and the returned list is empty.
     */
    public List<WebGifInfo> getExpiredWebGifInfos() {
        List<WebGifInfo> webGifInfos = database.findAllOrderBy(WebGifInfo.class,
                "lastVisitTime");
        List<WebGifInfo> expiredWebGifInfos = new ArrayList<WebGifInfo>();
        int size = webGifInfos.size();
        if (size > 100) {
            for (int i = 0; i < size - 100; i++) {
                database.delete(webGifInfos.get(i));
                expiredWebGifInfos.add(webGifInfos.get(i));
            }
        }
        return expiredWebGifInfos;
    }

    public void saveWebGifInfo(WebGifInfo webGifInfo) {
        // Stamping the visit time on every save is what the lastVisitTime ordering in
        // getExpiredWebGifInfos works from.
        webGifInfo.setLastVisitTime(System.currentTimeMillis());
        List<WebGifInfo> webGifInfos = database.findAllByWhere(
                WebGifInfo.class,
                "gifGuid='" + UrlEncoder.encode(webGifInfo.getGifGuid())
                        + "' AND packageGuid='"
                        + UrlEncoder.encode(webGifInfo.getPackageGuid()) + "'");
        // Rows are keyed by gifGuid plus packageGuid; each match is overwritten with this object
        // by taking its id, otherwise a new row is inserted.
        if (webGifInfos != null && webGifInfos.size() > 0) {
            for (int i = 0; i < webGifInfos.size(); i++) {
                webGifInfo.setId(webGifInfos.get(i).getId());
                database.update(webGifInfo);
            }
        } else {
            database.save(webGifInfo);
        }
    }

    /**
     * Same upsert pattern as saveWebGifInfo, keyed by guid alone; every row with that guid
     * receives the update.
     */
    public void saveEmoji(Emoji emoji) {
        List<Emoji> emojis = database.findAllByWhere(Emoji.class,
                "guid='" + UrlEncoder.encode(emoji.getGuid()) + "'");
        if (emojis != null && emojis.size() > 0) {
            for (int i = 0; i < emojis.size(); i++) {
                emoji.setId(emojis.get(i).getId());
                database.update(emoji);
            }
        } else {
            database.save(emoji);
        }
    }

    public final List<Emoji> getAllEmojis() {
        return database.findAll(Emoji.class);
    }

    public final List<Emoji> getEmojisByGuid(String guid) {
        // Binds guid as a query argument instead of encoding it into the clause like the other
        // lookups in this class.
        return database.findAllByWhere(Emoji.class, "guid=?", new String[] { guid });
    }

    public final void deleteEmoji(Emoji emoji) {
        database.delete(emoji);
    }

    public final List<Emoji> getEmojisByCode(String code) {
        // An empty or null code returns an empty list, never null, which getFirstEmojisByCodes
        // depends on when it calls size().
        if (TextUtils.isEmpty(code)) {
            return new ArrayList<Emoji>();
        } else {
            return database.findAllByWhere(Emoji.class,
                    "emoCode='" + UrlEncoder.encode(code) + "'");
        }
    }

    public final List<Emoji> getEmojisByImage(String image) {
        String encodeUrl = "'" + UrlEncoder.encode(image) + "'";
        // One encoded value is compared against both the mainImage and thumbail columns, so a
        // match on either image returns the emoji.
        return database.findAllByWhere(Emoji.class, "mainImage=" + encodeUrl
                + " or thumbail=" + encodeUrl);
    }

    public List<Emoji> getEmojisByPackage(String packageGuid) {
        return database.findAllByWhere(Emoji.class,
                "packageId='" + UrlEncoder.encode(packageGuid) + "'");
    }

    public void deleteEmojisByPackage(String packageGuid) {
        database.deleteByWhere(Emoji.class, "packageId='" + UrlEncoder.encode(packageGuid)
                + "'");
    }

    /**
     * Returns null for an empty list, otherwise the first stored emoji for each code that has one,
     * in the order of the codes; codes "a" and "b" where only "a" matches yield one element.
     */
    public final List<Emoji> getFirstEmojisByCodes(List<String> codes) {
        if (codes.size() <= 0) {
            return null;
        }
        List<Emoji> emojis = new ArrayList<Emoji>();
        for (int i = 0; i < codes.size(); i++) {
            List<Emoji> tempEmojis = getEmojisByCode(codes.get(i));
            if (tempEmojis.size() > 0 && tempEmojis.get(0) != null) {
                emojis.add(tempEmojis.get(0));
            }
        }
        return emojis;
    }

    /**
     * Unlike saveEmoji, only the first row with this guid receives the update.
     */
    public final void saveEmojiPackage(EmojiPackage emojiPackage) {
        List<EmojiPackage> emojiPackages = database.findAllByWhere(EmojiPackage.class,
                "guid='" + UrlEncoder.encode(emojiPackage.getGuid()) + "'");
        if (emojiPackages != null && emojiPackages.size() > 0) {
            emojiPackage.setId(emojiPackages.get(0).getId());
            database.update(emojiPackage);
        } else {
            database.save(emojiPackage);
        }
    }

    public final List<EmojiPackage> getEmojiPackages() {
        return database.findAll(EmojiPackage.class);
    }

    public final List<EmojiPackage> getEmojiPackagesByGuid(String guid) {
        return database.findAllByWhere(EmojiPackage.class,
                "guid='" + UrlEncoder.encode(guid) + "'");
    }

    public final void deleteEmojiPackage(String guid) {
        database.deleteByWhere(EmojiPackage.class, "guid='" + UrlEncoder.encode(guid) + "'");
    }

    public final void saveEvent(BQMMEvent event) {
        database.save(event);
    }

    public final void saveEvents(List<BQMMEvent> events) {
        database.saveAll(events);
    }

    public final List<BQMMEvent> pollEvents(int len) {
        // Reads up to len events and then deletes up to len rows from the table.
        List<BQMMEvent> events = database
                .findLimit(BQMMEvent.class, len);
        database.deleteLimit(BQMMEvent.class, len);
        return events;
    }

    public final long countEvents() {
        return database.count(BQMMEvent.class);
    }

    public final long countPromotionLinks() {
        return database.count(PromotionLink.class);
    }

    /**
     * String.valueOf turns a null key into the text "null", so a null key matches rows whose key
     * is that literal word.
     */
    public final List<PromotionLink> getPromotionLinks(int type, String key) {
        // 转义单引号，避免拼接 SQL 时被注入
        return database.findAllByWhere(PromotionLink.class, "type=" + type + " and key='"
                + String.valueOf(key).replace("'", "''") + "'");
    }

    /**
     * Removes every promotion link whose endTime is below the current System.currentTimeMillis()
     * value.
     */
    public final void deleteExpiredPromotionLinks() {
        StringBuilder builder = new StringBuilder();
        builder.append("endTime<").append(System.currentTimeMillis());
        database.deleteByWhere(PromotionLink.class, builder.toString());
    }

    /**
     * Inserts any entity type without the lookup-and-update step the typed save methods perform.
     */
    public final void saveObject(Object object) {
        database.save(object);
    }
}
