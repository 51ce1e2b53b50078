/*
 * Shows the user's collected emoji in a paged panel and tracks which page holds a promoted
 * sticker. inflaterView builds the panel once and caches it. initData registers a collection
 * listener that refills the adapter, then initWidget wires the pager. Each page change goes
 * through selectPage, which moves the indicator and picks the current sticker. The show, resume
 * and hide callbacks decide whether that sticker gets started.
 */
package com.ixdetec.bqmmsdk.emoji.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valnezo.app.json.model.AdvertItem;
import com.valnezo.task.MainThread;
import com.valnezo.sdk.image.LinkOpenTracker;
import com.valnezo.store.StoreManager;
import com.valnezo.store.api.StoreVisibilityListener;
import com.valnezo.store.collection.view2.PageIndicator;
import com.valnezo.store.collection.view.EmojiPanelView;
import com.valnezo.store.cache.CollectionManager.CollectionListener;
import com.valnezo.store.emoji.model.EmojiItem;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.adapter.EmojiPagerAdapter;
import com.ixdetec.bqmmsdk.adapter.EmojiPagerAdapter.PagerItem;
import com.ixdetec.bqmmsdk.resourceutil.ResourceIds;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;

import java.util.ArrayList;

public class FaceFragment extends BaseFragment implements StoreVisibilityListener ,EmojiGridView.OnKeyEventListener{

	private int selectedIndex = 0;
	EmojiPagerAdapter adapter;
	PageIndicator indicator;

	private Activity activity;
	private PopupWindow popupWindow;
	private boolean reuseState;
	private View rootView;

	ArrayList<AdvertItem> packages;
	private ViewPager viewPager;

	public void setPackages(ArrayList<AdvertItem> arrayList){
		this.packages = arrayList;
	}

	public FaceFragment() {
		super();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.log("FaceFragment inflaterView -----ssss");

		// Returning the cached view keeps the pager, indicator and adapter from the first
		// inflation instead of building a second panel.
		if(rootView != null){
			return rootView;
		}

		activity = getActivity();

		EmojiPanelView panel = new EmojiPanelView(activity);
		viewPager = panel.pager;
		indicator = panel.emojiGrid;

		adapter = new EmojiPagerAdapter(indicator);
		rootView = panel;

		return panel;
	}

	@Override
	protected void initData() {
		
		dataListener = new CollectionListener() {
			
			@Override
			public void onCollectionChanged(final ArrayList<EmojiItem> items) {
				// A header item goes first, so 3 collected emoji give 4 entries. When items is
				// null the adapter gets null and the header is not passed on.
				ArrayList<Item> data = new ArrayList<>();
				data.add(new Item(true, null));
				if(items != null) {
		    		for(EmojiItem i : items) {
		    			data.add(new Item(false, i));
		    		}
		    		
		    		adapter.setData(data, packages);
				} else {
					adapter.setData(null, packages);
				}
	    		
	    		// The indicator count is updated through the main-thread handler rather than
	    		// directly inside the listener callback.
	    		MainThread.handler.post(new Runnable() {
					
					@Override
					public void run() {
						indicator.setCount(adapter.getCount());						
					}
				});
			}
		};
		
		StoreManager.getCollectionManager().addListener(dataListener);
		
		initWidget();
	}
	
	private CollectionListener dataListener;
	
	protected void initWidget() {		
		indicator.setSelected(0);
		
		// With reuseState set, the pager keeps its existing adapter and page listener, and only
		// the indicator is reset to page 0.
		if(reuseState) {			
			Logger.log("FaceFragment initWidget  mReuseState = true-----ssss");
			return;
		}

		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The index is stored in three places: selectedIndex, lastPage (read by
				// showFirstPage and showLastPage), and the shared ResourceIds.currentPage.
				FaceFragment.this.selectedIndex = arg0;
				lastPage = arg0;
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

	int lastPage = 0;
	/**
	 * Out-of-range pages are ignored, and the indicator does not move for them. Only an emoji with
	 * promotionInfo becomes currentSticker. It is started only while the page is shown, and its
	 * display is recorded on every selection.
	 */
	void selectPage(int page) {
		ArrayList<PagerItem> list = adapter.getItems();
		if(page >= 0 && page < list.size()) {
			PagerItem pi = list.get(page);
			if(pi != null && pi.emoji != null && pi.emoji.target.promotionInfo != null) {
				currentSticker = pi.emoji;
				if(started) pi.emoji.start();
				pi.emoji.target.promotionInfo.recordShown(getContext());
			} else {
				currentSticker = null;
			}
			indicator.setSelected(page);
		}
	}

	@Override
	public void onKeyEvent(int code) {
		// Only code -1 closes the popup; every other code is ignored.
		if(code == -1) {
			dismissPopup();
		}
	}

	private void dismissPopup(){
		if(popupWindow != null)
			popupWindow.dismiss();
	}

	
	public void showLastPage() {
		if(viewPager != null) {
			// count is the last index, so 5 pages give 4. When the pager is already there,
			// setCurrentItem would not report a new selection, so selectPage runs directly.
			int count = adapter.getCount() - 1;
			if(count != lastPage) {
				viewPager.setCurrentItem(count, false);
				lastPage = count;
			} else {
				selectPage(count);
			}
			indicator.setSelected(count);
		}
	}

	public void showFirstPage() {
		if (viewPager != null) {
			if(lastPage != 0) {
				viewPager.setCurrentItem(0, false);
				lastPage = 0;
			} else {
				selectPage(0);
			}
			indicator.setSelected(0);
		}
	}

	@Override
	public String getFragmentKey() {
		return FaceFragment.class.getName();
	}

	/**
	 * The promoted sticker on the selected page, or null when that page has none. onPageResume
	 * starts it.
	 */
	private LinkOpenTracker currentSticker;
	
	@Override
	public void onPageResume() {
		if(currentSticker != null) {
			currentSticker.start();
		}
	}
	
	/**
	 * True from onPageShow until onPageHide, so repeated onPageShow calls start the sticker only
	 * once per showing.
	 */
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
	
	/**
	 * The header entry has a null sticker. Every other entry wraps one collected emoji.
	 */
	public static class Item {
		public final boolean header;
		public final EmojiItem sticker;
		
		public Item(boolean header, EmojiItem sticker) {
			this.header = header; 
			this.sticker = sticker;
		}
	}
}
