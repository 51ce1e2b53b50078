package com.ixdetec.bqmmsdk.emoji.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnezo.app.json.model.AdvertItem;
import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.app.promotion.core.model.OpenAction;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.image.LinkOpenTracker;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.StoreManager;
import com.valnezo.store.api.StoreVisibilityListener;
import com.valnezo.store.collection.view2.PageIndicator;
import com.valnezo.store.collection.view.EmojiPanelView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.adapter.UnicodeEmojiAdapter;
import com.ixdetec.bqmmsdk.adapter.ViewListPagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.emoji.ad.AdPageView;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.resourceutil.ResourceIds;
import com.ixdetec.bqmmsdk.utils.PlaceholderUtil;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;

public class EmojiFragment extends BaseFragment implements StoreVisibilityListener ,EmojiGridView.OnKeyEventListener{

	/**
	 * 21 cells per page: 3 rows of the 7 grid columns, the last cell being the delete key.
	 */
	private final int PAGER_ITEM_COUNT = 21;
	private Activity activity;
	private ArrayList<View> pageViews;
	private PopupWindow popupWindow;

	private PageIndicator indicator;
	private List<List<Emoji>> pages = new ArrayList<List<Emoji>>();
	private int currentPage = 0;
	private EmojiPackage emojiPackage;

	private ViewPager viewPager;

	private ArrayList<AdvertItem> packages;

	public void setPackages(ArrayList<AdvertItem> arrayList){
		this.packages = arrayList;
	}

	public EmojiFragment() {
		super();
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		
		EmojiPanelView panel = new EmojiPanelView(activity);
		this.viewPager = panel.pager;
		this.indicator = panel.emojiGrid;
		
		return panel;
	}

	@Override
	protected void initData() {
		super.initData();
		
		// The package comes from the "face_folder_path" argument; without it no pages are built
		// and pageViews stays null.
		emojiPackage = (EmojiPackage) this.getArguments().getSerializable(
				"face_folder_path");
		if (emojiPackage == null) {
			Logger.log(getClass().getSimpleName() + " line 69, emojipackage is null");
			return;
		}

		List<Emoji> emojiList = EmojiCodePoints.createEmojiList();
		int n = emojiList.size();
		
		// one slot of every page is kept for the delete key
		int core = (n % (PAGER_ITEM_COUNT - 1));
		// Page count before delete keys, rounded up. Example: 45 emojis give 45 % 20 = 5, so c = 2
		// + 1 = 3.
		int c = n/(PAGER_ITEM_COUNT - 1)+(core==0?0:1);
		
		for (int i = 0 ; i < c ; i++) {
			
			Emoji emoji = new Emoji();
			emoji.setEmoCode("delete_flag");
			
			// The last page may be short, so its delete key is appended after the remaining
			// emojis.
			if(i == c - 1){
				emojiList.add(emoji);
			}else {
				// The index counts the i delete keys already inserted. For 45 emojis keys land at
				// 20 and 41, then one is appended: 48 items, pages of 21, 21 and 6.
				emojiList.add((i + 1) * (PAGER_ITEM_COUNT - 1) + i, emoji);
			}
		}
		
		this.loadPages(emojiList);
	}

