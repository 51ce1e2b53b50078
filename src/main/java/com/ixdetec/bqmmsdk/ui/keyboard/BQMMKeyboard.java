/*
 * Builds an emoji keyboard view: a pager of package tabs with a tab strip, a button that opens the
 * package store, and a badge for new emoji. bindViews, run from onFinishInflate or initKeyboard,
 * loads local packages and builds the tabs. When no package on the device is downloaded, it
 * fetches the "default" category, then the details of its first package, then downloads that
 * package, and DownloadStateListener follows the download. Local package changes arrive through
 * the Observer update and through refreshByNotify; each saves the current tab as a tab code,
 * rebuilds the tabs and adapter, and returns to that tab. refreshByNotify holds its rebuild while
 * the window lacks focus.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.adapter.KeyboardPagerAdapter;
import com.ixdetec.bqmmsdk.layout.KeyboardLayoutBuilder;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.manager.DownloadTaskManager;
import com.ixdetec.bqmmsdk.manager.InitTaskManager;
import com.ixdetec.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.analytics.ActionLogger;
import com.ixdetec.bqmmsdk.sdk.analytics.ActionLogger.ActionType;
import com.ixdetec.bqmmsdk.sdk.DownloadManager;
import com.ixdetec.bqmmsdk.sdk.LocalPackageManager;
import com.ixdetec.bqmmsdk.ui.store.EmojiPackageList;
import com.ixdetec.bqmmsdk.utils.DownloadListener;
import com.ixdetec.bqmmsdk.utils.DownloadProgress;
import com.ixdetec.bqmmsdk.utils.EmojiBeanConverter;
import com.ixdetec.bqmmsdk.utils.SdkCacheManager;
import com.ixdetec.bqmmsdk.view.emojikeyboard.TopPageChangedListener;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.models.open.modelinfos.NewEmojiTip;
import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;
import com.ixdetec.sop.api.request.ResponseCallback;
import com.ixdetec.sop.api.request.service.open.category.CategoryDetailRequest;
import com.ixdetec.sop.api.request.service.open.packages.PackageDetailRequest;
import com.ixdetec.sop.api.request.service.open.tip.NewEmojiTipRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements the adapter's data and page listeners itself, so the data the adapter reports is
 * stored here and outlives each rebuilt adapter.
 */
public class BQMMKeyboard extends RelativeLayout implements PackageDataListener,FaceDataListener,PreloadDataListener,TopPageChangedListener,ReloadListener,Observer{
	private View rootView;

	private RelativeLayout storeButton;

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Last emoji list converted for the default category's first package.
	 */
	private List<Emoji> emojis = new ArrayList<Emoji>();
	/**
	 * Tabs in pager order, rebuilt by refreshTabs: the store tab of type "0" first when there are
	 * recommendations, then the unicode emoji tab, then the local packages.
	 */
	private List<EmojiPackage> tabPackages;
	private List<EmojiPackage> recommendPackages;

	private KeyboardPagerAdapter emojiAdapter;
	private KeyboardListener adapterListener;

	private DownloadManager emojiLoader;

	private KeyboardListener keyBoardListener;
	private NewEmojiTip newEmojiTip;
	/**
	 * The "default" category from requestCategory; its first package is the one downloaded, and
	 * DownloadStateListener ignores progress while this is null.
	 */
	private PackageCategoryBean packageCategory;
	private ImageView newEmojiBadge;
	/**
	 * True from startInit until the default download ends or a request step fails;
	 * reloadDefaultPackage does nothing while it is set.
	 */
	private boolean initializing=false;
	private Context context;

	/**
	 * Keyed by tab code; handed to every new adapter so data loaded earlier survives refreshes.
	 */
	private Map<String,List<Emoji>> faceDataMap = new HashMap<String,List<Emoji>>();
	private Map<String,List<Emoji>> preloadDataMap = new HashMap<String,List<Emoji>>();

