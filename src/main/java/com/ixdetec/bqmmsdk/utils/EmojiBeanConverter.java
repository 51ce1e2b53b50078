/*
 * Maps the server's emoticon, package, banner and category models to the SDK's own beans by
 * copying fields one by one. Category and banner conversion goes through convertPackages, which
 * marks every package as downloaded. Package conversion in turn goes through convertEmoticons,
 * which converts each emoticon. A null list returns null, except in convertCategories, which needs
 * a non-null list.
 */
package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.baseframe.utils.StorageUtils;
import com.ixdetec.bqmmsdk.bean.AdBannerInfoBean;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.sop.api.models.open.modelinfos.AdBannerInfo;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;

import java.util.ArrayList;
import java.util.List;

public class EmojiBeanConverter {

	/**
	 * The ishaddown flag is copied onto the bean and decides whether a local chat-icon path is
	 * filled in. Every package produced here is tagged as a default package ("1"), whatever the
	 * source says.
	 */
	public static EmojiPackage convertPackage(Context context, EmoticonPackage emoticonPackage, boolean ishaddown) {
		EmojiPackage emojiPackage = new EmojiPackage();

		emojiPackage.setAuthor(emoticonPackage.getAuthor());
		emojiPackage.setBanner(emoticonPackage.getBanner());
		emojiPackage.setChatIcon(emoticonPackage.getChatIcon());
		// The storage path is only set for downloaded packages, so for others the path stays at
		// the bean's default.
		if (ishaddown) {
			emojiPackage.setPathofchatIcon(StorageUtils.getPackagePath(context, emoticonPackage.getGuid(), "", 0));
		}
		emojiPackage.setCopyright(emoticonPackage.getCopyright());
		emojiPackage.setCover(emoticonPackage.getCover());
		emojiPackage.setCreatetime(emoticonPackage.getCreatetime());
		emojiPackage.setDisplayOrder(emoticonPackage.getDisplayOrder());
		emojiPackage.setGuid(emoticonPackage.getGuid());
		emojiPackage.setIntro(emoticonPackage.getIntro());
		emojiPackage.setName(emoticonPackage.getName());
		emojiPackage.setType(emoticonPackage.getType());
		emojiPackage.setUpdatetime(emoticonPackage.getUpdatetime());
		emojiPackage.setIshaddown(ishaddown);
		emojiPackage.setIsDefaultPackage("1");
		emojiPackage.setPromotion(emoticonPackage.getPromotion());
		emojiPackage.setIs_emoji(emoticonPackage.getIs_emoji());
		emojiPackage.setRecommend_pic(emoticonPackage.getRecommend_pic());
		emojiPackage.setPreload(emoticonPackage.getPreload());
		emojiPackage.setEmojis(convertEmoticons(emoticonPackage.getEmoticions()));
		return emojiPackage;
	}

	/**
	 * Copies the emoticon's display fields into a new Emoji, and copies the package id only when
	 * it is present.
	 */
	public static Emoji convertEmoticon(Emoticon emoticon) {
		Emoji emoji = new Emoji();

		emoji.setGuid(emoticon.getGuid());
		emoji.setEmoCode(emoticon.getEmoCode());
		emoji.setEmoText(emoticon.getEmoText());
		emoji.setMainImage(emoticon.getMainImage());
		emoji.setThumbail(emoticon.getThumbail());
		// A null package id is not copied, so the Emoji keeps whatever package id it was created
		// with.
		if (emoticon.getPackage_id() != null) {
			emoji.setPackageId(emoticon.getPackage_id());
		}
		emoji.setIsEmoji(emoticon.getIsEmoji());
		return emoji;
	}

	/**
	 * A null input gives null rather than an empty list, so callers can tell "no list" from "empty
	 * list". Order and size match the input, one Emoji per Emoticon.
	 */
	public static List<Emoji> convertEmoticons(List<Emoticon> emocitions) {
		List<Emoji> emojis = null;

		if (emocitions != null) {
			emojis = new ArrayList<Emoji>();
			for (int i = 0; i < emocitions.size(); i++) {
				Emoji emoji = convertEmoticon(emocitions.get(i));
				emojis.add(emoji);
			}
		}
		return emojis;
	}

	/**
	 * Used by banner and category conversion, so packages nested in those are always treated as
	 * downloaded.
	 */
	public static List<EmojiPackage> convertPackages(Context context, List<EmoticonPackage> emoticonPackages) {
		return convertPackagesWithFlag(context, emoticonPackages, true);
	}

	/**
	 * The Boolean is unboxed when passed to convertPackage, so a null flag with a non-empty list
	 * throws NullPointerException.
	 */
	public static List<EmojiPackage> convertPackagesWithFlag(Context context, List<EmoticonPackage> emoticonPackages,
			Boolean isHaddown) {
		List<EmojiPackage> emojiPackages = null;

		if (emoticonPackages != null) {
			emojiPackages = new ArrayList<EmojiPackage>();

			for (int i = 0; i < emoticonPackages.size(); i++) {
				EmojiPackage emojiPackage = convertPackage(context, emoticonPackages.get(i), isHaddown);
				emojiPackages.add(emojiPackage);
			}
		}
		return emojiPackages;
	}

	/**
	 * The nested package list goes through convertPackages, so it is null when the source has
	 * none, and each package in it gets a chat-icon path.
	 */
	public static AdBannerInfoBean convertAdBanner(Context context, AdBannerInfo adBannerInfo) {
		AdBannerInfoBean adBannerInfoBean = new AdBannerInfoBean();
		adBannerInfoBean.setGuid(adBannerInfo.getGuid());
		adBannerInfoBean.setBannerName(adBannerInfo.getBannerName());
		adBannerInfoBean.setCodeField(adBannerInfo.getCodeField());
		adBannerInfoBean.setCreatetime(adBannerInfo.getCreatetime());
		adBannerInfoBean.setUpdatetime(adBannerInfo.getUpdatetime());
		adBannerInfoBean.setActive(adBannerInfo.getIsActive());
		adBannerInfoBean.setEmojiPackages(convertPackages(context, adBannerInfo.getEmoticionPackages()));
		return adBannerInfoBean;
	}

	/**
	 * Nested packages are converted as downloaded, the same as in banner conversion.
	 */
	public static PackageCategoryBean convertCategory(Context context, PackageCategory packageCategory) {
		PackageCategoryBean categoryBean = new PackageCategoryBean();
		categoryBean.setGuid(packageCategory.getGuid());
		categoryBean.setCategoryName(packageCategory.getCategoryName());
		categoryBean.setCodeField(packageCategory.getCodeField());
		categoryBean.setActive(packageCategory.getIsActive());
		categoryBean.setEmojiPackages(convertPackages(context, packageCategory.getEmoticonPackages()));
		return categoryBean;
	}

	/**
	 * Unlike the other list converters, this has no null check: a null list throws, and an empty
	 * one returns an empty list.
	 */
	public static List<PackageCategoryBean> convertCategories(Context context, List<PackageCategory> packageCategories) {
		List<PackageCategoryBean> categoryBeans = new ArrayList<PackageCategoryBean>();
		for (int i = 0; i < packageCategories.size(); i++) {
			PackageCategory packageCategory = packageCategories.get(i);
			PackageCategoryBean categoryBean = convertCategory(context, packageCategory);
			categoryBeans.add(categoryBean);
		}
		return categoryBeans;
	}

}
