/*
 * Shows one emoji package as swipeable pages of 21-cell grids, with a row of dot radio buttons
 * marking the current page. initData loads the emojis on a worker thread. The result comes back
 * through the handler to populateGrids, which cuts the list into pages and wires up the pager and
 * the click listeners. Long presses and check changes call showEmojiPopup to float an enlarged
 * preview above the touched cell. currentPage, gridViews and pageEmojis all share the same page
 * index.
 */
package com.ixdetec.bqmmsdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.ixdetec.baseframe.ui.SupportFragment;
import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.baseframe.utils.StringUtils;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawableLoader;
import com.ixdetec.bqmmsdk.codexml.LayoutResources;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyBoardListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmojiFragment extends SupportFragment implements InnerGridView.OnCheckChangeListener {

	/**
	 * Cached in inflaterView. populateGrids and showEmojiPopup build their views and measure sizes
	 * with it.
	 */
	Activity activity;
	
	/**
	 * One dot per page, in the same order as gridViews. EmojiPageChangeListener checks the dot of
	 * each page that is selected.
	 */
	RadioButton[] radioButtons;
	/**
	 * Read by EmojiItemClickListener. While it is null, taps on emojis are dropped.
	 */
	BQMMKeyBoardListener keyBoardListener;
	
	/** 每页表情数量 */
	private static final int PAGE_SIZE = 21;
	/**
	 * Sent by EmojiLoadTask with the loaded emojis; EmojiFragmentHandler handles it.
	 */
	static final int MSG_LOAD_EMOJIS = 74600;
	
	private PopupWindow popupWindow;
	/** 保存当前表情 */
	private List<List<Emoji>> pageEmojis = new ArrayList<List<Emoji>>();

	/**
	 * Indexed by page number. GridPagerAdapter adds and removes these same instances.
	 */
	private GridView[] gridViews;

	/** 表情页面 */
	private ViewPager viewPager;
	private LinearLayout pointLayout;
	/**
	 * Kept in step by EmojiPageChangeListener. onCheckChanged uses it to pick the grid and the
	 * emoji slice.
	 */
	int currentPage = 0;
	private int pageCount;

	/**
	 * Built with no looper argument, so it binds to the looper of the thread that creates the
	 * fragment. The load result is delivered there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new EmojiFragmentHandler(this);

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = LayoutResources.createFacePageLayout(activity);
		@SuppressWarnings("unchecked")
		Map<String, Integer> tag = (Map<String, Integer>) view.getTag();
		viewPager = (ViewPager) view.findViewById(tag.get("frag_pager_face"));
		pointLayout = (LinearLayout) view.findViewById(tag.get("frag_point"));
		return view;
	}

	@Override
	protected void initData() {
		super.initData();
		// A null package is only logged and is still handed to the load task.
		EmojiPackage emojiPackage = (EmojiPackage) getArguments().getSerializable("face_folder_path");
		if(emojiPackage == null){
			KJLoger.debug(getClass().getSimpleName()+ " line 69, emojipackage is null");
		}
		// Loading runs off the calling thread. EmojiLoadTask posts MSG_LOAD_EMOJIS, which leads to
		// populateGrids.
		new Thread(new EmojiLoadTask(this, emojiPackage)).start();
	}

	protected final void populateGrids(List<Emoji> emojis) {

		// 将表情分组
		int emojiCount = emojis.size();
		// This is a ceiling division. For example, 45 emojis give 2 full pages plus 1 partial
		// page, so 3 pages.
		pageCount = emojiCount / PAGE_SIZE + (emojiCount % PAGE_SIZE == 0 ? 0 : 1);
		gridViews = new GridView[pageCount];
		radioButtons = new RadioButton[pageCount];
		for (int i = 0; i < pageCount; i++) {
			// The last page's end is clamped. For 45 emojis, page 2 runs from 42 to min(63, 45) =
			// 45, which is 3 emojis.
			int curpage_end = ((i * PAGE_SIZE + PAGE_SIZE) > emojiCount ? emojiCount : (i * PAGE_SIZE + PAGE_SIZE));
			// subList returns a view onto emojis. The listeners and pageEmojis hold these views,
			// so a structural change to the source list would invalidate them.
			List<Emoji> pageEmoji = emojis.subList(i * PAGE_SIZE, curpage_end);

			InnerGridView gridView = new InnerGridView(activity);
			EmojiGridAdapter adapter = new EmojiGridAdapter(
					pageEmoji, activity, true);
			// 7 columns by 3 rows fills PAGE_SIZE. showEmojiPopup works out the column as index %
			// 7.
			gridView.setNumColumns(7);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(2, 0, 2, 0);
			gridView.setBackgroundResource(android.R.color.transparent);
			gridView.setSelector(android.R.color.transparent);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setOnCheckChangeListener(this);
			gridView.setGravity(Gravity.CENTER);
			gridView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			gridView.setAdapter(adapter);
			// Each grid's listeners get only that page's slice, so their positions are page-local.
			gridView.setOnItemClickListener(new EmojiItemClickListener(this, pageEmoji));
			gridView.setOnItemLongClickListener(new EmojiItemLongClickListener(this, pageEmoji, gridView));
			
			// 保存单一页面的表情
			pageEmojis.add(pageEmoji);
			gridViews[i] = gridView;
			RadioButton radioButton = new RadioButton(activity);
			Drawable selectorPoint = BqmmDrawableLoader.createPointSelector(activity);
			radioButton.setBackgroundDrawable(selectorPoint);
			// The dot size (8) and margin (10) are raw pixels, not dp.
			android.widget.RadioGroup.LayoutParams params = new android.widget.RadioGroup.LayoutParams(8, 8);
			params.leftMargin = 10;
			pointLayout.addView(radioButton, params);
			radioButtons[i] = radioButton;
		}
		// Checks the dot for the pager's current item. The same line runs again after the adapter
		// is set.
		radioButtons[viewPager.getCurrentItem()].setChecked(true);
		
		GridPagerAdapter gridPagerAdapter = new GridPagerAdapter(this, gridViews);
		viewPager.setAdapter(gridPagerAdapter);
		viewPager.setOnPageChangeListener(new EmojiPageChangeListener(this));
		radioButtons[viewPager.getCurrentItem()].setChecked(true);
	}

	/**
	 * Shows a 120dp square preview of pageEmoji[index] above the cell view. The new window
	 * replaces the popupWindow reference.
	 */
	final void showEmojiPopup(View view, int index, List<Emoji> pageEmoji) {
		
		LinearLayout contentView = new LinearLayout(activity);
		contentView.setGravity(Gravity.CENTER);
		Drawable backGround = BqmmDrawableLoader.loadDrawable("bqmm_pop_1.9.png", activity);
		contentView.setBackgroundDrawable(backGround);
		contentView.setPadding(DensityUtils.dip2px(activity, 5), DensityUtils.dip2px(activity, 5), DensityUtils.dip2px(activity, 5), DensityUtils.dip2px(activity, 15));
		
		ImageView faceView;
		// Any main image not ending in .png is shown as an animation. It is loaded from its local
		// path when there is one; otherwise from the decoded main-image string.
		if(!pageEmoji.get(index).getMainImage().endsWith(".png")){
			faceView = new GifMovieView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			faceView.setLayoutParams(params);
			if(pageEmoji.get(index).getPathofImage() != null){
				((GifMovieView) faceView).setMovieResourceByUri(pageEmoji.get(index).getPathofImage());
			}else{
				((GifMovieView) faceView).setResource(StringUtils.decodestr(pageEmoji.get(index).getMainImage()));
			}
		}else{
			faceView = new ImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			faceView.setLayoutParams(params);
			// PNGs are loaded through Glide and scaled to 90dp square.
			Glide.with(activity).load(pageEmoji.get(index).getMainImage()).override(DensityUtils.dip2px(activity, 90), DensityUtils.dip2px(activity, 90)).into(faceView);
		}
		
		contentView.addView(faceView);
		popupWindow = new PopupWindow(contentView, DensityUtils.dip2px(activity, 120), DensityUtils.dip2px(activity, 120));

		// A non-focusable window leaves touch focus with the grid, and outside touches can dismiss
		// it.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Places the popup by column: column 0 aligns the left edges, column 6 aligns the right
		// edges, and any other column centres it. For example, a 300px popup over a 100px cell in
		// column 3 shifts 100px left. In every case it sits one popup height above the cell.
		if(index % 7 == 0){
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
		}else if(index % 7 == 6){
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - (popupWindow.getWidth() - view.getWidth()), location[1] - popupWindow.getHeight());
		}else{
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - (popupWindow.getWidth() - view.getWidth()) / 2, location[1] - popupWindow.getHeight());
		}
	}
	
	@Override
	public void onCheckChanged(int group) {
		if(group == -1){
			dismissPopup();
		}else{
			View child = gridViews[currentPage].getChildAt(group);
			dismissPopup();
			if(group != pageEmojis.get(currentPage).size() -1){
				showEmojiPopup(child, group, pageEmojis.get(currentPage));
			}
		}
	}

	/**
	 * Only the window most recently stored in popupWindow is dismissed.
	 */
	private void dismissPopup() {
		if (popupWindow != null) {
            popupWindow.dismiss();
        }
	}

	public final void setKeyBoardListener(BQMMKeyBoardListener keyBoardListener) {
		this.keyBoardListener = keyBoardListener;
	}

	/**
	 * Jumps to the last page without animation. This does nothing before inflaterView sets
	 * viewPager.
	 */
	public final void scrollToLast() {
		if(this.viewPager != null)
			this.viewPager.setCurrentItem(this.pageCount - 1, false);
	}
	
	public final void scrollToFirst() {
		if(this.viewPager != null)
			this.viewPager.setCurrentItem(0, false);
	}
}
