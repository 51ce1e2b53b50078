/*
 * Passes each package, emoji and event read or write straight through to the EmojiDao singleton,
 * which it looks up again on every call. No state is kept here besides the lazily created
 * instance. Some pairs of methods reach the same DAO call: getEmojiPackages and
 * getDownloadedPackages, and savePackage and saveEmojiPackage. Of the methods here, only
 * getPackageEmojis copies what the DAO returns.
 */
package com.ixdetec.bqmmsdk.packages;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The later engine's name for the engine's database, EmojiDao: downloaded packages, their emojis
 * and the recorded events.
 */
public class EmojiDataManager {

    private static EmojiDataManager instance;

    /**
     * The method is synchronized, so concurrent first calls still create a single instance; every
     * later call also takes the class lock.
     */
    public static synchronized EmojiDataManager getInstance() {
        if (instance == null) {
            instance = new EmojiDataManager();
        }
        return instance;
    }

    public List<EmojiPackage> getEmojiPackages() {
        return EmojiDao.getInstance().getEmojiPackages();
    }

    public List<EmojiPackage> getDownloadedPackages() {
        return EmojiDao.getInstance().getEmojiPackages();
    }

    public void savePackage(EmojiPackage emojiPackage) {
        EmojiDao.getInstance().saveEmojiPackage(emojiPackage);
    }

    public void saveEmojiPackage(EmojiPackage emojiPackage) {
        EmojiDao.getInstance().saveEmojiPackage(emojiPackage);
    }

    public void deletePackage(EmojiPackage emojiPackage) {
        // The package is deleted by its guid, so a null emojiPackage fails here before the DAO is
        // reached.
        EmojiDao.getInstance().deleteEmojiPackage(emojiPackage.getGuid());
    }

    public List<Emoji> getEmojis(String packageGuid) {
        // The DAO's list is returned as is; use getPackageEmojis when the caller needs to modify
        // the result.
        return EmojiDao.getInstance().getEmojisByPackage(packageGuid);
    }

    /**
     * A list of its own, which the caller may change.
     */
    public List<Emoji> getPackageEmojis(String packageGuid) {
        return new ArrayList<Emoji>(EmojiDao.getInstance().getEmojisByPackage(packageGuid));
    }

    public void saveEmoji(Emoji emoji) {
        EmojiDao.getInstance().saveEmoji(emoji);
    }

    public void deleteEmoji(Emoji emoji) {
        EmojiDao.getInstance().deleteEmoji(emoji);
    }

    public long getEventCount() {
        return EmojiDao.getInstance().countEvents();
    }

    /**
     * Takes the oldest recorded events out of the store, at most one batch.
     */
    public List<BQMMEvent> getEvents(int count) {
        return EmojiDao.getInstance().pollEvents(count);
    }

    public void saveEvent(BQMMEvent event) {
        EmojiDao.getInstance().saveEvent(event);
    }

    public void saveEvents(List<BQMMEvent> events) {
        EmojiDao.getInstance().saveEvents(events);
    }
}
