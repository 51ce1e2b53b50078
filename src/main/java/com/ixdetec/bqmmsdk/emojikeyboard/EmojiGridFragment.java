/*
 * Shows one package's small emojis in a ViewPager, 21 cells to a page in seven columns, each page
 * ending in a delete key, with a row of radio-button dots marking the page. initData reads the
 * package's emojis on a worker thread, inserts a "delete_flag" entry after every twentieth emoji
 * and at the end, and posts the list to EmojiGridHandler, which runs initPages on the handler's
 * looper thread. initPages builds the grids and dots only once, and may then jump to the page
 * saved in the static ResourceConfig.pendingCount. A tap inserts the emoji or deletes a character
 * through the keyboard's EmojiSender, and a long press or onPreview shows a popup above any cell
 * except the delete key.
 */
package com.ixdetec.bqmmsdk.emojikeyboard;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.adapter.GridPagerAdapter;
import com.ixdetec.bqmmsdk.adapter.KeyboardAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.EmojiLayouts;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.widget.EmojiTextView2;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表情页Fagment
 */
public class EmojiGridFragment extends BaseFragment implements EmojiGridView.OnPreviewListener {

	private Activity activity;
	private ViewPager viewPager;
	private LinearLayout radioGroup;
	// grid分页集合
	private GridView[] gridViews;
	private RadioButton[] radioButtons;

	private PopupWindow popupWindow;

	/**
	 * Per-page sublists of the posted list, delete entries included, filled once by initPages.
	 */
	private List<List<Emoji>> pages = new ArrayList<List<Emoji>>();

	/**
	 * 当前页
	 */
	private int currentPage = 0;
	
	/**
	 * 总页数
	 */
	private int pageCount;

	/**
	 * initPages jumps to the saved page only when this value equals ResourceConfig.loadingCount.
	 */
	private int pageTarget;

	private EmojiPackage emojiPackage;
	
	/**
	 * Bound to the looper of the thread that creates the fragment; the loader thread in initData
	 * posts its list here.
	 */
	private Handler handler = new EmojiGridHandler(this);

	private View rootView;

	final static class EmojiGridHandler extends Handler {
		
		/**
		 * Held weakly so that a pending message does not keep a released fragment alive; late
		 * messages are dropped.
		 */
		private WeakReference<EmojiGridFragment> owner;
		
		EmojiGridHandler(EmojiGridFragment owner) {
			this.owner = new WeakReference<EmojiGridFragment>(owner);
		}
		
