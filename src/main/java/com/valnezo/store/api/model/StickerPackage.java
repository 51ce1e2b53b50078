/*
 * Turns one sticker package JSON object into a holder of its text fields, author details,
 * timestamps, ordering, emojis and tags. fromJson is the only way in; it fills fields directly,
 * handing each emoji to Emoji2.fromJson and the tags to Tag.parseList, and Category, EmojiBanner
 * and PackageParser all build their packages through it.
 */
package com.valnezo.store.api.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StickerPackage {

	/**
	 * Returns null only for a null object; it does not throw, because every read uses an opt
	 * method with a default such as an empty string, 0 or false.
	 */
	public static StickerPackage fromJson(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		
		StickerPackage sp = new StickerPackage();
		sp.guid = jo.optString("guid");	
		sp.name = jo.optString("name");
		sp.banner = jo.optString("banner");
		sp.intro = jo.optString("intro");
		sp.copyright = jo.optString("copyright");
		
		JSONObject jad;
		// author_detail must be an object; if it is missing or of another type, all four author
		// fields stay null rather than empty.
		if ((jad = jo.optJSONObject("author_detail")) != null) {
			sp.authorGuid = jad.optString("guid");
			sp.authorName = jad.optString("name");
			sp.authorIcon = jad.optString("icon");
			sp.authorDescription = jad.optString("description");
		}
		
		// A missing timestamp gives new Date(0), the epoch, never null.
		sp.createTime = new Date(jo.optLong("createtime"));
		sp.updateTime = new Date(jo.optLong("updatetime"));
		// displayOrder is boxed from optInt, so after fromJson it is never null and is 0 when
		// display_order is absent.
		sp.displayOrder = jo.optInt("display_order");
		
		JSONArray ja;
		// emojis stays null when emoticions is missing or not an array; the list is sized to the
		// array length, but non-object elements are skipped, so an array of 3 holding one string
		// yields 2 emojis.
		if ((ja = jo.optJSONArray("emoticions")) != null) {
			int len = ja.length();
			sp.emojis = new ArrayList<Emoji2>(len);
			for (int i = 0; i < len; i++) {
				JSONObject e;
				if ((e = ja.optJSONObject(i)) != null) {
					sp.emojis.add(Emoji2.fromJson(e));
				}
			}
		}
		
		sp.tags = Tag.parseList(jo, "tags");
		sp.type = jo.optString("type");
		
		sp.chatIcon = jo.optString("chat_icon");
		sp.cover = jo.optString("cover");
		
		sp.isEmoji = jo.optBoolean("is_emoji");
		// promotion falls back to 0 when absent or not readable as a number.
		sp.promotion = jo.optInt("promotion");
		
		sp.recommendPic = jo.optString("recommend_pic");
		sp.md5Code = jo.optString("md5_code");
		// 预加载
		sp.preload = jo.optString("preload");
		// 区域限制
		sp.restrictRegion = jo.optString("restrict_region");
		
		return sp;
	}
	
	// 推广状态
	private int promotion;
	
	/** 表情包guid */
	private String guid;
	
	/** 表情包名称 */
	private String name;
	
	
	public final int getPromotion() {
		return promotion;
	}

	/** banner图 */
	private String banner;
	
	/** 简介 */
	private String intro;
	
	/** 版权信息 */
	private String copyright;
	
	/** 作者Guid */
	private String authorGuid;
	
	/** 作者名称 */
	private String authorName;
	
	/** 作者头像 */
	private String authorIcon;
	
	/** 作者简介 */
	private String authorDescription;
	
	/** 创建时间 */
	private Date createTime;
	
	/** 更新时间 */
	private Date updateTime;
	
	/** 排列顺序 */
	private Integer displayOrder;
	
	/** 表情列表 */
	private List<Emoji2> emojis;
	
	/** 标签列表 */
	private List<Tag> tags;
	
	/** 表情包类型 */
	private String type;
	
	/** 聊天图标 */
	private String chatIcon;
	
	/** 封面图 */
	private String cover;
	
	/** 是否为emoji */
	private boolean isEmoji;
	
	/** 推荐图 */
	private String recommendPic;

	private String md5Code;
	
	/** 预加载 */
	private String preload;
	
	/** 区域限制 */
	private String restrictRegion;
	
	public final String getGuid() {
		return guid;
	}

	public final String getName() {
		return name;
	}

	public final String getBanner() {
		return banner;
	}

	public final String getIntro() {
		return intro;
	}

	public final String getCopyright() {
		return copyright;
	}

	public final String getAuthorGuid() {
		return authorGuid;
	}

	public final String getAuthorName() {
		return authorName;
	}

	public final String getAuthorIcon() {
		return authorIcon;
	}

	public final String getAuthorDescription() {
		return authorDescription;
	}

	public final Date getCreateTime() {
		return createTime;
	}

	public final Date getUpdateTime() {
		return updateTime;
	}

	public final Integer getDisplayOrder() {
		return displayOrder;
	}

	public final List<Emoji2> getEmojis() {
		return emojis;
	}

	public final String getType() {
		return type;
	}
	
	public final String getChatIcon() {
		return chatIcon;
	}
	
	public final String getCover() {
		return cover;
	}
	
	public final String getRecommendPic() {
		return recommendPic;
	}

	public final boolean isEmoji() {
		return isEmoji;
	}
	
	public final String getPreload() {
		return preload;
	}
}
