/*
 * Shows one package's big emojis in a ViewPager, eight to a page in a four-column grid, with a row
 * of radio-button dots marking the page. createView builds the pager and the dot row once and
 * caches the root view. initData then either pages a list given through setEmojis or reads the
 * package's emojis on a worker thread and posts them to BigEmojiHandler, which runs initPages on
 * the handler's looper thread. initPages builds the grids and dots only on its first call, and may
 * then jump to the page saved in the static ResourceConfig.pendingCount. A tap sends the emoji
 * through the keyboard's EmojiSender; a long press, and the grid's onPreview callbacks, show a
 * popup preview above the cell.
 */
package com.ixdetec.bqmmsdk.emojikeyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter2;
import com.ixdetec.bqmmsdk.adapter.GridPagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.EmojiLayouts;
import com.ixdetec.bqmmsdk.widget.EmojiCellView;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.widget.EmojiTextView2;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 大表情Fragment
 */
public class BigEmojiFragment extends BaseFragment implements EmojiGridView.OnPreviewListener {

	private Activity activity;
	private ViewPager viewPager;
	private LinearLayout radioGroup;
	// grid分页集合
	private GridView[] gridViews;
	private RadioButton[] radioButtons;

	private PopupWindow popupWindow;

	/**
	 * Per-page emoji sublists, kept at the same index as gridViews so that onPreview can find the
	 * list for currentPage.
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
	 * Compared with ResourceConfig.loadingCount at the end of initPages; the pager jumps to the
	 * saved page only when the two are equal.
	 */
	private int pageTarget;

	private EmojiPackage emojiPackage;
	private View rootView;

	/**
	 * Set through setEmojis before initData runs; when it is non-empty, initData pages it directly
	 * and starts no loader thread.
	 */
	private List<Emoji> emojis;

	/**
	 * Created along with the fragment, so its messages are handled on the looper of the thread
	 * that built the fragment.
	 */
	private Handler handler = new BigEmojiHandler(this);

	final static class BigEmojiHandler extends Handler {
		/**
		 * Held weakly so that a queued message does not keep a released fragment alive; messages
		 * that arrive after it is collected are dropped.
		 */
		private WeakReference<BigEmojiFragment> owner;

		BigEmojiHandler(BigEmojiFragment owner) {
			this.owner = new WeakReference<BigEmojiFragment>(owner);
		}

		public final void handleMessage(android.os.Message msg) {
			BigEmojiFragment fragment = owner.get();
			if (fragment  ==null) {
				return;
			}
			switch (msg.what) {
				case 74599:
					if (msg.obj != null) {
						final List<Emoji> emojipages = (List<Emoji>) msg.obj;
						// The keyboard gets the package guid and its emojis before the pages are
						// built, but only when both the keyboard and the package exist.
						if(SdkManager.getInstance().getKeyboard() != null && fragment.emojiPackage != null){
							SdkManager.getInstance().getKeyboard().onInitFaceData(fragment.emojiPackage.getGuid(), emojipages);
						}
						fragment.initPages(emojipages);
						Logger.log("FaceFragment initWidget -----end"
								+ fragment.emojiPackage.getName());
					}
					break;
			}
		};
	}

