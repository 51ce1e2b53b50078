/*
 * Pager adapter that splits a collected emoji list into pages of eight and inserts advert pages at
 * their set positions. setData builds the new page list aside, then swaps it in on the main
 * thread, rebinds every attached page and updates the indicator count. Page views are reused:
 * destroyItem moves a view from the attached list to the recycled list, and instantiateItem takes
 * one back before binding it. Closing an advert page removes it from both lists.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valnezo.app.json.model.AdvertItem;
import com.valnezo.sdk.image.LinkOpenTracker;
import com.valnezo.store.collection.view2.CollectionGridView;
import com.valnezo.store.collection.view2.PageIndicator;
import com.valnezo.task.MainThread;
import com.ixdetec.bqmmsdk.emoji.recommend.FaceFragment;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 收藏表情分页adapter，广告页按广告位插入
 *
 */

public class EmojiPagerAdapter extends PagerAdapter {

	private ArrayList<FaceFragment.Item> emojiGroups;

	/**
	 * 主要数据源 每页为表情起始索引（Integer，每页8个）或按广告位插入的广告（LinkOpenTracker）
	 *
	 */
	private ArrayList<PagerItem> items = new ArrayList<PagerItem>();

	private ArrayList<AdvertItem> emojis;

	private final LinkedList<CollectionGridView> recycledPages = new LinkedList<CollectionGridView>();
	private final LinkedList<CollectionGridView> attachedPages = new LinkedList<CollectionGridView>();

	private PageIndicator listener;

	public EmojiPagerAdapter(PageIndicator listener) {
		this.listener = listener;
	}

	public void setData(final ArrayList<FaceFragment.Item> emojiGroups, final ArrayList<AdvertItem> emojis) {

		final ArrayList<PagerItem> pagerItems = new ArrayList<PagerItem>();
		pagerItems.clear();
		if (emojiGroups != null) {
			// Makes one page per eight items, keyed by its start index. For example, 20 items give
			// pages starting at 0, 8 and 16, and an empty list gives no pages.
			for (int i = 0; i < emojiGroups.size(); i += 8) {
				pagerItems.add(new PagerItem(i));
			}
		}
		if (emojis != null) {
			for (AdvertItem emoji : emojis) {
				// advertPosition counts from one. Each advert is clamped into the current list,
				// which grows as adverts are inserted. With three emoji pages, position 2 inserts
				// at index 1, position 0 goes to the front and position 99 goes to the end.
				int index = emoji.advertPosition - 1;
				if (index < 0) {
					index = 0;
				} else if (index >= pagerItems.size()) {
					index = pagerItems.size();
				}
				pagerItems.add(index, new PagerItem(new LinkOpenTracker(emoji, "keyboard_collection")));
			}
		}

		// Fields are replaced only inside this posted runnable, so the adapter's data and
		// notifyDataSetChanged stay on the main thread.
		MainThread.handler.post(new Runnable() {
			@Override
			public void run() {
				EmojiPagerAdapter.this.emojis = emojis;
				EmojiPagerAdapter.this.emojiGroups = emojiGroups;
				EmojiPagerAdapter.this.items = pagerItems;
				notifyDataSetChanged();
				for (CollectionGridView page : attachedPages) {
					page.bindPage(emojiGroups, items);
				}
				listener.setCount(items.size());
			}
		});
	}

	private CollectionGridView obtainPage(Context c) {
		if (!recycledPages.isEmpty()) {
			return recycledPages.pop();
		}
		CollectionGridView view = new CollectionGridView(c);
		view.setOnCloseListener(new CollectionGridView.OnCloseListener() {
			@Override
			public void onClose(PagerItem item) {
				items.remove(item);
				if (emojis != null && item != null && item.emoji != null) {
					emojis.remove(item.emoji.target);
				}
				notifyDataSetChanged();
				for (CollectionGridView page : attachedPages) {
					page.bindPage(emojiGroups, items);
				}
				listener.setCount(items.size());
			}
		});
		return view;
	}

	public ArrayList<PagerItem> getItems() {
		return items;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		CollectionGridView view = (CollectionGridView) object;
		attachedPages.remove(view);
		recycledPages.add(view);
		container.removeView(view);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getItemPosition(Object object) {
		CollectionGridView page = (CollectionGridView) object;
		// Returning POSITION_NONE for a page whose item was removed makes the pager destroy that
		// page. Surviving pages are given their new index.
		int index = items.indexOf(page.getCurrentPage());
		if (index >= 0) {
			page.setPageIndex(index);
			return index;
		}
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CollectionGridView view = obtainPage(container.getContext());
		view.setPage(emojiGroups, items, position);
		container.addView(view);
		attachedPages.add(view);
		return view;
	}

	/**
	 * 分页
	 */
	public static class PagerItem {

		//广告页数据
		public final LinkOpenTracker emoji;
		//本页在表情列表中的起始索引
		public final Integer startIndex;

		//表情页
		public PagerItem(Integer startIndex) {
			this.startIndex = startIndex;
			this.emoji = null;
		}

		//广告页
		public PagerItem(LinkOpenTracker emoji) {
			this.startIndex = null;
			this.emoji = emoji;
		}
	}
}