	/**
	 * Set on detach and cleared by initKeyboard; refreshByNotify returns at once while it is set.
	 */
	private boolean detached;
	/**
	 * 0 after attach and 1 after the first focus gain; a pending refresh runs only on a later
	 * focus gain.
	 */
	private int focusState;
	private DownloadStateListener downloadListener;
	private boolean windowFocused=false;
	/**
	 * Set by refreshByNotify and cleared by refreshTabs.
	 */
	private boolean needsRefresh;
	/**
	 * Tab to return to after the next adapter rebuild, in the codes of tabCodeAt.
	 */
	private String currentTabCode;
	private int currentPosition;
	
	private boolean hasStoreTab = false;
	
	/**
	 * Adds each emoji to the shared quick-emoji map by its code only when the code is absent, so
	 * with duplicate codes the first emoji seen stays.
	 */
	private void cacheQuickEmojis(List<Emoji> emojis) {
		for(Emoji eb :emojis){
			if(BQMM.getInstance().getmQuickEmojis().get(eb.getEmoCode())==null){
				BQMM.getInstance().getmQuickEmojis().put(eb.getEmoCode(), eb);
			}
		}
	}
	
	 
	/**
	 * Called by LocalPackageManager, which this view observes from initKeyboard until detach. It
	 * saves the current tab before rebuilding so setupAdapter can return to it, and unlike
	 * refreshByNotify it rebuilds even without window focus.
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		currentPosition = viewPager.getCurrentItem();
		currentTabCode = tabCodeAt(tabPackages,currentPosition);
		refreshTabs();
		
	}
	
	/**
	 * Holds the keyboard through a weak reference, so the listener registered with the shared
	 * DownloadTaskManager does not keep a dropped keyboard alive; events that arrive after the
	 * keyboard is collected are ignored.
	 */
	private static class DownloadStateListener extends DownloadListener {
		WeakReference<BQMMKeyboard> keyboardRef = null; 

		DownloadStateListener(BQMMKeyboard keyboard){
			keyboardRef = new WeakReference<BQMMKeyboard>(keyboard);  
		}
		
		@Override
		public void onDownloadStateChanged(DownloadProgress progress) {
			BQMMKeyboard keyboard = keyboardRef.get();
			if(keyboard != null){
				// Before requestCategory succeeds there is no package to match, so every event is
				// ignored; after that only progress for the category's first package is handled.
				if(keyboard.packageCategory==null){
					return;
				}
					
				// DOWNLOADING disables the store button and DONE and FAIL enable it again. DONE and FAIL
				// both clear initializing, so reloadDefaultPackage can run again.
				if(progress.getPackage().getGuid().equals(((EmojiPackage) keyboard.packageCategory.getEmojiPackages().get(0)).getGuid())){
					KJLoger.debug(progress.state.name());
					if(progress.state.equals(progress.state.DOWNLOADING)){
						keyboard.storeButton.setEnabled(false);
						
					}else if(progress.state.equals(progress.state.DONE)){
						((EmojiPackage) keyboard.packageCategory.getEmojiPackages().get(0)).setDownstate("1");
						keyboard.storeButton.setEnabled(true);
						keyboard.initializing = false;
						ActionLogger.logEvent(keyboard.context, ActionType.initializeKeyboardSuccess.toString());
						
					}else if(progress.state.equals(progress.state.FAIL)){
						keyboard.initializing = false;
						keyboard.storeButton.setEnabled(true);
						keyboard.refreshByNotify("keyboard_init_fail", "", null);
						ActionLogger.logEvent(keyboard.context, ActionType.initializeKeyboardFail.toString());
					}
						
				}
			}
		}
	}

	/**
	 * Every constructor builds and adds the layout, but views are bound only by onFinishInflate
	 * during XML inflation or by initKeyboard.
	 */
	public BQMMKeyboard(Context context) {
		super(context);
		initContext(context);
	}

