/*
 * Shows a horizontally scrolling tab bar kept in step with a ViewPager. setViewPager must be
 * called first: it picks the opening page and calls rebuildTabs, which makes one tab view per
 * adapter page. When the adapter implements TabViewBinder the tabs are icon layouts built in code
 * and filled by the adapter; otherwise they are text tabs made from page titles. The nested
 * PageChangeListener writes selectedPosition and positionOffset, scrolls the strip to keep the
 * current tab in view and recolours tab backgrounds. onDraw reads those two fields to draw the
 * sliding indicator, underline and dividers. Tab clicks switch pages without animation, reset the
 * target fragment to its start and record statistics events.
 */
package com.ixdetec.bqmmsdk.emojikeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.baseframe.storage.LogUtils;
import com.ixdetec.bqmmsdk.adapter.EmojiTabPagerAdapter;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 顶部的 Tab 栏布局，网格选项卡的切换都由此类来完成
 */
public final class SlidingTabStrip extends HorizontalScrollView {
    /**
     * Draws both the indicator and the underline, so onDraw sets its colour again before each
     * rectangle.
     */
    private final Paint indicatorPaint;
    private final Paint dividerPaint;
    /**
     * The only child of this scroll view, so a tab's index here equals its page index, which
     * getChildAt lookups throughout the class rely on.
     */
    private final LinearLayout tabContainer;
    private final PageChangeListener pageChangeListener = new PageChangeListener();
    private ViewPager viewPager;
    private int tabCount;
    /**
     * Index of the page at the left of the current drag, as reported by onPageScrolled. It is also
     * restored from saved state.
     */
    private int selectedPosition = 0;
    /**
     * Fraction from 0 to 1 of the way toward the page after selectedPosition. onDraw uses it to
     * slide the indicator between the two tabs.
     */
    private float positionOffset = 0;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private boolean shouldExpand = false;
    private boolean textAllCaps = true;
    /**
     * The sizes from here down to tabTextSize start as dp (text as sp) and are converted to pixels
     * once in the constructor. The setters below take pixels.
     */
    private int tabHeight = 52;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    private int tabPaddingLeftRight = 24;
    private int dividerWidth = 1;
    private int tabTextSize = 12;
    private int tabTextColor = 0xFF666666;
    private Typeface tabTypeface = null;
    private int tabTypefaceStyle = Typeface.BOLD;
    private int tabGravity = 0;
    private Locale locale;
    /**
     * Shared layout params: addTab gives each new tab one of these two, depending on shouldExpand.
     */
    private final LinearLayout.LayoutParams wrapParams;
    private final LinearLayout.LayoutParams weightParams;
    /**
     * Called when a drag starts without a null check, so it should be set before the user can drag
     * the pager.
     */
    private OnTopPageChangedListener topPageListener;
    /**
     * Stays true until rebuildTabs has highlighted the opening tab. While it is true, setViewPager
     * forces the opening page; after that, rebuilds highlight the pager's current item.
     */
    private boolean initialSelection = true;
    /**
     * The current horizontal scroll offset of this strip
     */
    private int scrollX = 0;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    private SlidingTabStrip(Context context, AttributeSet attributeSet) {
        this(context, null, 0);
    }