	private void loadPages(final List<Emoji> totalEmojis) {
		indicator.setSelected(0);

		pageViews = new ArrayList<View>();
		final ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(pageViews);
		
		int n = totalEmojis.size();
		int c = n % PAGER_ITEM_COUNT == 0 ? 0 : 1;
		// Pages of 21 rounded up; after the delete keys every page ends with one.
		int m = n / PAGER_ITEM_COUNT + c;
		

		for (int i = 0; i < m; i++) {
			int begin = i * PAGER_ITEM_COUNT;
			int end = begin + PAGER_ITEM_COUNT > n ? n : begin + PAGER_ITEM_COUNT;

			// A view backed by totalEmojis, which must not be structurally changed after this.
			final List<Emoji> emojis = totalEmojis.subList(begin, end);

			final EmojiGridView gv = new EmojiGridView(activity);
			gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// The last cell is the delete key and shows no popup, but the long press is
					// still consumed.
					if (position != emojis.size() - 1) {
						showPopup(view, position, emojis);
						gv.setPressedPosition(position);
					}
					return true;
				}
			});
			
			
			final UnicodeEmojiAdapter adapter = new UnicodeEmojiAdapter(activity, emojis);
			gv.setNumColumns(7);
			gv.setHorizontalSpacing(1);
			gv.setVerticalSpacing(1);
			gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gv.setCacheColorHint(0);
			gv.setPadding(2, 0, 2, 0);
			gv.setBackgroundResource(android.R.color.transparent);
			gv.setSelector(android.R.color.transparent);
			gv.setVerticalScrollBarEnabled(false);
			gv.setOnKeyEventListener(this);
			gv.setGravity(Gravity.CENTER);
			gv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
			gv.setAdapter(adapter);
			
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, android.view.View arg1, int arg2, long arg3) {
					DTStoreKeyboard keyboard = EmojiCache.getInstance().getKeyboard();
					if (keyboard != null) {
						EmojiInputListener listener = keyboard.getListener();
						if (listener != null) {
							if (emojis.get(arg2).getEmoCode().equals("delete_flag")) {
								listener.deleteChar();
							}else{
								
								ScaleAnimation sa = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
								sa.setDuration(100);
								arg1.startAnimation(sa);
								
								BQMMEventParam param = new BQMMEventParam();
								param.setUnicodeString(emojis.get(arg2).getEmoCode());
								StoreManager.logEventWithParams(EmojiEvent.EventType.clickUnicodeEmojiOnKeyboard.toString(), param);
								listener.addEmoji(emojis.get(arg2).getEmoCode());
							}
						}
					}
				};
			});
			
			pages.add(emojis);
			this.pageViews.add(gv);
		}
		
		int d = DisplayUtils.dpToPx(getContext(), 14.0f);
		if(packages != null) {
			for(final AdvertItem item : packages) {
				final LinkOpenTracker adTracker = new LinkOpenTracker(item, "keyboard_unicode_emoji");
				final AdPageView adView = new AdPageView(getContext());
				adView.setPadding(d, d, d, d);
				
				// advertPosition counts from 1. It is clamped to 0..pageViews.size(), the current
				// size including ads already added, so add never throws. Example: 3 grid pages and
				// advertPosition 10 give p = 3, an append. Two ads with the same position end up
				// in reverse list order.
				int p = (item.advertPosition) - 1;
				
				if(p < 0) p = 0;
				
				if(p >= pageViews.size()) p = pageViews.size();
				
				// Without promotionInfo.open the ad page is still inserted, but with no image,
				// click, close or tracker.
				if(item.promotionInfo != null && item.promotionInfo.open != null) {
					final PromotionInfo promotion = item.promotionInfo;
					if(item.imageInfo != null) {
						adView.loadImage(item.imageInfo.image, item.imageInfo.width, item.imageInfo.height, new DTOutcomeListener() {
							
							@Override
							public void onSuccess() {
								adTracker.succeed();
							}
							
							@Override
							public void onFailure(int arg0, String arg1) {
								adTracker.fail();
							}
						});
					}

					final OpenAction openAction = item.promotionInfo.open;
					adView.adImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Navigator.openAction(EmojiFragment.this.getActivity(), openAction, promotion.guid, 
									"keyboard_unicode_emoji_adclick", null, adTracker.getStartTime());
						}
					});

					adView.closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The item is also removed from packages, the list passed to
							// setPackages.
							pageViews.remove(adView);
							packages.remove(item);
							ValnezoCore.logAdEvent(promotion.guid, "close", "keyboard_unicode_emoji", null, adTracker.getStartTime());
							pagerAdapter.notifyDataSetChanged();
							indicator.setCount(pageViews.size());
						}
					});

					adView.setTracker(adTracker);
				}
				
				pageViews.add(p, adView);
			}
		}

		indicator.setCount(pageViews.size());

		this.viewPager.setAdapter(pagerAdapter);
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// currentPage indexes pageViews, so ad pages count.
				EmojiFragment.this.currentPage = arg0;
				EmojiFragment.this.selectedPage = arg0;
				ResourceIds.currentPage = arg0;
				selectPage(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		selectPage(0);
	}


	private int selectedPage = 0;
	/**
	 * Only ad pages set currentSticker, possibly to null; grid pages always clear it. page must be
	 * a valid pageViews index.
	 */
	void selectPage(int page) {
		View v = pageViews.get(page);
		LinkOpenTracker t = null;
		if(v instanceof AdPageView) {
			AdPageView av = (AdPageView) v;
			t = av.getTracker();
			currentSticker = t;
			if (t != null) {
				if(started) t.start();
				PromotionInfo p = t.target.promotionInfo;
				if(p != null) {
					p.recordShown(av.getContext());
				}
			}
		} else {
			currentSticker = null;
		}
		indicator.setSelected(page);
	}
	
	private void showPopup(View view, int position,final List<Emoji> emojis) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(BqmmDrawables.getDrawable("bqmm_pop_1.9.png", activity));
		layout.setPadding(DensityUtil.dpToPx(5f), DensityUtil.dpToPx(5f),
				DensityUtil.dpToPx(5f), DensityUtil.dpToPx(15f));
		TextView tv = new TextView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,36.0f);
		tv.setLayoutParams(params);
		SpannableString emoji = new SpannableString(emojis.get(position).getEmoCode());
		PlaceholderUtil.applySpans(emoji, tv.getPaint());
		tv.setText(emoji);
		layout.addView(tv);

		popupWindow = new PopupWindow(layout, DensityUtil.dpToPx(120f),
				DensityUtil.dpToPx(120f));
		popupWindow.setFocusable(false);
		// Touches outside the popup dismiss it.
		popupWindow.setOutsideTouchable(true);

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		// Column from position % 7: the popup is left-aligned in the first column and
		// right-aligned in the last, so it stays over the grid. Otherwise it is centered: a 120 px
		// popup over a 40 px cell moves (120 - 40) / 2 = 40 px left. It always sits one popup
		// height above the cell.
		if (position % 7 == 0) {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
					location[1] - popupWindow.getHeight());

		} else if (position % 7 == 6) {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
					- (popupWindow.getWidth() - view.getWidth()),
					location[1] - popupWindow.getHeight());

		} else {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
					- (popupWindow.getWidth() - view.getWidth()) / 2,
					location[1] - popupWindow.getHeight());
		}
		
		BQMMEventParam param = new BQMMEventParam();
		param.setUnicodeString(emojis.get(position).getEmoCode());
		StoreManager.logEventWithParams(EmojiEvent.EventType.longPressUnicodeEmojiOnKeyboard.toString(), param);
	}

	@Override
	public void onKeyEvent(int code) {
		// -1 dismisses the popup; any other code is a cell position on the current page.
		if(code == -1) {
			dismissPopup();
		} else {
			View view = pageViews.get(currentPage);

			if(view instanceof GridView) {
				GridView gv = (GridView) view;
				View v = gv.getChildAt(code);
				dismissPopup();
				// ad pages have no entry in pages, so they are skipped when mapping the page index
				int gridIndex = 0;
				for (int i = 0; i < currentPage; i++) {
					if (pageViews.get(i) instanceof GridView) gridIndex++;
				}
				// The last cell is the delete key and gets no popup.
				if(code != pages.get(gridIndex).size() - 1)
					this.showPopup(v, code, pages.get(gridIndex));
			}
		}

	}

	private void dismissPopup(){
		if(popupWindow != null)
			popupWindow.dismiss();
	}

	public void showLastPage() {
		if(viewPager != null) {
			int count = this.pageViews.size() ;
			// selectedPage follows every page change, swipes included.
			if(count -1 != this.selectedPage) {
				viewPager.setCurrentItem(count - 1, false);
				selectedPage = count - 1;
			} else {
				selectPage(count - 1);
			}
			indicator.setSelected(count - 1);
		}
	}

	public void showFirstPage() {
		if(viewPager != null) {
			if(0 != this.selectedPage) {
				viewPager.setCurrentItem(0, false);
				selectedPage = 0;
			} else {
				selectPage(0);
			}
			indicator.setSelected(0);
		}
	}
	
	@Override
	public String getFragmentKey() {
		// The identifier includes the package guid; it is null when no package was loaded.
		if(this.emojiPackage != null) {
			return EmojiFragment.class.getName() + this.emojiPackage.getGuid();
		} else 
			return null;
	}
	
	private LinkOpenTracker currentSticker;
	
	@Override
	public void onPageResume() {
		if(currentSticker != null) {
			currentSticker.start();
		}
	}
	
	private boolean started = false;
	
	@Override
	public void onPageShow() {
		if(!started) {
			onPageResume();
			started = true;
		}
	}
	
	@Override
	public void onPageHide() {
		started = false;
	}
}
