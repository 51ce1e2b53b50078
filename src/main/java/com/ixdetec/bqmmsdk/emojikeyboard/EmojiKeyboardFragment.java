/*
 * Shows one emoji package as swipeable grid pages in a ViewPager, with a row of radio-button dots
 * that tracks the current page. initContent reads the package from the arguments and uses the load
 * state to choose what to show: a loading GIF, an error layout with a reload button, nothing, or
 * the built-in Unicode emoji pages. Emoji lists that arrive through the handler go to
 * showEmojiList, which builds either small-emoji or sticker pages. Each of the three page builders
 * runs only while pages is null, so a fragment builds its pages once. A tap goes to the listener
 * of the keyboard held by SdkManager; a long press opens a popup preview, which onPreview moves as
 * the finger slides. The static ResourceConfig.pendingCount carries the last selected page from
 * one fragment to the next.
 */
package com.ixdetec.bqmmsdk.emojikeyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.TypedValue;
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
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.adapter.EmojiAdapter;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter2;
import com.ixdetec.bqmmsdk.adapter.GridPagerAdapter;
import com.ixdetec.bqmmsdk.adapter.EmojiKeyboardAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.EmojiSpans;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.loader.view.FailedLoadView;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.EmojiLayouts;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.widget.EmojiGridView.OnPreviewListener;
import com.ixdetec.bqmmsdk.widget.EmojiTextView2;
import com.ixdetec.bqmmsdk.widget.GifImageView;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmojiKeyboardFragment extends BaseFragment implements OnPreviewListener {

	/**
	 * Values for loadState, which initContent checks to choose between the loading GIF, the error
	 * layout, no change, or building the Unicode pages.
	 */
	public static final class LoadState {
		public static final int LOADING = 1;
		public static final int FAILED = 2;
		public static final int LOADED = 3;
		public static final int IDLE = 4;
	}
	
	/**
	 * The default constructor overwrites this IDLE value with LOADED; the two-argument constructor
	 * sets it to whatever it is given.
	 */
	private int loadState = LoadState.IDLE;
	
	private ViewPager viewPager;
	private View rootView;
	/**
	 * One grid per page, filled by whichever page builder runs first; its staying null is what
	 * lets the builders run.
	 */
	private GridView[] pages;
	private Activity activity;
	private RadioButton[] radioButtons;
	private LinearLayout radioGroup;
	private PopupWindow popupWindow;
	/**
	 * Holds the same page lists as pages, in the same order, so onPreview can look up the emoji
	 * under the finger by currentPage.
	 */
	private List<List<Emoji>> pageLists = new ArrayList<List<Emoji>>();
	/**
	 * Updated only by onPageSelected; read by onPreview to find the page being touched.
	 */
	private int currentPage = 0;
	private int pageCount;
	private EmojiPackage emojiPackage;
	/**
	 * When this equals ResourceConfig.loadingCount, the page builders move the pager back to the
	 * page saved in ResourceConfig.pendingCount.
	 */
	private int showType;
	private GifImageView gifView ;
	private FailedLoadView errorLayout;

	/**
	 * A fragment made this way starts in the LOADED state, so initContent builds the Unicode
	 * pages.
	 */
	public EmojiKeyboardFragment() {
		showType = 0;
		loadState = LoadState.LOADED;
	}

	/**
	 * loadState should be one of the LoadState values; any value other than LOADING, FAILED or
	 * IDLE falls into the branch that builds the Unicode pages.
	 */
	public EmojiKeyboardFragment(int showType ,int loadState) {
		this.showType = showType;
		this.loadState = loadState;
	}
	/**
	 * Takes effect only on the next page-building call, which is where showType is compared.
	 */
	public final void setShowType(int showType) {
		this.showType = showType;
	}
	@Override
	protected View createContentView() {
		// A pooled fragment keeps the view that its pages were built in, as they are built once.
		if (rootView != null) {
			return rootView;
		}
		// The activity is kept because every grid, button and popup built later is created with
		// it.
		activity = getActivity();
		View v = EmojiLayouts.createFragmentView(activity);
		rootView = v;
		
		// The layout factory stores a map from names to generated view ids in the root view's tag,
		// and each child view is found through that map.
		Map<String, Integer> ids = (Map<String, Integer>)v.getTag();
		viewPager = (ViewPager)v.findViewById(ids.get("fragmentChildViewPager"));
		radioGroup = (LinearLayout)v.findViewById(ids.get("fragmentRadioGroup"));
		gifView = (GifImageView) v.findViewById(ids.get("defaultEmojiGifMovieView"));
		errorLayout = (FailedLoadView)v.findViewById(ids.get("defaultFragmentErrorLayout"));
		return v;
	}
	
	@Override
	protected void initContent() {
		super.initContent();
		// The package is stored under this key by whoever creates the fragment. Without it,
		// initContent logs and stops, so the error layout stays unstyled and no pages are built.
		emojiPackage = (EmojiPackage)getArguments().getSerializable("face_folder_path");
		if(emojiPackage == null){
			Logger.log(getClass().getSimpleName() + " line " + 69 + ", emojipackage is null");
			return;
		}	
		//错误页面的相关设置
			FailedLoadView flv = errorLayout;
			// The pixel size set a few lines below replaces this 14sp size.
			flv.failedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); 
			flv.failedText.setText(ResourceHelper.getString2("bqmm_keyboard_network_error_text", ResourceHolder.StringIds.networkErrorText));
			flv.failedText.setTextColor(ResourceHelper.getColor2("bqmm_keyboard_network_error_text_color", 0xffbcbcbc));
			flv.failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimension("bqmm_keyboard_network_error_text_size", 18));
			
			flv.reloadButton.setText(ResourceHelper.getString2("bqmm_refresh_button_text", ResourceHolder.StringIds.refreshButtonText));
			flv.reloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimension("bqmm_refresh_button_text_size", 14));
			flv.reloadButton.setTextColor(ResourceHelper.getColor2("bqmm_refresh_button_text_color", 0xff1ac6df));
			flv.reloadButton.setBackgroundColor(ResourceHelper.getColor2("bqmm_refresh_button_background_color", 0xffffffff));
			// This bordered state drawable replaces the plain background colour set on the line
			// above.
			flv.reloadButton.setBackgroundDrawable(DrawableFactory.createBorderedStateDrawable(ResourceHelper.getColor2("bqmm_refresh_button_background_color", 0xffffffff)));
			flv.failedText.setText(ResourceHelper.getString2("bqmm_keyboard_network_error_text", ResourceHolder.StringIds.networkErrorText));
			
			flv.failedImage.setLayoutParams(new LinearLayout.LayoutParams(
					Math.round(DensityUtils.dpToPxScaled(80)),
					Math.round(DensityUtils.dpToPxScaled(60))));
			// The reload only asks the keyboard to reload its default package, and does nothing
			// when SdkManager holds no keyboard. This fragment's own state does not change here.
			errorLayout.reloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(SdkManager.getInstance().getKeyboard() !=null){
						SdkManager.getInstance().getKeyboard().onReloadDefaultPackage();
					}
				}
			});
		// In the IDLE state neither the GIF nor the error layout is touched, so both keep the
		// visibility the layout factory gave them.
		if(loadState == LoadState.LOADING){
			gifView.setVisibility(View.VISIBLE);
			gifView.loadGif("bqmm_default_loading.gif");
			errorLayout.setVisibility(View.GONE);
		}else if(loadState == LoadState.FAILED){
			gifView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}else if(loadState == LoadState.IDLE){
			
		}else{
			// This branch handles LOADED and every other value not matched above.
			gifView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			
			// The list returned here gets delete keys inserted into it below before it is paged.
			List<Emoji> emgList = EmojiCodeTable.getEmojis();
			int num = emgList.size();
			// Rounds up to whole pages of 20; for example, 45 emojis give 45/20 = 2 plus 1 for the
			// remainder of 5, which makes 3 pages.
			int page = num / 20 + (num % 20 == 0 ? 0 : 1);
			
			// each page gets a delete key after its 20 emojis
			for (int i = 0; i < page; i++) {
				Emoji em = new Emoji();
				em.setEmoCode("delete_flag");
				// With 45 emojis, the first key goes in at index 20. The second goes in at 2*20+1
				// = 41, where the +i skips the keys already inserted. The last key is appended,
				// giving 48 items. Paging those 48 items by 21 puts a delete key at the end of
				// every page: indices 20, 41 and 47.
				if(i==page -1 ){
					emgList.add(em);
				}else {
					emgList.add((i+1)*20 + i, em);
				}
			}
			// The pages here are 21 cells each, which matches the 20 emojis plus one delete key
			// made above.
			showUnicodePages(emgList);
		}
	}
	
	/**
	 * The key is the class name joined to the package guid, so each package gets its own cached
	 * fragment. It is null until initContent has loaded a package.
	 */
	@Override
	public String getCacheKey() {
		if(emojiPackage != null){
			return EmojiKeyboardFragment.class.getName() + emojiPackage.getGuid(); 
		}else{
			return null;
		}
	}
	/**
	 * Does nothing for a null or empty list. Only the first element decides the page layout for
	 * the whole list, so a list is expected to hold a single kind of emoji.
	 */
	protected void showEmojiList(List<Emoji> emList) {
		
		if (emList == null ||
				emList.size() == 0) {
			return;
		}
		// Small emojis get 7 columns and 21 cells per page with EmojiKeyboardAdapter; every other
		// kind goes to showStickerPages.
		if (emList.get(0).isEmoji()) {
			if (pages == null) {
				int size = emList.size();
				// Rounds up to whole pages of 21; for example, 50 items give 2 full pages plus 1
				// for the remainder of 8.
				pageCount = size / 21
						+ (size % 21 == 0 ? 0 : 1);
				pages = new GridView[pageCount];
				radioButtons = new RadioButton[pageCount];

				for (int i = 0; i < pageCount; i++) {
					int start = i * 21;
					int end = start + 21 > size ? size : start + 21;
					// subList returns a view backed by emList, and List leaves such views
					// undefined once the backing list changes structurally, so emList must not be
					// resized after this.
					final List<Emoji> current = emList.subList(start, end);

					EmojiGridView gridView = new EmojiGridView(activity);
					EmojiKeyboardAdapter adapter = new EmojiKeyboardAdapter(activity, current);
					gridView.setNumColumns(7);
					gridView.setHorizontalSpacing(1);
					gridView.setVerticalSpacing(1);
					gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					gridView.setCacheColorHint(0);
					gridView.setPadding(2, 0, 2, 0);
					gridView
							.setBackgroundResource(android.R.color.transparent);
					gridView.setSelector(android.R.color.transparent);
					gridView.setVerticalScrollBarEnabled(false);

					// While a preview is showing, the grid calls onPreview with the cell under the
					// finger, or with -1 to close the popup.
					gridView.setOnPreviewListener(this);
					gridView.setGravity(Gravity.CENTER);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					gridView.setLayoutParams(lp);

					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							DTStoreKeyboard keyboard = SdkManager
									.getInstance().getKeyboard();
							if (keyboard != null) {
								EmojiSender listener = keyboard
										.getListener();
								if (listener != null) {
									// A cell whose code is delete_flag removes a character instead
									// of inserting anything, and it plays no animation.
									if (current.get(arg2).getEmoCode()
											.equals("delete_flag")) {
										listener.deleteChar();
										return;
									}
									// Scales the tapped cell from 80% to 110% around its centre
									// over 100 ms, as a press cue.
									ScaleAnimation sa = new ScaleAnimation(
											.8f, 1.1f, .8f, 1.1f,
											Animation.RELATIVE_TO_SELF, .5f,
											Animation.RELATIVE_TO_SELF, .5f);
									sa.setDuration(100);
									arg1.startAnimation(sa);

									listener.insertEmoji(current.get(arg2));

									// Counts the tap with the emoji's package id and guid after
									// the emoji has been passed to the listener.
									BQMMEventParam eventParam = new BQMMEventParam();
									eventParam.setPackageId(current.get(arg2).getPackageId());
									eventParam.setEmojiId(current.get(arg2).getGuid());
									EventManager.countEventWithParam(EventManager.EventType.clickSmallEmojiOnKeyboard.toString(), eventParam);
								}
							}
						}
					});

					gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View view, int position, long id) {
							// The last cell of each page opens no preview; the long press is still
							// consumed by returning true.
							if (position != current.size() - 1) {
								showImagePreviewPopup(view, position, current);
								gridView.startPreview();
							}
							return true;
						}
					});

					// The index here must match the index in pages, because onPreview
					// looks both up by currentPage.
					pageLists.add(current);

					pages[i] = gridView;

					RadioButton button = new RadioButton(activity);
					// Both drawables are oval state drawables, but the background is added only
					// when there is more than one page.
					if(pageCount > 1){
						button.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
					}
					button.setButtonDrawable(DrawableFactory.createOvalStateDrawable());
					// ResourceConfig.maxRetry is used here as both the width and the height of
					// each dot.
					RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ResourceConfig.maxRetry,
							ResourceConfig.maxRetry);
					layoutParams.leftMargin = Math.round(DensityUtils.dpToPxScaled(10));
					radioGroup.addView(button, layoutParams);
					radioButtons[i] = button;
				}

				GridPagerAdapter gridPagerAdapter = new GridPagerAdapter(pages);
				viewPager.setAdapter(gridPagerAdapter);

				// Keeps the checked dot, currentPage and the shared pendingCount in step with the
				// page the user swipes to.
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						radioButtons[arg0].setChecked(true);
						currentPage = arg0;
						// Static and shared, so the next fragment that restores a page starts
						// where this one was left.
						ResourceConfig.pendingCount = arg0;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

				// Checks the dot for the pager's current item so a dot is selected before any
				// swipe.
				radioButtons[viewPager.getCurrentItem()].setChecked(true);
			}

			// Restores the saved page, clamped to the last page; for example, a pendingCount of 5
			// with 3 pages selects page 2.
			if (showType == ResourceConfig.loadingCount) {
				viewPager.setCurrentItem(ResourceConfig.pendingCount >= pageCount ? (pageCount - 1)
						: ResourceConfig.pendingCount);
			}
		} else {
			showStickerPages(emList);
		}
	}

	/**
	 * Builds sticker pages of 8 cells in 4 columns. Taps send the sticker itself, not a code
	 * inserted into the text.
	 */
	private void showStickerPages(List<Emoji> emList) {
		if (pages == null) {
			int size = emList.size();
			// Rounds up to whole pages of 8; for example, 19 stickers make 3 pages covering 0–7,
			// 8–15 and 16–18.
			pageCount = size / 8
					+ (size % 8 == 0 ? 0 : 1);

			pages = new GridView[pageCount];
			radioButtons = new RadioButton[pageCount];

			for (int i = 0; i < pageCount; i++) {
				
				// A shift left by 3 is i*8, so this is the start of page i.
				int start = i << 3;
				int end = start + 8 > size ? size : start + 8;
				final List<Emoji> current = emList.subList(start, end);
				
				//动画表情，每页只显示8个。
				EmojiGridView gridView = new EmojiGridView(activity);
				gridView.setAdapter(new EmojiGridAdapter2(current));
				gridView.setNumColumns(4);
				gridView.setBackgroundColor(0);
				gridView.setHorizontalSpacing(1);
				gridView.setVerticalSpacing(1);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setCacheColorHint(0);
				gridView.setVerticalScrollBarEnabled(false);
				gridView.setOnPreviewListener(this);
				gridView.setPadding(5, 0, 5, 0);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER;
				gridView.setLayoutParams(layoutParams);
				gridView.setGravity(Gravity.CENTER);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						DTStoreKeyboard ekb = SdkManager.getInstance()
								.getKeyboard();
						if (ekb != null) {
							EmojiSender emojiSender = ekb.getListener();
							if (emojiSender != null) {
								ScaleAnimation sa = new ScaleAnimation(.8f,
										1.1f, .8f, 1.1f, Animation.RELATIVE_TO_SELF,
										.5f, Animation.RELATIVE_TO_SELF, .5f);
								sa.setDuration(100);
								arg1.startAnimation(sa);

								// Unlike the emoji grids, there is no check for delete_flag here,
								// and each sticker is handed to sendEmoji.
								emojiSender.sendEmoji(current.get(arg2));
							}
						}
					}
				});

				gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Every cell can be previewed here, including the last one, unlike the
						// emoji grids.
						showImagePreviewPopup(arg1, arg2, current);
						gridView.startPreview();
						
						return true;
					}
				});
				pages[i] = gridView;
				pageLists.add(current);

				RadioButton button = new RadioButton(activity);
				if(pageCount > 1){
					button.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
				}
				button.setButtonDrawable(DrawableFactory.createOvalStateDrawable());
				
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ResourceConfig.maxRetry, ResourceConfig.maxRetry);
				lp.leftMargin = Math.round(DensityUtils.dpToPxScaled(10));
				radioGroup.addView(button, lp);

				radioButtons[i] = button;
			}
			// This dot is checked before the adapter is set, unlike the other two builders, which
			// check it afterwards.
			radioButtons[viewPager.getCurrentItem()].setChecked(true);
			
			GridPagerAdapter gridPagerAdapter = new GridPagerAdapter(pages);
			viewPager.setAdapter(gridPagerAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					radioButtons[arg0].setChecked(true);
					currentPage = arg0;
					ResourceConfig.pendingCount = arg0;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
		// Clamps the saved page as the other builders do: min(pendingCount, pageCount - 1).
		if (showType == ResourceConfig.loadingCount) {
			viewPager.setCurrentItem(ResourceConfig.pendingCount >= pageCount ? (pageCount - 1)
					: ResourceConfig.pendingCount);
		}
	}

	/**
	 * Builds pages of 21 cells in 7 columns for the Unicode list that initContent has padded with
	 * delete keys. Taps insert the emoji's code string.
	 */
	private void showUnicodePages(List<Emoji> emList) {
		if (pages == null) {
			int size = emList.size();
			pageCount = size / 21
					+ (size % 21 == 0 ? 0 : 1);
			pages = new GridView[pageCount];
			radioButtons = new RadioButton[pageCount];

			for (int i = 0; i < pageCount; i++) {
				int start = i * 21;
				int end = start + 21 > size ? size : start + 21;
				// This view must stay valid, so the padded list from initContent must not change
				// after paging.
				final List<Emoji> current = emList.subList(start, end);
				
				EmojiGridView gridView = new EmojiGridView(activity);
				EmojiAdapter adapter = new EmojiAdapter(activity, current);
				gridView.setNumColumns(7);
				gridView.setHorizontalSpacing(1);
				gridView.setVerticalSpacing(1);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setCacheColorHint(0);
				gridView.setPadding(2, 0, 2, 0);
				gridView
						.setBackgroundResource(android.R.color.transparent);
				gridView.setSelector(android.R.color.transparent);
				gridView.setVerticalScrollBarEnabled(false);
				
				gridView.setOnPreviewListener(this);
				gridView.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				gridView.setLayoutParams(lp);
				
				gridView.setAdapter(adapter);
				// Uses the same delete_flag handling as the small-emoji grid, but it sends the
				// emoji code instead of the Emoji object.
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						DTStoreKeyboard keyboard = SdkManager
								.getInstance().getKeyboard();
						if (keyboard != null) {
							EmojiSender listener = keyboard
									.getListener();
							if (listener != null) {
								if (current.get(arg2).getEmoCode()
										.equals("delete_flag")) {
									listener.deleteChar();
									return;
								}
								ScaleAnimation sa = new ScaleAnimation(
										.8f, 1.1f, .8f, 1.1f,
										Animation.RELATIVE_TO_SELF, .5f,
										Animation.RELATIVE_TO_SELF, .5f);
								sa.setDuration(100);
								arg1.startAnimation(sa);
								//Unicode 表情点击时的埋点.
								BQMMEventParam eventParam = new BQMMEventParam();
								eventParam.setUnicodeString(current.get(arg2).getEmoCode());
								EventManager.countEventWithParam(EventManager.EventType.clickUnicodeEmojionKeyboard.toString(), eventParam);
								
								// Here the tap is counted before the code is inserted, which is
								// the reverse of the small-emoji order.
								listener.insertEmojiCode(current
										.get(arg2).getEmoCode());
							}
						}
					}
				});

				gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, int position, long id) {
						// The last cell on a Unicode page is always its delete key, so the delete
						// key never opens a preview.
						if (position != current.size() - 1) {
							showPreviewPopup(view, position, current);
							gridView.startPreview();
						}
						return true;
					}
				});

				// Appended in page order, so index i here matches pages[i].
				pageLists.add(current);

				pages[i] = gridView;

				RadioButton button = new RadioButton(activity);
				if(pageCount > 1){
					button.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
				}
				button.setButtonDrawable(DrawableFactory.createOvalStateDrawable());
				RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ResourceConfig.maxRetry,
						ResourceConfig.maxRetry);
				layoutParams.leftMargin = Math.round(DensityUtils.dpToPxScaled(10));
				radioGroup.addView(button, layoutParams);
				radioButtons[i] = button;

			}

			GridPagerAdapter gridPagerAdapter = new GridPagerAdapter(pages);
			viewPager.setAdapter(gridPagerAdapter);
			
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					radioButtons[arg0].setChecked(true);
					currentPage = arg0;
					ResourceConfig.pendingCount = arg0;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			radioButtons[viewPager.getCurrentItem()].setChecked(true);
		}

		if (showType == ResourceConfig.loadingCount) {
			viewPager.setCurrentItem(ResourceConfig.pendingCount >= pageCount ? (pageCount - 1)
					: ResourceConfig.pendingCount);
		}
	}
	
	/**
	 * Called by the grids while a long press slides over cells. It closes the old popup and opens
	 * one for the new cell, on the page given by currentPage.
	 */
	@Override
	public void onPreview(int position) {

		// A value of -1 means the finger left the grid or was lifted, so only the popup is closed.
		if (position == -1) {
			dismissPopup();
			return;
		}

		// Takes the cell's view by child index, which lines up with the position while every cell
		// on the page is laid out.
		View view = pages[currentPage].getChildAt(position);
		
		dismissPopup();
		// Skips the last cell as the long-press handlers do. The adapter type then picks a text
		// preview for Unicode pages or an image preview for every other page.
		if (position != pageLists.get(currentPage).size() - 1) {
			if (pages[currentPage].getAdapter() instanceof EmojiAdapter) {
				showPreviewPopup(view, position, pageLists.get(currentPage));
			} else {
				showImagePreviewPopup(view, position, pageLists.get(currentPage));
			}
		}
	}

	/**
	 * Shows a 120dp square popup above the cell with the emoji drawn as 36sp text, and counts a
	 * long-press event for its code. Only the newest popup is kept in popupWindow.
	 */
	private void showPreviewPopup(View target, int position, List<Emoji> emList) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_pop_1.9.png",activity));
		layout.setPadding(Math.round(DensityUtils.dpToPxScaled(5)),
				Math.round(DensityUtils.dpToPxScaled(5)),
				Math.round(DensityUtils.dpToPxScaled(5)),
				Math.round(DensityUtils.dpToPxScaled(15)));

		TextView textView = new TextView(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity =  Gravity.CENTER;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		textView.setLayoutParams(layoutParams);
		
		// The raw code is turned into drawn emoji spans before it is shown, so the preview matches
		// the grid cell.
		SpannableString ss = new SpannableString(emList.get(position).getEmoCode());
		EmojiSpans.drawEmojis(ss, textView.getPaint());
		textView.setText(ss);
		layout.addView(textView);
	
		popupWindow = new PopupWindow(layout, Math.round(DensityUtils.dpToPxScaled(120)),
				Math.round(DensityUtils.dpToPxScaled(120)));
		// With no focus taken, the grid keeps getting the touch moves that drive onPreview.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		
		// Screen coordinates are used because showAtLocation with gravity 0 places the popup at
		// absolute x and y.
		int[] location = new int[2];
		target.getLocationOnScreen(location);
		// Matches the 7 columns of Unicode pages. The left column lines up left edges, the right
		// column lines up right edges, and other cells are centred. For a 360px popup over a 100px
		// cell at x=500, the centred x is 500 - 260/2 = 370; y is the cell's top minus the popup
		// height.
		if (position %7 == 0) {
			popupWindow.showAtLocation(target, 0, location[0],
					location[1] - popupWindow.getHeight());
		} else if (position % 7 == 6) {
			popupWindow.showAtLocation(target, 0, location[0] - (popupWindow.getWidth() - target.getWidth()),
					location[1] - popupWindow.getHeight());
		} else {
			popupWindow.showAtLocation(target, 0, location[0]
					- (popupWindow.getWidth() - target.getWidth())
					/ 2, location[1] - popupWindow.getHeight());
		}
		// The event is counted on every call, so each cell the finger slides onto counts again.
		BQMMEventParam eventParam = new BQMMEventParam();
		eventParam.setUnicodeString(emList.get(position).getEmoCode());
		EventManager.countEventWithParam(EventManager.EventType.longPressUnicodeEmojionKeyboard.toString(), eventParam);
	}

	/**
	 * Image version of the preview popup for small emojis and stickers. It reads the column count
	 * from the cell's parent, so the target must be a child of a GridView.
	 */
	private void showImagePreviewPopup(View target, int position, List<Emoji> emList) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_pop_1.9.png",activity));
		layout.setPadding(Math.round(DensityUtils.dpToPxScaled(5)),
				Math.round(DensityUtils.dpToPxScaled(5)),
				Math.round(DensityUtils.dpToPxScaled(5)),
				Math.round(DensityUtils.dpToPxScaled(15)));
		View image;
		// A main image ending in .png is loaded into a plain ImageView through ImageLoader; any
		// other image is shown by EmojiTextView2.
		if(emList.get(position).getMainImage().endsWith(".png")){
			image = new ImageView(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			image.setLayoutParams(layoutParams);
			ImageLoader.with((ImageView)image).load(emList.get(position).getMainImage());
		}else {
			image = new EmojiTextView2(activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			image.setLayoutParams(layoutParams);
			((EmojiTextView2) image).setEmoji( emList.get(position));
		}
		layout.addView(image);
		popupWindow = new PopupWindow(layout,
				Math.round(DensityUtils.dpToPxScaled(120)),
				Math.round(DensityUtils.dpToPxScaled(120)));
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		
		int[] location = new int[2];
		target.getLocationOnScreen(location);
		// Reading the columns here lets one edge rule serve both the 7-column emoji grids and the
		// 4-column sticker grids.
		int columns = ((GridView) target.getParent()).getNumColumns();
		// Same placement as the text popup: with 4 columns, position 3 is the right edge, so the
		// popup's right edge lines up with the cell's.
		if (position % columns == 0) {
			popupWindow.showAtLocation(target, 0, location[0],
					location[1] - popupWindow.getHeight());
		} else if (position % columns == columns - 1) {
			popupWindow.showAtLocation(target, 0, location[0]
					- (popupWindow.getWidth() - target.getWidth()),
					location[1] - popupWindow.getHeight());
		} else {
			popupWindow.showAtLocation(target, 0, location[0]
					- (popupWindow.getWidth() - target.getWidth())
					/ 2, location[1] - popupWindow.getHeight());
		}
		
		// Counted with the package id and guid, on every call just as in the text preview.
		BQMMEventParam eventParam = new BQMMEventParam();
		eventParam.setPackageId(emList.get(position).getPackageId());
		eventParam.setEmojiId(emList.get(position).getGuid());
		EventManager.countEventWithParam(EventManager.EventType.longPressSmallEmojiOnKeyboard.toString(), eventParam);
	}

	/**
	 * Closes only the popup most recently stored; a null field means none has been shown yet.
	 */
	private void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	/**
	 * Jumps straight to the last page without a scroll animation. It does nothing before
	 * createContentView has found the pager.
	 */
	public void selectLastPage() {
		if(viewPager != null){
			viewPager.setCurrentItem(pageCount - 1 , false);
		}
	}
	/**
	 * Jumps to page 0 without animating; it is a no-op while the pager is null.
	 */
	public void selectFirstPage() {
		if(viewPager != null){
			viewPager.setCurrentItem(0 , false);
		}
	}
	/**
	 * Created without a Looper, so it is bound to the thread that builds the fragment. Lists
	 * posted to it are shown on that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// message carrying the emoji list to show
			case 74601:
				// The message object must be a List<Emoji>; showEmojiList ignores a null or empty
				// one.
				List<Emoji> list = (List<Emoji>)msg.obj;
				showEmojiList(list);
				break;
			}
		};
	};
}