	/**
	 * setFillViewport stretches the tab container to the strip's width when the tabs are narrower.
	 * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and onDraw
	 * draws the indicator. The dp sizes become pixels with truncation: for example, tabHeight 52
	 * dp at density 2.0 becomes 104 px.
	 */
	private SlidingTabStrip(Context context, AttributeSet attributeSet, int i) {
		super(context, attributeSet, 0);
		setFillViewport(true);
		setWillNotDraw(false);
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(tabContainer);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabHeight, displayMetrics);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, displayMetrics);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, displayMetrics);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, displayMetrics);
		tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, displayMetrics);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, displayMetrics);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, displayMetrics);
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(1.0F);
		wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		weightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
				1.0F);
		if (locale == null) {
			// The configuration locale is used only to upper-case tab titles on platforms older
			// than API 14.
			locale = getResources().getConfiguration().locale;
		}
	}

    /**
     * 设置 SlidingTabStrip，初始化 Viewpager
     *
     * @param pager 指定的 Viewpager 
     */
    public final void setViewPager(ViewPager pager) {
        // The pager is stored before the adapter check, and an adapter is required because
        // rebuildTabs reads its count straight away. On the first call only, page 1 opens when any
        // recommended package is still undownloaded, otherwise page 0. rebuildTabs then highlights
        // that same tab.
        viewPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.setOnPageChangeListener(pageChangeListener);
        Boolean downLoadNoProtocol = hasUndownloaded(EmojiPackageManager.getInstance().getUndownloadedRecommended());
    	if (initialSelection) {
	        if (downLoadNoProtocol) {
	        	pager.setCurrentItem(1);
			} else if (!downLoadNoProtocol) {
	        	pager.setCurrentItem(0);
			}
    	}
        rebuildTabs();
    }

	/**
	 * Returns true when at least one package's download state is the string "0". A null or empty
	 * list gives false. For example, states "1" and "0" give true, and "1" and "1" give false.
	 */
	private static boolean hasUndownloaded(List<EmojiPackage> packages) {

		Boolean result = false;
		if (packages != null && packages.size() >= 0) {

			List<EmojiPackage> tmpPackages = new ArrayList<EmojiPackage>();

			for (int i = 0; i < packages.size(); i++) {
				if (packages.get(i).getDownstate().equals("0")) {
					tmpPackages.add(packages.get(i));
				}
			}

			if (tmpPackages.size() > 0) {
				result = true;
			}
		}
		return result;
	}
    
    /**
     * 重新构建 Tab，根据 ViewPager 的 Adapter 生成 Tab 选项卡
     */
	private void rebuildTabs() {
		LogUtils.debug("pagerSlidingTabStrip notifyDataSetChanged -----ssss");

		// The current item is read before the tabs are cleared, so a rebuild can highlight the
		// same page again. Each tab is then rebuilt from scratch, so any earlier highlight is
		// lost.
		int i = viewPager.getCurrentItem();
		tabContainer.removeAllViews();
		tabCount = viewPager.getAdapter().getCount();

		for (int j = 0; j < tabCount; j++) {
			if (viewPager.getAdapter() instanceof TabViewBinder) {
				Context context = getContext();
				// Icon tab layout: a 50×34 dp cell with a 28 dp image centred in it. The ids are
				// kept in a map on the tag so updateTabBackgrounds and the adapter's bindTab can
				// find the views again.
				final int int1 = Math.round(DensityUtils.dpToPxScaled(34.0f));
				final int int2 = Math.round(DensityUtils.dpToPxScaled(50.0f));
				final int int3 = Math.round(DensityUtils.dpToPxScaled(28.0f));
				final Map<String, Integer> map = new HashMap<String, Integer>();
				RelativeLayout relativeLayout = new RelativeLayout(context);
				relativeLayout
						.setId(0x15000001);
				map.put("tabItemRelativeLayout",
						0x15000001);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						int2, int1);
				relativeLayout.setPadding(0, 0, 0, 0);

				GradientDrawable gradientDrawable = new GradientDrawable();
				gradientDrawable.setColor(1714664933);
				GradientDrawable gradientDrawable2 = new GradientDrawable();
				gradientDrawable2.setColor(0);
				// StateListDrawable uses the first state that matches. The focused and pressed
				// entries therefore come before the enabled one, which would otherwise match every
				// enabled tab and keep it transparent.
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(new int[] {
						android.R.attr.state_focused, }, gradientDrawable);
				stateListDrawable.addState(new int[] {
						android.R.attr.state_pressed, }, gradientDrawable);
				stateListDrawable.addState(new int[] {
						android.R.attr.state_enabled, }, gradientDrawable2);
				relativeLayout.setBackgroundDrawable(stateListDrawable);
				relativeLayout.setLayoutParams(layoutParams);
				ImageView tabItemImageView = new ImageView(context);
				tabItemImageView.setId(0x15000002);
				map.put("tabItemImageView", 0x15000002);
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						int3, int3);
				layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
				tabItemImageView.setLayoutParams(layoutParams2);
				relativeLayout.addView(tabItemImageView);
				relativeLayout.setTag(map);
				View tabView = relativeLayout;
				((TabViewBinder) viewPager
				.getAdapter()).bindTab(j, tabView);
				addTab(j, tabView);
				// The opening highlight matches the page setViewPager picked: tab 1 when an
				// undownloaded recommended package exists, tab 0 otherwise. It clears
				// initialSelection once done. Later rebuilds highlight tab i, the pager's current
				// item.
				Boolean downLoadNoProtocol = hasUndownloaded(EmojiPackageManager.getInstance().getUndownloadedRecommended());
				if (downLoadNoProtocol) {
					if (initialSelection && j == 1) {
						final GradientDrawable gradientDrawable1 = new GradientDrawable();
						gradientDrawable1.setColor(ResourceHelper.getColor2("bqmm_tab_selected_color", 0x33BCBCBC));
						tabView.setBackgroundDrawable(gradientDrawable1);
						initialSelection = false;
					} else if (j == i) {
						final GradientDrawable gradientDrawable1 = new GradientDrawable();
						gradientDrawable1.setColor(ResourceHelper.getColor2("bqmm_tab_selected_color", 0x33BCBCBC));
						tabView.setBackgroundDrawable(gradientDrawable1);
					}
				} else if (!downLoadNoProtocol) {
					if (initialSelection && j == 0) {
						final GradientDrawable gradientDrawable1 = new GradientDrawable();
						gradientDrawable1.setColor(ResourceHelper.getColor2("bqmm_tab_selected_color", 0x33BCBCBC));
						tabView.setBackgroundDrawable(gradientDrawable1);
						initialSelection = false;
					} else if (j == i) {
						final GradientDrawable gradientDrawable1 = new GradientDrawable();
						gradientDrawable1.setColor(ResourceHelper.getColor2("bqmm_tab_selected_color", 0x33BCBCBC));
						tabView.setBackgroundDrawable(gradientDrawable1);
					}
				}
			} else {
				// Text tabs, used when the adapter has no TabViewBinder, take their label from the
				// adapter's page title.
				String s = viewPager.getAdapter().getPageTitle(j).toString();
				TextView textView = new TextView(getContext());
				textView.setText(s);
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine();
				addTab(j, textView);
			}
		}

		updateTabStyles();
		// Tab right edges are known only after layout, so scrolling to the selected tab waits for
		// the next global layout. The listener then removes itself so it runs once per rebuild,
		// using the older method name below API 16.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public final void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < 16) {
							getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						selectedPosition = viewPager.getCurrentItem();
						scrollToChild(selectedPosition, 0);
					}
				});

		LogUtils.debug("pagerSlidingTabStrip notifyDataSetChanged -----eeee");
	}

    /**
     * Click handling casts the adapter to EmojiTabPagerAdapter and reads its package list by tab
     * position. Tabs are inserted at their page index with the shared params chosen by
     * shouldExpand.
     */
    private void addTab(final int position, View tabView) {
        tabView.setFocusable(true);
        // item 点击事件处理，点击 item 改变显示的 viewpager item
        tabView.setOnClickListener(new View.OnClickListener() {
			@Override
            public final void onClick(View v) {				
				// 改变顶部 tab 栏背景色
				updateTabBackgrounds(position);

				// 滚动到 item 指定页
				viewPager.setCurrentItem(position, false);
                // instantiateItem returns the fragment the adapter gives for this page, which is
                // then reset to its first page or item according to its type.
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, position);
				if (fragment instanceof RecommendFragment) {
					RecommendFragment emojiRecommendFragment = (RecommendFragment) fragment;
					emojiRecommendFragment.scrollToFirst();
				} else if (fragment instanceof EmojiGridFragment) {
					EmojiGridFragment zeroPackageFragment = (EmojiGridFragment) fragment;
					zeroPackageFragment.firstPage();
				} else if (fragment instanceof BigEmojiFragment) {
					BigEmojiFragment zeroPackageFragment = (BigEmojiFragment) fragment;
					zeroPackageFragment.firstPage();
				} else if (fragment instanceof EmojiKeyboardFragment) {
					EmojiKeyboardFragment normalEmojiFragment = (EmojiKeyboardFragment) fragment;
					normalEmojiFragment.selectFirstPage();				
				}
				BQMMEventParam param = new BQMMEventParam();
				BQMMEventParam param1 = new BQMMEventParam();
				BQMMEventParam param2 = new BQMMEventParam();
				// Event indexes are 1-based: tab 0 is recorded as index 1.
				param.setIndex(position + 1);
				EventManager.countEventWithParam(EventManager.EventType.clickTabAt.toString(), param);

				EmojiTabPagerAdapter adpter = ((EmojiTabPagerAdapter)(viewPager.getAdapter()));
				EmojiPackage ep = (EmojiPackage) adpter.getPackages().get(position);

				// Every click counts clickTabAt. Tab type "0" also counts the recommend event.
				// Type "1" counts the preload event with the package guid. Type "2" counts the
				// default event when the default flag is "0", otherwise the downloaded-package
				// event with guid and index. Any other type counts nothing more.
				if ("0".equals(ep.getTab_type())) {
					EventManager.countEvent(EventManager.EventType.clickRecommendTab.toString());
				} else if ("2".equals(ep.getTab_type()) && ep.getIsDefaultPackage().equals("0")) {
					EventManager.countEvent(EventManager.EventType.clickDefaultTab.toString());
				} else if ("1".equals(ep.getTab_type())) {
					param1.setPackageId(ep.getGuid());
					EventManager.countEventWithParam(EventManager.EventType.clickPreloadTab.toString(), param1);
				} else if ("2".equals(ep.getTab_type()) && !ep.getIsDefaultPackage().equals("0")) {
					param2.setPackageId(ep.getGuid());
					param2.setIndex(position + 1);
					EventManager.countEventWithParam(EventManager.EventType.clickDownloadedPackage.toString(), param2);
					LogUtils.debug("clickDownloadedPackage");
				}
			}
        });
        tabView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        tabContainer.addView(tabView, position, shouldExpand ? weightParams : wrapParams);
    }

    /**
     * 滚动 Tab 栏，使指定位置的 Tab 保持在可见区域内
     */
	private void scrollToChild(int position, int offset) {
		// With M as 60 dp in pixels, tabEnd is the tab's right edge plus M. The visible window
		// runs from scrollX + 2M to scrollX + screen width. For example, at density 1 with a width
		// of 1080: scrollX 0 and right edge 1100 give tabEnd 1160, so it scrolls to 80. scrollX
		// 500 and right edge 300 give tabEnd 360, so it scrolls to 360 − 120 + 4 = 244.
		if (tabCount == 0) {
			return;
		}
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int widthPixels = displayMetrics.widthPixels;
		int right = tabContainer.getChildAt(position).getRight();
		int tabEnd = Math.round(DensityUtils.dpToPxScaled(60.0f)) + right;
		if ((tabEnd > scrollX + 2 * Math.round(DensityUtils.dpToPxScaled(60.0f))) && tabEnd < widthPixels + scrollX) {
			return;
		}
		if (tabEnd > widthPixels + scrollX) {
			scrollTo(tabEnd - widthPixels, 0);
			return;
		} else if (tabEnd < scrollX + 2 * Math.round(DensityUtils.dpToPxScaled(60.0f))) {
			scrollTo((tabEnd - 2 * Math.round(DensityUtils.dpToPxScaled(60.0f))) + Math.round(DensityUtils.dpToPxScaled(4.0f)), 0);
		}
	}

    /**
     * 改变顶部 tab 栏背景色，高亮指定位置的 Tab
     */
	private void updateTabBackgrounds(int position) {
		// Tabs without the id map set in rebuildTabs (plain text tabs) are skipped. The chosen tab
		// gets the selected colour, with a fixed fallback when that colour resource is missing. All
		// others become transparent.
		for (int i = 0; i < this.tabCount; i++) {
			View childAt = this.tabContainer.getChildAt(i);
			if (!(childAt.getTag() instanceof Map)) {
				continue;
			}
			// findViewById also matches the view's own id, so this resolves to the tab root
			// itself, which rebuildTabs gave that id.
			int intValue = (Integer) ((Map) childAt.getTag()).get("tabItemRelativeLayout");
			RelativeLayout relativeLayout = (RelativeLayout) childAt.findViewById(intValue);
			if (i == position) {
				GradientDrawable gradientDrawable = new GradientDrawable();
				int resourceId = ResourceHelper.getResourceId("color", "bqmm_tab_selected_color");
				if (resourceId == 0) {
					gradientDrawable.setColor(0x33BCBCBC);
				} else {
					gradientDrawable.setColor(this.getContext().getResources().getColor(resourceId));
				}
				relativeLayout.setBackgroundDrawable(gradientDrawable);
			} else {
				GradientDrawable gradientDrawable2 = new GradientDrawable();
				gradientDrawable2.setColor(0);
				relativeLayout.setBackgroundDrawable(gradientDrawable2);
			}
		}
	}

    /**
     * 更新 Tab 样式，定制大小，字体等
     */
	private void updateTabStyles() {
		// Padding is reapplied to every tab so setTabPaddingLeftRight also affects existing tabs.
		// Only TextView tabs get text styling, with size unit 0 meaning pixels because tabTextSize
		// is already converted. A null typeface with a style selects the default family in that
		// style.
		for (int i = 0; i < tabCount; i++) {
			View childAt = tabContainer.getChildAt(i);
			childAt.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
			if (childAt instanceof TextView) {
				TextView textView = (TextView) childAt;
				textView.setTextSize(0, tabTextSize);
				textView.setTypeface(null, tabTypefaceStyle);
				textView.setTextColor(tabTextColor);
				if (textAllCaps) {
					if (Build.VERSION.SDK_INT >= 14) {
						textView.setAllCaps(true);
					} else {
						textView.setText(textView.getText().toString().toUpperCase(locale));
					}
				}
			}
		}
	}

    /**
     * Records the current horizontal scroll offset of the strip.
     */
    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Keeps the offset used by scrollToChild's visibility window.
        scrollX = l;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 描画此 View
     *
     * @param canvas 画布，传递给处理者进行画布描画
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();

        indicatorPaint.setColor(indicatorColor);

        View selectedTab = tabContainer.getChildAt(selectedPosition);
        float left = selectedTab.getLeft();
        float right = selectedTab.getRight();
        // While a drag is under way, the indicator edges blend between the selected tab and the
        // next one. For example, with tabs spanning 0–100 and 100–220 at offset 0.25: left =
        // 0.25·100 + 0.75·0 = 25, right = 0.25·220 + 0.75·100 = 130. The last tab has no next tab,
        // so no blend happens there.
        if (positionOffset > 0 && selectedPosition < tabCount - 1) {
            View nextTab = tabContainer.getChildAt(selectedPosition + 1);
            float nextLeft = nextTab.getLeft();
            float nextRight = nextTab.getRight();
            left = (positionOffset * nextLeft) + ((1 - positionOffset) * left);
            right = (positionOffset * nextRight) + ((1.0f - positionOffset) * right);
        }
        //Draw tab indicator
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);

        indicatorPaint.setColor(underlineColor);

        //Draw underline
        canvas.drawRect(0, height - underlineHeight, tabContainer.getWidth(), height, indicatorPaint);

        // Draws tabCount − 1 full-height dividers, one at the right edge of each tab except the
        // last.
        dividerPaint.setColor(dividerColor);

        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabContainer.getChildAt(i);
            //左右间隔
            canvas.drawLine((float) tab.getRight(), 0.0f, (float) tab.getRight(), height, dividerPaint);
        }
    }

    /**
     * Makes the indicator fully transparent. No method in this class sets indicatorColor again.
     */
    public final void hideIndicator(int currentPager) {
        indicatorColor = 0x00000000;
        invalidate();
    }

    public final void hideUnderline(int currentPager) {
        underlineColor = 0x00000000;
        invalidate();
    }

    /**
     * Layout params are chosen in addTab, so this affects only tabs added by a later rebuild.
     */
    public final void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    /**
     * Takes pixels with no dp conversion. updateTabStyles applies it to existing tabs, and addTab
     * to later ones.
     */
    public final void setTabPaddingLeftRight(int paddingPx) {
        tabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    public final void setIndicatorHeight(int indicatorHeightPx) {
        indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public final void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    /**
     * Previous state restoring
     *
     * @param state Previous state
     */
    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState. Only the indicator position is
        // restored; tab highlights come from the next page event or rebuild.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        selectedPosition = savedState.position;
        requestLayout();
    }

	/**
	 * 用于当切换界面时,保存切换前界面的位置
	 */
	@Override
	public final Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.position = selectedPosition;
		return savedState;
	}

    /**
     * Sets listener for top page changed event.
     *
     * @param listener Listener to invoke
     */
    public final void setOnTopPageChangedListener(OnTopPageChangedListener listener) {
        topPageListener = listener;
    }

    /**
     * Adapters implementing this get icon tabs. bindTab receives the prebuilt layout whose tag map
     * holds the child view ids.
     */
    public interface TabViewBinder {
        /**
         * Binding method
         */
        void bindTab(int position, View tabView);
    }

    /**
     * Save state class
     */
    static final class SavedState extends View.BaseSavedState {
        /**
         * The Parcelable framework uses this creator to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public final SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public final SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }
        };
        int position;

        public SavedState(Parcelable parcel) {
            super(parcel);
        }

        /**
         * Reads in the same order writeToParcel writes: the superclass state first, then the
         * position int.
         */
        private SavedState(Parcel parcel) {
            super(parcel);
            position = parcel.readInt();
        }

        /**
         * Store the present position on parcel
         */
        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }
    }

    /**
     * Page onPageChangeListener，用于监听 Page 切换，响应给监听者
     *
     * @see ViewPager.OnPageChangeListener
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * onPageScrolled receives the left page and the fraction toward the next one. It stores
         * both, scrolls the strip by the tab's pixel offset and redraws on every frame so the
         * indicator follows the finger. The null check covers pages whose tab does not exist yet.
         */
        private SlidingTabStrip tabStrip;

        private PageChangeListener() {
            this.tabStrip = SlidingTabStrip.this;
        }

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			tabStrip.selectedPosition = position;
			tabStrip.positionOffset = positionOffset;
			if (tabStrip.tabContainer.getChildAt(position) != null) {
				tabStrip.scrollToChild(position, (int) (positionOffset * tabStrip.tabContainer.getChildAt(position).getWidth()));
			}
			tabStrip.invalidate();
		}

        /**
         * When scrolling settles, the strip snaps to the pager's current item. When a drag starts,
         * the listener gets the position and tab count.
         */
        @Override
        public final void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.scrollToChild(tabStrip.viewPager.getCurrentItem(), 0);
            }
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                tabStrip.topPageListener.onTopPageChanged(tabStrip.selectedPosition, tabStrip.tabCount);
            }
        }

        /**
         * Highlights the newly selected tab's background and stores its index in
         * ResourceConfig.loadingCount.
         */
        @Override
        public final void onPageSelected(int position) {
			//改变顶部 tab 栏背景色
			tabStrip.updateTabBackgrounds(position);
			ResourceConfig.loadingCount = position;
        }
    }
}