	public BQMMKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public BQMMKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	private void initContext(Context context) {
		this.context = context;
		rootView = KeyboardLayoutBuilder.build(context);
		emojiLoader = DownloadManager.getInstance();
		addView(rootView);
	}

	/**
	 * The flag is set after the category request is sent; the failure paths of that request and of
	 * the package request clear it.
	 */
	private void startInit(){
		requestCategory();
		initializing = true;
	}
	
	
	private void requestCategory(){
		// Asks for the category with code "default". On code 0 with a convertible category, the
		// next step loads its first package. A non-zero code, a null conversion or an error all
		// end init the same way: flag cleared, store button enabled, and a keyboard_init_fail
		// notice that sets the default tab's downloaded flag back to true.
		new CategoryDetailRequest()
		.getCategoryDetailsByCode("default", new ResponseCallback<PackageCategory>() {
			@Override
			public void onSuccess(ApiResponse<PackageCategory> response) {
				if(response.getCode() == 0){
				PackageCategory cc = response.getData();
				packageCategory = EmojiBeanConverter.convertCategory(context, cc);
				if(packageCategory!=null)
					loadPackageDetail(((EmojiPackage) packageCategory.getEmojiPackages().get(0)).getGuid());
				else{
					initializing = false;
					storeButton.setEnabled(true);
					refreshByNotify("keyboard_init_fail", "", null);
				}
				}
				else{
					KJLoger.debug("errorcode="+response.getCode()+"when getCategoryDetailsByCode");
					initializing = false;
					storeButton.setEnabled(true);
					refreshByNotify("keyboard_init_fail", "", null);
				}
			}

			@Override
			public void onError(Throwable e) {
				initializing = false;
				storeButton.setEnabled(true);
				KJLoger.debug("onError when getCategoryDetailsByCode");
				refreshByNotify("keyboard_init_fail", "", null);
			}
		});
	}

	private void loadPackageDetail(String guid){
		// Needs packageCategory set by requestCategory. Converts the package's emoticons, attaches
		// them to the category's first package and starts its download through
		// DownloadTaskManager; DownloadStateListener then reports how the download ends.
		new PackageDetailRequest()
		.getPackageDetail(guid, new ResponseCallback<EmoticonPackage>() {
			@Override
			public void onSuccess(final ApiResponse<EmoticonPackage> response) {
				if(response.getCode() == 0){
				List ems= response.getData().getEmoticions();
				emojis = EmojiBeanConverter.convertEmoticons(ems);
				((EmojiPackage) packageCategory.getEmojiPackages().get(0)).setEmojis(emojis);
				
				EmojiPackage ep = (EmojiPackage) packageCategory.getEmojiPackages().get(0);  
				ep.setEmojis(emojis);
				DownloadTaskManager.getInstance().downloadPackage(ep, "0", true);
			}else{
				KJLoger.debug("errorcode="+response.getCode()+" when getPackageDetail");
				initializing = false;
				storeButton.setEnabled(true);
				refreshByNotify("keyboard_init_fail", "", null);
			}
			}

			@Override
			public void onError(Throwable e) {
				initializing = false;
				storeButton.setEnabled(true);
				refreshByNotify("keyboard_init_fail", "", null);
			}
		});
	}