		public final void handleMessage(android.os.Message msg) {
			EmojiGridFragment fragment = owner.get();
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
				case 74600:
					// msg.obj is the list built in initData, with the delete entries already
					// inserted.
					fragment.initPages((List<Emoji>) msg.obj);
					break;
			}
		};
	}

	public final void setPageTarget(int pageTarget) {
		this.pageTarget = pageTarget;
	}

	@Override
	protected final View createView() {
		// A pooled fragment keeps the view that initPages filled, as initPages builds only once.
		if (rootView != null) {
			return rootView;
		}
		// The ids of the pager and the dot row come from the map that EmojiLayouts stores in the
		// root view's tag.
		activity = getActivity();
		View view = EmojiLayouts.createFragmentView(activity);
		Map viewIds = (Map) view.getTag();
		viewPager = (ViewPager) view.findViewById((Integer) viewIds.get("fragmentChildViewPager"));
		radioGroup = (LinearLayout) view.findViewById((Integer) viewIds.get("fragmentRadioGroup"));
		rootView = view;
		return view;
	}

	@Override
	protected final void initData() {
		super.initData();
		emojiPackage = (EmojiPackage) getArguments().getSerializable("face_folder_path");
		// A null package is only logged here; the loader thread below then returns early and the
		// pager stays empty.
		if (emojiPackage == null) {
			Logger.log(getClass().getSimpleName() + " line 69, emojipackage is null");
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				EmojiDao dao = EmojiDao.getInstance();
				if (emojiPackage == null) {
					return;
				}
				List<Emoji> emojis = dao.getEmojisByPackage(emojiPackage.getGuid());
				int count = emojis.size();
				// Pages of 20 emojis, rounded up: 45 emojis give 3 pages, 40 give 2 and 0 give
				// none, so an empty package gets no delete entry.
				int pageCount = count / 20 + (count % 20 == 0 ? 0 : 1);
				// Inserting at (p + 1) * 20 + p counts the p delete entries already placed, so
				// each 21-item page ends with one; with 45 emojis they land at indexes 20 and 41
				// and at the end (47), and initPages then splits the 48 items into pages of 21, 21
				// and 6.
				for (int p = 0; p < pageCount; p++) {
					// Each page gets its own Emoji, marked only by its code.
					Emoji delEmoji = new Emoji();
					delEmoji.setEmoCode("delete_flag");
					// 在最后一页的最后一个位置添加删除按钮
					if (p == pageCount - 1) {
						// The last page's delete entry is appended, however full that page is.
						emojis.add(delEmoji);
					} else {
						// 在这一页的最后一个位置添加删除按钮
						emojis.add((p + 1) * 20 + p, delEmoji);
					}
				}
				Message message = new Message();
				message.what = 74600;
				message.obj = emojis;
				EmojiGridFragment.this.handler.sendMessage(message);
			}
		}).start();
	}

	
	protected final void initPages(final List<Emoji> emojis) {
		if (gridViews == null) {
			int emojiCount = emojis.size();
			pageCount = emojiCount / 21 + (emojiCount % 21 == 0 ? 0 : 1);
			gridViews = new GridView[pageCount];
			radioButtons = new RadioButton[pageCount];
			for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
				// A page of 21 holds 20 emojis plus the delete entry from initData; this split
				// must match that 20-per-page insertion, or delete keys land in the middle of a
				// page.
				int start = pageIndex * 21;
				int end = start + 21 > emojiCount ? emojiCount : start + 21;
				// The page list is a view backed by the posted list.
				final List<Emoji> emojiList = emojis.subList(start, end);
				final EmojiGridView gridView = new EmojiGridView(activity);
				final KeyboardAdapter adapter = new KeyboardAdapter(activity, emojiList);
				gridView.setNumColumns(7);
				gridView.setHorizontalSpacing(1);
				gridView.setVerticalSpacing(1);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setCacheColorHint(0x00000000);
				gridView.setPadding(2, 0, 2, 0);
				gridView.setBackgroundResource(android.R.color.transparent);
				gridView.setSelector(android.R.color.transparent);
				gridView.setVerticalScrollBarEnabled(false);
				gridView.setOnPreviewListener(EmojiGridFragment.this);
				gridView.setGravity(Gravity.CENTER);
				gridView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						DTStoreKeyboard keyboard = SdkManager.getInstance().getKeyboard();
						if (keyboard != null) {
							EmojiSender emojiSender = keyboard.getListener();
							if (emojiSender != null) {
								// Delete entries are recognised only by the code "delete_flag",
								// which must match the code set in initData.
								if (emojiList.get(position).getEmoCode().equals("delete_flag")) {
									emojiSender.deleteChar();
								} else {
									// Grows the tapped cell from 80% to 110% of its size around
									// its centre over 100 ms, then inserts the emoji.
									ScaleAnimation scaler = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF,
											0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
									scaler.setDuration(100);
									view.startAnimation(scaler);

									emojiSender.insertEmoji(emojiList.get(position));
									
									BQMMEventParam param = new BQMMEventParam();
									param.setPackageId(emojiList.get(position).getPackageId());
									param.setEmojiId(emojiList.get(position).getGuid());
									EventManager.countEventWithParam(EventManager.EventType.clickSmallEmojiOnKeyboard.toString(), param);
								}
							}
						}
					}
				});
				gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// The last cell of every page is the delete entry, so it gets no preview;
						// returning true still consumes the long press, so no tap follows.
						if (position != emojiList.size() - 1) {
							showPreview(view, position, emojiList);
							gridView.startPreview();
						}
						return true;
					}
				});
				// pages and gridViews share the page index that onPreview looks up with
				// currentPage.
				pages.add(emojiList);
				gridViews[pageIndex] = gridView;
				//底部点
				RadioButton radioButton = new RadioButton(activity);
				
				// The oval background is set only when there are at least two pages; the button
				// drawable is always set.
				if (pageCount > 1) {
					//设置Indicator背景
					radioButton.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
				}
				//设置Indicator button 背景
				radioButton.setButtonDrawable(DrawableFactory.createOvalStateDrawable());
				
				//设置Indicator RadioButton的大小
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ResourceConfig.maxRetry, ResourceConfig.maxRetry);
				
				//设置Indicator RadioButton左外边距
				params.leftMargin = Math.round(DensityUtils.dpToPxScaled(10));
				radioGroup.addView(radioButton, params);
				radioButtons[pageIndex] = radioButton;
			}
			GridPagerAdapter pagerAdapter = new GridPagerAdapter(gridViews);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int arg0) {

					// Keeps the dot, currentPage and the shared static ResourceConfig.pendingCount
					// in step with the shown page.
					radioButtons[arg0].setChecked(true);
					currentPage = arg0;
					ResourceConfig.pendingCount = arg0;
				}
			});
			// An empty package yields no pages, so there is no dot to check.
			if (pageCount > 0) {
				radioButtons[viewPager.getCurrentItem()].setChecked(true);
			}
		}
		if (pageTarget == ResourceConfig.loadingCount) {
			// Restores the shared saved page, clamped to the last page; for example, a
			// pendingCount of 4 with 2 pages selects item 1.
			viewPager.setCurrentItem(ResourceConfig.pendingCount >= pageCount ? pageCount - 1 : ResourceConfig.pendingCount);
		}
	}

	private void showPreview(View view, int position, List<Emoji> emojis) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_pop_1.9.png", activity));
		layout.setPadding(Math.round(DensityUtils.dpToPxScaled(5))
				, Math.round(DensityUtils.dpToPxScaled(5))
				, Math.round(DensityUtils.dpToPxScaled(5))
				, Math.round(DensityUtils.dpToPxScaled(15)));
		Emoji emoji = emojis.get(position);
		// An emoji whose main image ends in ".png" shows that image through ImageLoader; any other
		// emoji is drawn in an EmojiTextView2 at 40 dp.
		if (emoji.getMainImage().endsWith(".png")) {
			ImageView imageView = new ImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			imageView.setLayoutParams(params);
			ImageLoader.with(imageView).load(emojis.get(position).getMainImage());
			layout.addView(imageView);
		} else {
			EmojiTextView2 etv = new EmojiTextView2(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			etv.setEmojiSize(Math.round(DensityUtils.dpToPxScaled(40)));//设置EmojiTextView view 大小
			etv.setLayoutParams(params);
			etv.setEmoji(emojis.get(position));
			layout.addView(etv);
		}
		
		// The popup is 120 dp square and is stored in the field that dismissPreview closes, so
		// each call replaces the previous reference.
		popupWindow = new PopupWindow(layout, Math.round(DensityUtils.dpToPxScaled(120)), Math.round(DensityUtils.dpToPxScaled(120)));
		
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// position % 7 is the column in the seven-column grid: left cells align the popup's left
		// edge with the cell, right cells align its right edge, and the others centre it, always
		// with its bottom at the cell's top.
		if (position % 7 == 0) { // 在最左侧
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
		} else if (position % 7 == 6) { // 在最右侧
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - (popupWindow.getWidth() - view.getWidth()),
					location[1] - popupWindow.getHeight());
		} else {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - (popupWindow.getWidth() - view.getWidth()) / 2,
					location[1] - popupWindow.getHeight());
		}
		
		// Records a small-emoji long-press event, also for previews reached through onPreview.
		BQMMEventParam param = new BQMMEventParam();
		param.setPackageId(emojis.get(position).getPackageId());
		param.setEmojiId(emojis.get(position).getGuid());
		EventManager.countEventWithParam(EventManager.EventType.longPressSmallEmojiOnKeyboard.toString(), param);
	}

	@Override
	public final void onPreview(int pointerPostion) {
		// -1 only closes the popup; any other value is a position within the current page's grid.
		if (pointerPostion == -1) {
			dismissPreview();
		} else {
			View view = gridViews[currentPage].getChildAt(pointerPostion);
			// The old popup is dismissed first because showPreview overwrites the field; the
			// page's last position, the delete entry, gets no preview.
			dismissPreview();
			if(pointerPostion != pages.get(currentPage).size() - 1) {
				showPreview(view, pointerPostion, pages.get(currentPage));
			}
		}
	}

	private void dismissPreview() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public final void lastPage() {
		if (viewPager != null) {
			// Jumps without animation, and does nothing before createView has set the pager.
			viewPager.setCurrentItem(pageCount - 1, false);
		}
	}

	public final void firstPage() {
		if (viewPager != null) {
			viewPager.setCurrentItem(0, false);
		}
	}
	
	@Override
	public final String getCacheKey() {
		// The key is built from the package id of the first emoji, so it stays null until
		// initPages has built a non-empty first page.
		String key = null;
		if (pages.size() > 0) {
			List<Emoji> emojis = pages.get(0);
			if (emojis.size() > 0) {
				key = EmojiGridFragment.class.getName() + emojis.get(0).getPackageId();
			}
		}
		
		return key;
	}
}