	public final void setTargetPage(int pageTarget) {
		this.pageTarget = pageTarget;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected final View createView() {
		Logger.log("FaceFragment inflaterView -----ssss");
		// Returns the cached view when the fragment is reused, because initPages fills this view's
		// pager and dot row only once.
		if (rootView != null) {
			return rootView;
		}
		activity = getActivity();
		View view = EmojiLayouts.createFragmentView(activity);
		// EmojiLayouts stores the ids of the child views in the root's tag, keyed by name.
		Map viewIds = (Map) view.getTag();
		viewPager = (ViewPager) view
				.findViewById((Integer) viewIds.get("fragmentChildViewPager"));
		radioGroup = (LinearLayout) view
				.findViewById((Integer) viewIds.get("fragmentRadioGroup"));
		rootView = view;
		return view;
	}

	@Override
	protected final void initData() {
		Logger.log("FaceFragment initData -----ssss");
		super.initData();
		emojiPackage = (EmojiPackage) getArguments().getSerializable(
				"face_folder_path");
		// Without a package nothing is loaded and the pager stays empty.
		if (emojiPackage == null) {
			Logger.log("emojiPackage is null in FacePageFragment");
			return;
		}
		if (emojis == null || emojis.size() <= 0) {
			// The emojis are read off the calling thread and posted back through the handler, so
			// initPages touches views only on the handler's thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					EmojiDao.getInstance();
					if (emojiPackage == null) {
						return;
					}
					Message message = new Message();
					message.what = 74599;
					message.obj = emojiPackage.getEmojis();
					BigEmojiFragment.this.handler.sendMessage(message);
					Logger.log("FaceFragment sendMessage -----ssss"
							+ emojiPackage.getName());
				}
			}).start();
		} else {
			initPages(emojis);
		}
	}

	protected final void initPages(final List<Emoji> emojis) {
		// Null or empty input leaves gridViews null, so a later call can still build the pages.
		if (emojis == null || emojis.size() <= 0) {
			return;
		}
		// Pages, grids and dots are built only on the first call with emojis; later calls go
		// straight to the page jump at the end.
		if (gridViews == null) {
			int emojiCount = emojis.size();
			// The page count is the emoji count divided by eight, rounded up: 19 emojis give 2 + 1
			// = 3 pages, holding items 0 to 7, 8 to 15 and 16 to 18.
			pageCount = emojiCount / 8 + (emojiCount % 8 == 0 ? 0 : 1);
			gridViews = new GridView[pageCount];
			radioButtons = new RadioButton[pageCount];
			for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
				int start = pageIndex<<3;// * 8
				// The last page ends at the list size instead of after a full eight.
				int end = start + 8 > emojiCount ? emojiCount : start + 8;
				// The page list is a view backed by the given list, so that list must not be
				// changed structurally after this point.
				final List<Emoji> emojiList = emojis.subList(start, end);
				final EmojiGridView gridView = new EmojiGridView(activity);
				final EmojiGridAdapter2 adapter = new EmojiGridAdapter2(
						emojiList);
				gridView.setAdapter(adapter);
				gridView.setNumColumns(4);
				gridView.setBackgroundColor(0x00000000);
				gridView.setHorizontalSpacing(1);
				gridView.setVerticalSpacing(1);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setCacheColorHint(0x00000000);
				gridView.setVerticalScrollBarEnabled(false);
				gridView.setOnPreviewListener(BigEmojiFragment.this);
				gridView.setPadding(5, 0, 5, 0);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER;
				gridView.setLayoutParams(layoutParams);
				gridView.setGravity(Gravity.CENTER);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A non-negative id sends the emoji; otherwise the adapter rebinds the
						// cell in place and nothing is sent.
						if (view instanceof EmojiCellView) {
							EmojiCellView pv = (EmojiCellView) view;
							if (id >= 0) {
								pv.onClicked();
								DTStoreKeyboard keyboard = SdkManager
										.getInstance().getKeyboard();
								if (keyboard != null) {
									EmojiSender emojiSender = keyboard
											.getListener();
									if (emojiSender != null) {
										// position indexes this page's sublist, not the package's
										// whole list.
										emojiSender.sendEmoji(emojiList
												.get(position));
									}
								}
							} else {
								adapter.bindView(position, pv);
							}
						}
					}
				});

				 gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				 @Override
				 public boolean onItemLongClick(AdapterView<?> parent,
				 View view, int position, long id) {
				 // Returning true consumes the long press, so the tap handler does not also send
				 // the emoji.
				 showPreview(view, position,
				 emojiList);
				 gridView.startPreview();
				 return true;
				 }
				 });
				gridViews[pageIndex] = gridView;
				pages.add(emojiList);
				// 底部点---------------------------------------start
				RadioButton radioButton = new RadioButton(activity);

				// Dots get the oval background only when there is more than one page.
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
				// 底部点---------------------------------------end
			}
			// The adapter is not set yet, so the pager's current item is 0 and the first dot
			// starts checked.
			radioButtons[viewPager.getCurrentItem()].setChecked(true);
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

					// Keeps the dot, currentPage and the static ResourceConfig.pendingCount in
					// step with the shown page; every fragment that writes pendingCount shares it.
					radioButtons[arg0].setChecked(true);
					currentPage = arg0;
					ResourceConfig.pendingCount = arg0;
				}
			});
		}
		// Restores the saved page, clamped to the last page; for example, a pendingCount of 5 with
		// 3 pages selects item 2.
		if (pageTarget == ResourceConfig.loadingCount) {
			viewPager
					.setCurrentItem(ResourceConfig.pendingCount >= pageCount ? pageCount - 1
							: ResourceConfig.pendingCount);
		}
	}

	/**
	 * Builds a new popup on each call and stores it in popupWindow, so the previous popup must be
	 * dismissed first or it can no longer be reached to dismiss it.
	 */
	private void showPreview(View view, int position, List<Emoji> emojis2) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(DrawableFactory.
				loadAssetDrawable("bqmm_pop_1.9.png", activity));
		layout.setPadding(Math.round(DensityUtils.dpToPxScaled(5))
				, Math.round(DensityUtils.dpToPxScaled(5))
				, Math.round(DensityUtils.dpToPxScaled(5))
				, Math.round(DensityUtils.dpToPxScaled(15)));
		EmojiTextView2 textView = new EmojiTextView2(activity);
		textView.setBigEmojiSize(Math.round(DensityUtils.dpToPxScaled(90)));//设置EmojiTextView2 view 大小
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		textView.setLayoutParams(params);
		// The face data is a one-entry array whose entry holds the emoji code and the string "2".
		JSONArray faceData = new JSONArray();
		JSONArray gifData = new JSONArray();
		gifData.put(emojis2.get(position).getEmoCode());
		gifData.put("2");
		faceData.put(gifData);
		textView.setFaceData(faceData);
		layout.addView(textView);
		// The popup is 120 dp square, and subtracting its height from the cell's top places it
		// fully above the cell.
		popupWindow = new PopupWindow(layout, Math.round(DensityUtils.dpToPxScaled(120)), Math.round(DensityUtils.dpToPxScaled(120)));

		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// position % 4 is the column in the four-column grid: the left column aligns the popup's
		// left edge with the cell, the right column aligns its right edge, and the others centre
		// it; for example, with a 240 px popup over an 80 px cell, a right cell shifts it 160 px
		// left and a middle cell 80 px.
		if (position % 4 == 0) { // 在最左侧
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
					location[1] - popupWindow.getHeight());
		} else if (position % 4 == 3) { // 在最右侧
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
					- (popupWindow.getWidth() - view.getWidth()), location[1]
					- popupWindow.getHeight());
		} else {
			popupWindow
					.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
							- (popupWindow.getWidth() - view.getWidth()) / 2,
							location[1] - popupWindow.getHeight());
		}
		
		// Every preview, including those reached through onPreview, records a long-press event
		// with the emoji's package id and guid.
		BQMMEventParam param = new BQMMEventParam();
		param.setPackageId(emojis2.get(position).getPackageId());
		param.setEmojiId(emojis2.get(position).getGuid());
		EventManager.countEventWithParam(EventManager.EventType.longPressBigEmojiOnKeyboard.toString(), param);
	}

	@Override
	public final void onPreview(int pointerPostion) {
		// -1 only closes the popup; any other value is a position within the current page.
		if (pointerPostion == -1) {
			dismissPreview();
		} else {
			// The cell comes from the grid for currentPage, which onPageSelected keeps up to date;
			// the old popup is dismissed before showPreview overwrites the field.
			View view = gridViews[currentPage].getChildAt(pointerPostion);
			dismissPreview();
			showPreview(view, pointerPostion, pages.get(currentPage));
		}
	}

	private void dismissPreview() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public final void setEmojis(List<Emoji> emojis) {
		this.emojis = emojis;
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
		String key = null;
			// The key is the class name plus the package guid, so each package's fragment gets its
			// own key; it needs initData to have set emojiPackage.
			key = BigEmojiFragment.class.getName() + emojiPackage.getGuid();
		return key;
	}
}