	/**
	 * Needed when the view is created in code, since only inflation calls onFinishInflate; the
	 * viewPager check keeps an inflated view from being bound twice. Registers a download listener
	 * and the observer, and clears detached so refreshByNotify works after a reattach.
	 */
	public void initKeyboard(){
		if (viewPager == null)
			bindViews();
		downloadListener = new DownloadStateListener(this);
		DownloadTaskManager.getInstance().addDownloadListener(downloadListener);
		LocalPackageManager.getInstance().addObserver(this);
		detached = false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	/**
	 * Loads local packages and runs init tasks before building tabs, since refreshTabs reads the
	 * local package list. Order: bind views, request the new-emoji tip, build the tabs, then start
	 * the default download if nothing is downloaded.
	 */
	private void bindViews() {

		LocalPackageManager.getInstance().loadLocalPackages();
		InitTaskManager.getInstance().runInitTasks();

		// The layout stores the ids of its child views in a map set as its tag
		Map<String, Integer> viewsMap = (Map<String, Integer>) rootView.getTag();

		storeButton = (RelativeLayout) rootView.findViewById(viewsMap.get("keyboardButtonStore"));
		viewPager = (ViewPager) rootView.findViewById(viewsMap.get("keyboardParentViewPager"));
		newEmojiBadge = (ImageView) rootView.findViewById(viewsMap.get("keyboardImageViewEmojiNew"));
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(viewsMap.get("pagerSlidingTabStrip"));
		tabStrip.setPageChangeListener(this);

		// The tip answer only updates the badge; the tabs are built without waiting for it.
		loadNewEmojiTip();
		
			refreshTabs();
		// No package downloaded on the device yet, so the default one is fetched.
		if (!hasDownloadedPackage(LocalPackageManager.getInstance().getLocalPackages()))
			reloadDefaultPackage();

		// The context must be an Activity for the cast. Opening the store while the tip counts new
		// emoji saves the tip's timestamp, so loadNewEmojiTip keeps the badge hidden until a tip
		// with another timestamp arrives.
		storeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				getContext().startActivity(new Intent((Activity)BQMMKeyboard.this.getContext(),EmojiPackageList.class));
				// ap records whether the badge showed at the click; ap2 logs the store as tab
				// index 0.
				BQMMEventParam ap = new BQMMEventParam();
				BQMMEventParam ap2 = new BQMMEventParam();
				if(newEmojiBadge.getVisibility()==View.VISIBLE)
					ap.setIsNew("1");
				else
					ap.setIsNew("0");
				if(newEmojiTip==null||newEmojiTip.getNewEmojiCount()==0)
					;
				else{
					SdkCacheManager.getInstance().setNewEmojiTimestamp(
							newEmojiTip.getNewEmojiCountTimestamp());
					newEmojiBadge.setVisibility(View.GONE);
				}
				ap2.setIndex(0);
				ActionLogger.logEventWithParam(context,ActionType.clickShopTab.toString(),ap);
				ActionLogger.logEventWithParam(context,ActionType.clickTabAt.toString(),ap2);
			}
		});

	}

	/**
	 * Rebuilds tabs from the current local and recommended packages and always ends in a new
	 * adapter. With recommendations, an empty package of tab type "0" goes first as the store tab;
	 * without them, a leading tab of type "0" is dropped.
	 */
	private void refreshTabs() {
		needsRefresh=false;
		tabPackages = prepareTabs(LocalPackageManager.getInstance().getLocalPackages());
		recommendPackages=LocalPackageManager.getInstance().getRecommendPackages();

		if(isNotEmpty(recommendPackages)){
			if (tabPackages.get(0).getTab_type().equals("0")) {

			}else {
				EmojiPackage ep = new EmojiPackage();
				ep.setTab_type("0");
				tabPackages.add(0, ep);
				hasStoreTab = true;
			}
		}else{
		    if(tabPackages==null) {
		        KJLoger.debug("");
		    }
            if (tabPackages.get(0).getTab_type().equals("0")) {
				tabPackages.remove(0);
				hasStoreTab = false;
			}
		}

		setupAdapter();
	}

	/**
	 * Changes the list it is given: removes the first package flagged default ("0"), sets every
	 * remaining package to tab type "2", caches the emojis of emoji packages, and puts a unicode
	 * entry first. For local packages [default, A, B] the result is [unicode, A, B]. The unicode
	 * entry carries the default flag "0", so findDefaultPackage and tab code "3" on the tab list
	 * land on it.
	 */
	private List<EmojiPackage> prepareTabs(List<EmojiPackage> list){
		EmojiPackage defaultPackage = findDefaultPackage(list);
		if(defaultPackage!=null)
			list.remove(defaultPackage);

		EmojiPackage unicodeEmoji = new EmojiPackage();
		unicodeEmoji.setGuid("defatul_unicode_emoji");
		unicodeEmoji.setIsDefaultPackage("0");
		unicodeEmoji.setIshaddown(true);
		unicodeEmoji.setTab_type("2");

		for(int i=0;i<list.size();i++){
			list.get(i).setTab_type("2");
			if(list.get(i).getGuid()!=null&&list.get(i).is_emoji())
					cacheQuickEmojis(emojiLoader.getEmojis(list.get(i).getGuid()));
		}
		
			list.add(0, unicodeEmoji);
		return list;
	}

	@SuppressLint("NewApi")
	private void setupAdapter() {
		// Every refresh makes a new adapter, since one reused hands back the pages it made for the
		// old tabs at their positions. Later refreshes go back to the saved tab.
		emojiAdapter = new KeyboardPagerAdapter(((FragmentActivity)getContext()).getSupportFragmentManager(),1,context);
		bindAdapterListener();
		emojiAdapter.setPackages(tabPackages);
		emojiAdapter.setPageChangeListener(this);
		emojiAdapter.setFaceDataListener(this);
		emojiAdapter.setPreloadDataListener(this);
		emojiAdapter.setPackageDataListener(this);
		emojiAdapter.setRecommendPackages(recommendPackages);
		// The shared maps carry face and preload data from earlier adapters into this one.
		emojiAdapter.setFaceData(faceDataMap);
		emojiAdapter.setPreloadData(preloadDataMap);

		if (viewPager.getAdapter() != null){
			// Example: the saved code is a guid now at index 3, so the pager shows tab 3; if that
			// package is gone the index is -1, which is still stored in BQMMConstant, and the
			// pager keeps its previous position.
			int index = indexOfTab(tabPackages,currentTabCode);
			BQMMConstant.keyBoardParentViewpageIndex = index;
			int current = viewPager.getCurrentItem();
			viewPager.setAdapter(emojiAdapter);
			viewPager.setCurrentItem(index!=-1 ? index : current, false);
		}
		else {
			// Only the first call sets the offscreen limit.
			viewPager.setAdapter(emojiAdapter);
			viewPager.setOffscreenPageLimit(1);
		}

		// The tab strip is bound again each time so that it reads the new adapter.
		tabStrip.setViewPager(viewPager);
		tabStrip.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Reverses tabCodeAt: "0" is always index 0, "1" finds the first tab of that type, "3" finds
	 * the first tab flagged default, and any other code is matched against guids. A null code or
	 * no match gives -1.
	 */
	private int indexOfTab(List<EmojiPackage> packages, String tabCode){
		if(tabCode==null)
			return -1;
		if(tabCode.equals("0"))
			return 0;
		if(tabCode.equals("1")){
			for(int i=0; i< packages.size(); i++){
				if (packages.get(i).getTab_type().equals("1")) {
					return i;
				}
			}
		}else if(tabCode.equals("3")){
			for(int i=0; i< packages.size(); i++){
				if (packages.get(i).getIsDefaultPackage()!=null&&packages.get(i).getIsDefaultPackage().equals("0")) {
					return i;
				}
			}
		}else{
			for(int i=0;i<packages.size();i++){
				if(packages.get(i).getGuid()!=null&&packages.get(i).getGuid().equals(tabCode)){
					return i;
				}
			}
		}
		return -1;

	}

	private static <T> boolean isNotEmpty(List<T> list){
		return list!=null&&list.size()>0;
	}
	
    /**
     * Called from bindViews and by the adapter's reload callback. The keyboard_init notice clears
     * the default tab's downloaded flag before the requests start, and the store button stays
     * disabled until the download or a request ends.
     */
    private void reloadDefaultPackage() {
        if (initializing)
            return;
        storeButton.setEnabled(false);
        refreshByNotify("keyboard_init", "", null);
        startInit();
    }
    
	/**
	 * Shows the badge only when the tip counts new emoji and its timestamp differs from the one
	 * saved at the last store click. A null timestamp, a zero count, a non-zero code or an error
	 * leave the badge as it is.
	 */
	private void loadNewEmojiTip() {
		new NewEmojiTipRequest()
		.getNewEmojiTip(new ResponseCallback<NewEmojiTip>() {
			@Override
			public void onSuccess(ApiResponse<NewEmojiTip> response) {
				if(response.getCode() == 0){
				newEmojiTip = response.getData();
				if (newEmojiTip.getNewEmojiCount() != 0) {

					String timestamp = SdkCacheManager.getInstance()
							.getNewEmojiTimestamp();
					if (newEmojiTip.getNewEmojiCountTimestamp() != null
							&& !newEmojiTip.getNewEmojiCountTimestamp().equals(
									timestamp)) {
						newEmojiBadge.setVisibility(View.VISIBLE);
					} else if (newEmojiTip.getNewEmojiCountTimestamp() != null
							&& newEmojiTip.getNewEmojiCountTimestamp().equals(
									timestamp)) {
						newEmojiBadge.setVisibility(View.GONE);
					}
				}
				}else{
					KJLoger.debug("errorcode ="+response.getCode()+" when getErrorCode");
				}
			}

			@Override
			public void onError(Throwable e) {
				
			}
		});
		
	}
	
	/**
	 * A download gives each emoji of the package its file path; the built-in preset's emojis have
	 * none.
	 */
	public static boolean hasDownloadedPackage(List<EmojiPackage> list){
		// Checks only the first emoji of each package; an empty list, or packages with no emojis,
		// give false.
		for(int i=0;i<list.size();i++){
			List<Emoji> packageEmojis = list.get(i).getEmojis();
			if(isNotEmpty(packageEmojis) && !TextUtils.isEmpty(packageEmojis.get(0).getPathofImage()))
				return true;
		}
		return false;
	}

	/**
	 * Returns the first package whose default flag is "0", skipping null flags, or null when none
	 * matches.
	 */
	private EmojiPackage findDefaultPackage(List<EmojiPackage> list){
		for(int i=0;i<list.size();i++){
			if(list.get(i).getIsDefaultPackage()!=null && list.get(i).getIsDefaultPackage().equals("0")){
				return list.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Forwards each adapter event to keyBoardListener as it is when the event fires, so
	 * setKeyBoardListener may be called before or after the adapter is built; events arriving
	 * while no listener is set are dropped.
	 */
	private void bindAdapterListener() {
		adapterListener = new KeyboardListener() {

			@Override
			public void onFaceClick(Emoji emoji) {
				if (keyBoardListener != null) {
					keyBoardListener.onFaceClick(emoji);
				}
			}
			
			@Override
			public void onEmojiClick(Emoji emoji) {
				if (keyBoardListener != null) {
					keyBoardListener.onEmojiClick(emoji);
				}
			}

			@Override
			public void onDeleteClick() {
				if (keyBoardListener != null) {
					keyBoardListener.onDeleteClick();
				}
			}

			@Override
			public void onUnicodeEmojiClick(String text) {
				if (keyBoardListener != null) {
					keyBoardListener.onUnicodeEmojiClick(text);
				}
			}
		};
		
		emojiAdapter.setAdapterListener(adapterListener);
	}

	
	/**
	 * Init notices only update the default tab's flag; other actions first save the current tab.
	 * Either way the rebuild runs now if the window has focus and otherwise waits. For example, a
	 * notice that arrives while the store activity covers the keyboard sets needsRefresh, and the
	 * rebuild runs when the keyboard's window regains focus.
	 */
	public void refreshByNotify(final String action,final String value,final EmojiPackage emojiPackage) {
		if(detached)
			return;
		if(action.equals("keyboard_init")||action.equals("keyboard_init_fail"))
			applyInitState(action, value, emojiPackage);
		else{ 
			currentPosition = viewPager.getCurrentItem();
			currentTabCode = tabCodeAt(tabPackages,currentPosition);
			applyInitState(action, value, emojiPackage);
		}
		needsRefresh = true;
		if(windowFocused)
			refreshTabs();
	}
	
	// Tab codes: "0" and "1" are tab types, "3" is the default package without guid, otherwise the package guid
	private String tabCodeAt(List<EmojiPackage>tabPackages, int position) {
		// A position past the end is clamped to the last tab, so position 7 with 5 tabs reads tab
		// 4. A null or empty list gives the empty string.
		if(isNotEmpty(tabPackages)){
			if(position>=tabPackages.size())
				position=tabPackages.size()-1;
			if(tabPackages.get(position).getTab_type().equals("0"))
				return "0";
			else if(tabPackages.get(position).getTab_type().equals("1"))
				return "1";
			else if(tabPackages.get(position).getIsDefaultPackage().equals("0")&& tabPackages.get(position).getGuid()==null)
				return "3";
			else
				return tabPackages.get(position).getGuid();
		}
		return "";
	}


	private void applyInitState(final String action,final String value,final EmojiPackage emojiPackage){
		// keyboard_init clears the downloaded flag of the first tab flagged default, and
		// keyboard_init_fail sets it back. Before any tabs exist, the local package list is taken
		// as is. Other actions change nothing.
		if(action.equals("keyboard_init")){
			if(tabPackages==null)  
				tabPackages = LocalPackageManager.getInstance().getLocalPackages();
			else {
				EmojiPackage ep = findDefaultPackage(tabPackages);
				ep.setIshaddown(false);
			}
		}else if (action.equals("keyboard_init_fail")) {
			if(tabPackages==null)  
				tabPackages = LocalPackageManager.getInstance().getLocalPackages();
			else {
				EmojiPackage ep = findDefaultPackage(tabPackages);
				ep.setIshaddown(true);
			}
		}
	}

	public void setKeyBoardListener(KeyboardListener listener) {
		keyBoardListener = listener;
	}
	public KeyboardListener getKeyBoardListener() {
		return keyBoardListener;
	}
	public void showKeyboard() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}

	public void hideKeyboard() {

		if (getVisibility() != View.GONE) {
			setVisibility(View.GONE);
		}
	}
	public boolean isKeyboardVisible() {

		// INVISIBLE counts as not visible.
		return (getVisibility() == View.VISIBLE);
	}
	
	/**
	 * Removes only the download listener; the package observer stays until detach.
	 */
	public void destory(){
		if(downloadListener!=null)
			DownloadTaskManager.getInstance().removeDownloadListener(downloadListener);
	}

	@Override
	public void onPackageAllDownload() {
		
	}

	/**
	 * refreshTabs replaces this list with the one from LocalPackageManager.
	 */
	@Override
	public void onInitDataFinish(List<EmojiPackage> recommendPackage) {
		recommendPackages = recommendPackage;
	}

	/**
	 * A later list for the same tab code replaces the earlier one. The whole map is pushed to the
	 * current adapter, and setupAdapter gives it to later ones.
	 */
	@Override
	public void onInitFaceData(String tabCode, List<Emoji> emojis) {
		faceDataMap.put(tabCode, emojis);
		if(emojiAdapter!=null)
			emojiAdapter.setFaceData(faceDataMap);
	}

	/**
	 * Tells the neighbours of the new page: the one before is deselected and the one after
	 * selected. Example: position 2 of 5 deselects page 1 and selects page 3; position 0 only
	 * selects page 1; the last page only deselects the one before it; with one page nothing
	 * happens.
	 */
	@Override
	public void onTopPageChanged(int position, int pageCount) {
		if(emojiAdapter!=null){
		if(position>0&&position<pageCount-1){
			notifyPageDeselected((Fragment)emojiAdapter.instantiateItem(viewPager, position-1));
			notifyPageSelected((Fragment)emojiAdapter.instantiateItem(viewPager, position+1));
		}
		else if(position==0&&pageCount>position+1){
			notifyPageSelected((Fragment)emojiAdapter.instantiateItem(viewPager, position+1));
		}else if(position==pageCount-1&&pageCount>1){
			notifyPageDeselected((Fragment)emojiAdapter.instantiateItem(viewPager, position-1));
		}
		}
	}

	/**
	 * Only the four keyboard fragment types are told; any other fragment is ignored.
	 */
	private void notifyPageDeselected(Fragment fragment) {
		if(fragment instanceof FaceFragment){
			FaceFragment face = (FaceFragment)fragment;
			face.onPageDeselected();
		}else if(fragment instanceof PackageFragment){
			PackageFragment pack = (PackageFragment)fragment;
			pack.onPageDeselected();
		}else if(fragment instanceof RecommendFragment){
			RecommendFragment recommend = (RecommendFragment)fragment;
			recommend.onPageDeselected();
		}else if(fragment instanceof DefaultFragment){
			DefaultFragment defaultF = (DefaultFragment)fragment;
			defaultF.onPageDeselected();
		}
	}

	private void notifyPageSelected(Fragment fragment) {
		if(fragment instanceof FaceFragment){
			FaceFragment face = (FaceFragment)fragment;
			face.onPageSelected();
		}else if(fragment instanceof PackageFragment){
			PackageFragment pack = (PackageFragment)fragment;
			pack.onPageSelected();
		}else if(fragment instanceof RecommendFragment){
			RecommendFragment recommend = (RecommendFragment)fragment;
			recommend.onPageSelected();
		}else if(fragment instanceof DefaultFragment){
			DefaultFragment defaultF = (DefaultFragment)fragment;
			defaultF.onPageSelected();
		}
	}

	@Override
	public void onInitPreloadData(String tabCode, List<Emoji> emojis) 
	{
		// As with face data, a later list for a tab code replaces the earlier one.
		preloadDataMap.put(tabCode, emojis);
		if(emojiAdapter != null)
			emojiAdapter.setPreloadData(preloadDataMap);
	}
	
	@Override
	public void onReloadDefaultPackage() {
        reloadDefaultPackage();
	}
	
	/**
	 * onVisibilityChanged logs an open only while this is true.
	 */
	private boolean attached =false;
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		focusState=0;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Drops both registrations; after a reattach, only initKeyboard restores them and clears
		// detached.
		super.onDetachedFromWindow();
		attached = false;
		if(downloadListener!=null)
			DownloadTaskManager.getInstance().removeDownloadListener(downloadListener);
		
		LocalPackageManager.getInstance().deleteObserver(this);
		detached = true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// The first focus gain after attach only sets focusState, so a pending refresh runs from
		// the second gain on; losing focus only records it.
		windowFocused = hasWindowFocus;
		if(hasWindowFocus){
		if(focusState>0&&needsRefresh)
			refreshTabs();
		focusState=1;
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Ends the visit timer when the whole window is hidden, not only this view.
		if(visibility==View.GONE)
			ActionLogger.endTimedEvent(context,ActionType.visitTimeOnKeyboard.toString());
		super.onWindowVisibilityChanged(visibility);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// VISIBLE starts the visit timer and logs an open, but only while attached; GONE ends the
		// timer and logs a close; INVISIBLE logs nothing.
		if(visibility==View.VISIBLE){
			if(attached){
				LocalPackageManager.getInstance().onKeyboardVisible();
				ActionLogger.startTimedEvent(context,ActionType.visitTimeOnKeyboard.toString());
				ActionLogger.logEvent(context,ActionType.openKeyboard.toString());
		}
		}else if(visibility == View.GONE){
			ActionLogger.endTimedEvent(context,ActionType.visitTimeOnKeyboard.toString());
			ActionLogger.logEvent(context,ActionType.closeKeyboard.toString());
		}
		super.onVisibilityChanged(changedView, visibility);
	}
	
	
}
