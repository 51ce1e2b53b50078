/*
 * Runs an emoji package store screen: a swiping banner of featured packages sits as a header above
 * an expandable list of categories, each holding packages with a download button. Two network
 * requests (banner and category list) run at once, and each callback checks the other's flag, so
 * the loading view closes and the timed page visit starts only once both have arrived. Download
 * states are read on a background thread and passed through messageHandler to the UI thread, which
 * marks each package and builds or refreshes the adapter. While the screen is resumed, download
 * events update the matching visible row in place, and banner auto-scroll is driven by a scheduled
 * executor posting messages every four seconds.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.bean.AdBannerInfoBean;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.event.DownloadEventBus;
import com.ixdetec.bqmmsdk.codexml.LayoutFactory;
import com.ixdetec.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmsdk.sdk.DownloadManager;
import com.ixdetec.bqmmsdk.sdk.LocalPackageManager;
import com.ixdetec.bqmmsdk.sdk.analytics.ActionLogger;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.utils.DownloadListener;
import com.ixdetec.bqmmsdk.utils.DownloadProgress;
import com.ixdetec.bqmmsdk.utils.EmojiBeanConverter;
import com.ixdetec.bqmmsdk.utils.EmptyLayout;
import com.ixdetec.bqmmsdk.utils.FailedLoadLayout;
import com.ixdetec.bqmmsdk.utils.SdkCacheManager;
import com.ixdetec.bqmmsdk.widget.ProgressButton;
import com.ixdetec.bqmmsdk.widget.ThemeResources;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.sop.api.models.open.modelinfos.AdBannerInfo;
import com.ixdetec.sop.api.models.open.modelinfos.PackageCategory;
import com.ixdetec.sop.api.request.ResponseCallback;
import com.ixdetec.sop.api.request.open.service.banner.AdBannerService;
import com.ixdetec.sop.api.request.open.service.category.CategoryService;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own child-click handler for the package list and as an Observer of
 * LocalPackageManager, registered in initWidget and removed in onDestroy.
 */
public class EmojiPackageList extends KJActivity implements
        ExpandableListView.OnChildClickListener, Observer {

	/**
	 * Each notification from LocalPackageManager only re-reads which packages are downloaded and
	 * re-marks the list; categories are not fetched again.
	 */
	@Override
	public void update(Observable observable, Object data) {
		refreshPackages();

	}

	private ExpandableListView expandableListView;
	private com.ixdetec.bqmmsdk.adapter.PackageCategoryAdapter categoryAdapter;
	EmptyLayout emptyView;
	FailedLoadLayout failedLoadView;
	/**
	 * Shared model behind the adapter. It is cleared and refilled in place, never replaced, so
	 * notifyDataSetChanged on the existing adapter sees new contents. Group and child positions
	 * used elsewhere index into this list.
	 */
	List<PackageCategoryBean> categories = new ArrayList<PackageCategoryBean>();
	
	private TextView bannerText;
	private RadioGroup bannerPoints;
	ViewPager bannerPager;
	ImageView bannerErrorView;
	/**
	 * pointButtons and introTexts are parallel to bannerPackages: index i holds the dot and intro
	 * text of banner image i.
	 */
	private RadioButton[] pointButtons;
	private String [] introTexts;
	AdBannerInfoBean adBannerInfo;
	private List<EmojiPackage> bannerPackages;
	/**
	 * True while no auto-scroll executor has been started since the last drag, so repeated idle
	 * events start only one executor.
	 */
	private boolean autoScrollEnabled = true;
	/**
	 * Real image index of the shown banner page, set by onPageSelected and read by banner clicks.
	 */
	private int currentBannerIndex;
	/**
	 * Replaced in onRestart and after each drag; shut down when a drag starts and in onStop.
	 */
	private ScheduledExecutorService autoScrollExecutor;

	private DownloadManager downloadManager;
	// 下载状态的监听
	private DownloadListener downloadListener = new DownloadStateListener(this);

	/**
	 * Static nested class holding the activity only through a WeakReference, so the listener
	 * object kept by DownloadEventBus does not hold the activity itself.
	 */
	private static class DownloadStateListener extends DownloadListener {
		WeakReference<EmojiPackageList> activityRef = null;

		DownloadStateListener(EmojiPackageList activity) {
			activityRef = new WeakReference<EmojiPackageList>(activity);
		}

		@Override
		public void onDownloadStateChanged(DownloadProgress downloadProgress) {
			EmojiPackageList activity;
			// The activity may already be collected; events are then dropped.
			if (activityRef != null && activityRef.get() != null) {
				activity = activityRef.get();
			} else {
				return;
			}
			// The adapter exists only after the first applyDownloadStates, so events arriving
			// before the list is built are ignored.
			if (activity.categoryAdapter == null) {
				return;
			}
			String location = activity
					.locatePackage(downloadProgress.getEmojiPackage().getGuid());
			if (location == null) {
				return;
			}

			// locatePackage returns "group@child", e.g. "1@3" gives group 1 and child 3.
			int groupPosition = Integer.valueOf(location.split("@")[0]);
			int childPosition = Integer.valueOf(location.split("@")[1]);
			// Download state codes kept on each package: "2" while downloading with a progress
			// fraction, "1" when done and "0" after a failure, both resetting progress to -1.
			if (downloadProgress.state
					.equals(DownloadProgress.DownloadState.DOWNLOADING)) {
				// 更新下载进度
				float percentage = (downloadProgress.getDownloadedSize() / downloadProgress
						.getTotalSize());
				((EmojiPackage) activity.categories.get(groupPosition)
						.getEmojiPackages().get(childPosition))
						.setDownloadpro(percentage);
				((EmojiPackage) activity.categories.get(groupPosition)
						.getEmojiPackages().get(childPosition)).setDownstate("2");
				// true marks an in-progress update; the model is already updated, so off-screen
				// rows pick up the state when the adapter draws them again.
				activity.refreshDownloadButton(groupPosition, childPosition,
						downloadProgress, true, percentage);
			} else if (downloadProgress.state
					.equals(DownloadProgress.DownloadState.DONE)) {
				((EmojiPackage) activity.categories.get(groupPosition)
						.getEmojiPackages().get(childPosition))
						.setDownstate("1");
				((EmojiPackage) activity.categories.get(groupPosition)
						.getEmojiPackages().get(childPosition))
						.setDownloadpro(-1);
				activity.refreshDownloadButton(groupPosition, childPosition,
						downloadProgress, false, -1);

			} else if (downloadProgress.state
					.equals(DownloadProgress.DownloadState.FAIL)) {
				((EmojiPackage) activity.categories.get(groupPosition)
						.getEmojiPackages().get(childPosition))
						.setDownstate("0");
				((EmojiPackage) activity.categories.get(groupPosition)
						.getEmojiPackages().get(childPosition))
						.setDownloadpro(-1);
				activity.refreshDownloadButton(groupPosition, childPosition,
						downloadProgress, false, -1);
			}
		}
	}

	/**
	 * 更新下载状态时，必须要调用该方法，更新下载按钮的显示效果
	 */
	private void refreshDownloadButton(int groupPosition, int childPosition,
			DownloadProgress downloadProgress, boolean b, float percentage) {
		// Only a row currently on screen is touched; the flat position from flatIndexOf is checked
		// against the visible range first.
		int firstVisiblePosition = expandableListView
				.getFirstVisiblePosition();
		int lastVisiblePosition = expandableListView.getLastVisiblePosition();
		// -1 means flatIndexOf could not count children for an earlier group.
		if (flatIndexOf(groupPosition, childPosition) == -1) {
			return;
		}
		// Visible positions include the banner header and group rows, which is why flatIndexOf
		// adds them in.
		if (flatIndexOf(groupPosition, childPosition) > lastVisiblePosition
				|| flatIndexOf(groupPosition, childPosition) < firstVisiblePosition) {
			return;
		}
		// 下载按钮的 id
		View downloadButton = expandableListView.findViewById(
				flatIndexOf(groupPosition, childPosition)).findViewById(
				570425348);
		// The row is looked up as a view whose id equals its flat position, then the button inside
		// it by its fixed id; anything other than a ProgressButton is left alone.
		if (downloadButton != null && downloadButton instanceof ProgressButton) {
			// b is true only for DOWNLOADING events.
			if (b) {
				// 更新下载进度
				((ProgressButton) downloadButton)
						.setState(1);
				// Progress -1 marks no active download; otherwise the fraction is shown as a whole
				// percent, e.g. 0.456 becomes Math.round(45.6) = 46.
				if (((EmojiPackage) categories.get(groupPosition).getEmojiPackages()
						.get(childPosition)).getDownloadpro() != -1) {
					((ProgressButton) downloadButton).setProgress(
							com.ixdetec.bqmmsdk.resourceutil.StringTable.Texts.downloadingProgress,
							Math.round(percentage * 100));
				}
				// Disabled during a download so it cannot be pressed again until the download
				// ends.
				downloadButton.setEnabled(false);
			} else {
				// DONE switches the button to its downloaded look and keeps it disabled; FAIL
				// restores the download look below.
				if (downloadProgress.state
						.equals(DownloadProgress.DownloadState.DONE)) {
					
					downloadButton.setEnabled(false);
					((ProgressButton) downloadButton).setProgress(
							com.ixdetec.bqmmsdk.resourceutil.StringTable.Texts.downloadedProgress, (float) 0);
					((ProgressButton) downloadButton)
					.setButtonText(com.ixdetec.bqmmsdk.resourceutil.StringTable.Texts.downloaded);
					((ProgressButton) downloadButton)
							.setTextColor(ThemeResources.getColor(activity,
											"bqmm_download_button_text_color_downloaded",
											-4408132));
					((ProgressButton) downloadButton)
							.setBorderColor(ThemeResources.getColor(
											activity,
											"bqmm_download_button_border_color_downloaded",
											-4408132));
					// Each color comes from the theme by name, with the given number used when the
					// theme has no entry.
					downloadButton.setBackgroundColor(ThemeResources.getColor(activity, "bqmm_download_button_background_color_downloaded", -1));
					((ProgressButton) downloadButton)
							.setState(0);

				} else if (downloadProgress.state
						.equals(DownloadProgress.DownloadState.FAIL)) {
					((ProgressButton) downloadButton)
							.setState(0);
					// Enabled again after a failure so the download can be retried.
					downloadButton.setEnabled(true);
					((ProgressButton) downloadButton)
					.setButtonText(com.ixdetec.bqmmsdk.resourceutil.StringTable.Texts.download);
					((ProgressButton) downloadButton)
							.setTextColor(ThemeResources.getColor(activity,
											"bqmm_download_button_text_color_download",
											-13186378));
					((ProgressButton) downloadButton)
							.setBorderColor(ThemeResources.getColor(
											activity,
											"bqmm_download_button_border_color_download",
											-4408132));
					downloadButton.setBackgroundColor(ThemeResources.getColor(activity, "bqmm_download_button_background_color_download", 0));
				}
			}
		}
	}

	/**
	 * 根据packageid锁定在listview 的位置
	 */
	private String locatePackage(String packageid) {
		// Linear scan over every category and package; the first guid match wins, so a package
		// listed in two categories is only located in the first. Returns null when the guid is not
		// in the store list.
		for (int i = 0; i < categories.size(); i++) {
			for (int j = 0; j < categories.get(i).getEmojiPackages().size(); j++) {
				if (((EmojiPackage) categories.get(i).getEmojiPackages().get(j)).getGuid()
						.equals(packageid)) {
					return i + "@" + j;
				}
			}
		}
		return null;
	}

	/**
	 * 计算子项在列表中的位置（含头部偏移）
	 */
	private int flatIndexOf(int groupPosition, int childPosition) {
		// Counts flat ListView positions with every group expanded. The start value 2 covers the
		// banner header and the target group's own row, and each earlier group adds one row plus
		// its children. Example: child 0 of group 1, where group 0 has 3 children, gives 2 + 1 + 3
		// + 0 = 6.
		int result = 2;
		for (int i = 0; i < groupPosition; i++) {
			result++;
			// A child count of -1 aborts with -1, which refreshDownloadButton treats as "row not
			// found".
			if (categoryAdapter.getChildrenCount(i) == -1) {
				return -1;
			}
			result += categoryAdapter.getChildrenCount(i);
		}
		return result += childPosition;
	}

	/**
	 * Created on the main thread, so its messages run there. what 0 advances the banner; 74502
	 * carries the downloaded guid list from loadPackageStatesInBackground.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// With more than two images the pager count is Integer.MAX_VALUE, so the position
				// just keeps growing and is reduced by modulo when shown.
				bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
				break;
			case 74502:
				// After applying, this case falls through to default, which only breaks.
				List<String> show_guids = (List<String>) msg.obj;
				applyDownloadStates(show_guids);
			default:
				break;
			}
		}
	};
	/**
	 * Stays true until banner and categories have both loaded once; after that each onResume
	 * starts the timed visit event again.
	 */
	private boolean visitTimePending = true;

	private boolean adLoaded;
	private boolean categoryLoaded;
	private View rootView;
	@Override
	public void setRootView() {
		// The layout is built in code; its tag holds a Map from view names to generated ids, which
		// initWidget uses to find child views.
		rootView = LayoutFactory.createStoreListLayout(this);
		setContentView(
				rootView);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// The title bar has its own tag map, nested one level below the root map.
		Map tagMap =  (Map) rootView
		.getTag();
		Map titleMap = (Map) findViewById(
            (Integer) tagMap.get("storeListViewTitleView")).getTag();
		LinearLayout titleViewButtonBack = (LinearLayout) rootView
		.findViewById((Integer) titleMap.get("titleViewButtonBack"));
		titleViewButtonBack.setClickable(true);
		ImageView titleViewImageViewAdd =(ImageView) rootView
		.findViewById((Integer) titleMap.get("titleViewImageViewAdd"));
		titleViewImageViewAdd.setClickable(true);
		TextView titleViewTextViewText = 	 (TextView) rootView
		.findViewById((Integer) titleMap.get("titleViewTextViewText"));
		expandableListView = (ExpandableListView) rootView
		.findViewById((Integer) tagMap.get("storeListExpandableListView"));
		failedLoadView = (FailedLoadLayout) rootView
		.findViewById((Integer) tagMap.get("storeListFailedlLoadLayout"));
		emptyView = (EmptyLayout) rootView
		.findViewById((Integer) tagMap.get("storeListEmptyLayout"));
		titleViewButtonBack.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
            @Override
			public void onClick(View v) {
				onBackPressed();
				ActionLogger.logEvent(activity,
                    ActionLogger.ActionType.clickBackButtonOnShopPage.toString());
			}
		});
		titleViewImageViewAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActivity(activity,
                    EmojiPackageSetting.class);
				ActionLogger.logEvent(activity,
                    ActionLogger.ActionType.clickSettingButtonOnShopPage.toString());
			}
		});
		titleViewImageViewAdd.setVisibility(View.VISIBLE);
		titleViewTextViewText.setText(com.ixdetec.bqmmsdk.resourceutil.StringTable.Texts.storeTitle);
		// Retry shows the loading state (2) on emptyView, fires both requests again and hides the
		// failure view.
		failedLoadView.reloadButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emptyView
								.setLoadState(2);
						reloadData();
						failedLoadView.setVisibility(View.GONE);
					}
				});

		// Transparent divider and selector, so rows draw without lines or press highlight.
		expandableListView.setDivider(new ColorDrawable(getResources()
                .getColor(android.R.color.transparent)));
		expandableListView
                .setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		View bannerView = LayoutFactory
                .createBannerLayout(this);
		Map  	bannerLayoutMap = (Map) bannerView
                .getTag();
		// The banner is the single header added here and is flat position 0, which flatIndexOf
		// accounts for.
		expandableListView.addHeaderView(bannerView);
		bannerErrorView = (ImageView) bannerView
				.findViewById((Integer) bannerLayoutMap.get("bannerImageViewError"));
		bannerPager = (ViewPager) bannerView
				.findViewById((Integer) bannerLayoutMap.get("bannerViewPager"));
		bannerPoints = (RadioGroup) bannerView
				.findViewById((Integer) bannerLayoutMap.get("bannerRadioGroupPoints"));
		bannerText = (TextView) bannerView
				.findViewById((Integer) bannerLayoutMap.get("bannerTextViewText"));

		expandableListView.setOnChildClickListener(this);
		// Starts both requests; the list adapter is set later, when category data arrives.
		loadAllData();
		LocalPackageManager.getInstance()
                .addObserver(this);
	}

	@SuppressLint("NewApi")
	void setupBanner(List<EmojiPackage> emojiPackages) {
		// A network callback can arrive after the screen is closed; isDestroyed exists only from
		// API 17, so older versions skip the check.
		if(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()){
			return;
		}
		bannerPackages  = emojiPackages;
		// Intro texts and banner URLs are collected in the same order as the packages.
		introTexts = new String [emojiPackages.size()];
		ArrayList<ImageView> images = new ArrayList<ImageView>();
		String[] url = new String [emojiPackages.size()];
		for (int j = 0; j < emojiPackages.size(); j++) {
			url[j] = emojiPackages.get(j).getBanner();
			introTexts[j] = emojiPackages.get(j).getIntro();
		}
		// With an empty package list no text is set and no dots or pages are added.
		if (introTexts.length > 0) {
			bannerText.setText(introTexts[0]);
		}
		// Old dots are removed first, so a reload does not duplicate them.
		bannerPoints.removeAllViews();
		pointButtons = new RadioButton[emojiPackages.size()];
		for (int i = 0; i < emojiPackages.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Glide loads each banner URL into a full-size ImageView, showing the themed
			// placeholder until the image arrives.
			ThemeResources.withPlaceholder(
                            Glide.with(activity)
									.load(url[i])
									,activity,
                            "bqmm_pic_bg")
                    .into(imageView);
			images.add(imageView);
			// 小红点
			RadioButton pointButton = new RadioButton(activity);
			pointButton.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
			pointButton.setButtonDrawable(DrawableFactory.createOvalStateDrawable());
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
					BQMMConstant.FacePagePointSize,
					BQMMConstant.FacePagePointSize);
			layoutParams.leftMargin = 10;
			bannerPoints.addView(pointButton, layoutParams);
			// The first dot starts checked to match page 0.
			if (i == 0) {
				pointButton.setChecked(true);
			}
			pointButtons[i] = pointButton;
		}
		bannerPager.setAdapter(new BannerPagerAdapter(images));
		bannerPager.setCurrentItem(0);
		bindBannerClicks(images);
		bannerPager.setOnPageChangeListener(new BannerPageChangeListener(images));
		// First auto-advance after 4 s; later advances come from AutoScrollTask once the pager
		// goes idle or the screen restarts.
		messageHandler.sendEmptyMessageDelayed(0, 4000);
	}

	/**
	 * Each click reads currentBannerIndex instead of the loop index, so it opens the package on
	 * the page now shown. The downloaded flag is set from DownloadManager before the package is
	 * serialized under "EmojiPackages", and the click is logged with guid and index.
	 */
	private void bindBannerClicks(ArrayList<ImageView> images) {
		for (int i = 0; i < images.size(); i++) {
			images.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EmojiPackage emojiPackages =  bannerPackages.get(currentBannerIndex);
					downloadManager = DownloadManager.getInstance();
					if( downloadManager.findByGuid(emojiPackages.getGuid()).size()>0){
						emojiPackages.setDownstate("1");
					}else{
						emojiPackages.setDownstate("0");
					}
					Intent intent = new Intent(EmojiPackageList.this,EmojiPackageDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("EmojiPackages", emojiPackages);
					intent.putExtras(bundle);
					showActivityWithIntent(EmojiPackageList.this, intent);
					BQMMEventParam param = new BQMMEventParam();
					param.setPackageId(emojiPackages.getGuid());
					param.setIndex(currentBannerIndex);
					ActionLogger.logEventWithParam(EmojiPackageList.this,
								ActionLogger.ActionType.clickShopBanner.toString(), param);
				}
			});
		}
	}

	private void loadAllData() {
		reloadData();
	}

	/**
	 * Both requests run asynchronously with no set order; each callback checks the other's flags
	 * and data to decide when loading is finished.
	 */
	void reloadData() {
		loadAdBanners();
		loadCategories();

	}

	/**
	 * "index" selects the banner placement requested from the service.
	 */
	private void loadAdBanners() {
		new AdBannerService().getAdBanner("index",
                new ResponseCallback<AdBannerInfo>() {
					@Override
					public void onSuccess(ApiResponse<AdBannerInfo> apiResponse) {
						// Code 0 means success. The loading view is dismissed here only if
						// categories have already arrived; otherwise loadCategories dismisses it.
						if (apiResponse.getCode() == 0) {
							failedLoadView.setVisibility(View.GONE);
							if (apiResponse.getData() != null) {
								AdBannerInfo data = apiResponse.getData();
								adBannerInfo = EmojiBeanConverter
										.convertAdBanner(activity, data);
								if(categories!=null && categories.size()>0){
                                    emptyView.dismiss();
								}
								bannerErrorView.setVisibility(View.GONE);
								setupBanner((List<EmojiPackage>) adBannerInfo
										.getEmojiPackages());
								adLoaded = true;
								// If categories came first, the timed visit starts here; otherwise
								// loadCategories starts it when it finishes.
								if(categoryLoaded){
                                    ActionLogger.beginTimedEvent(activity,
											ActionLogger.ActionType.visitTimeOnShopPage.toString());
									visitTimePending = false;
								}
							} else {// 和服务器连接正常，但 package==null
                                emptyView.dismiss();
								failedLoadView.setVisibility(View.VISIBLE);
								adLoaded = false;
							}
						} else {
                            // A nonzero code is treated like a network failure and logged with the
                            // code.
                            emptyView.dismiss();
							failedLoadView.setVisibility(View.VISIBLE);
							adLoaded = false;
							KJLoger.debug("errorcode="
									+ apiResponse.getCode()
									+ " when getAdBanner");

						}
					}

					@Override
					public void onError(Throwable throwable) {
                        // Network failure: leave loading, show retry and clear the banner flag.
                        emptyView.dismiss();
						failedLoadView.setVisibility(View.VISIBLE);

						adLoaded = false;
					}
				});
	}

	private void loadCategories() {
		new CategoryService().getCategoryList(
                new ResponseCallback<PackageCategory>() {
					@Override
					public void onSuccess(ApiResponse<PackageCategory> apiResponse) {
						if (apiResponse.getCode() == 0) {
							failedLoadView.setVisibility(View.GONE);
							// Cleared before refilling, so an empty or failed reply leaves no
							// stale categories in the shared list.
							categories.clear();
							if (apiResponse.getDataList() != null
									&& apiResponse.getDataList().size() > 0) {
								List<PackageCategory> data = apiResponse.getDataList();
								categories.addAll(EmojiBeanConverter
										.convertCategories(activity, data));
								if(adBannerInfo!=null){
									emptyView.dismiss();
								}
								categoryLoaded = true;
								// Marks download states and builds or refreshes the adapter,
								// asynchronously through messageHandler.
								refreshPackages();
								// Only the category outcome is logged as the page load result;
								// banner failures are not reported here.
								reportLoadResult(true);
								// categoryLoaded was just set, so this depends only on whether the
								// banner has loaded.
								if( categoryLoaded && adLoaded){
									ActionLogger.beginTimedEvent(activity,
											ActionLogger.ActionType.visitTimeOnShopPage.toString());
									visitTimePending = false;
								}
								
							} else {
								// An empty category list counts as a failed load.
								emptyView.dismiss();
								failedLoadView.setVisibility(View.VISIBLE);
								reportLoadResult(false);
								categoryLoaded = false;
							}
						} else {
                            emptyView.dismiss();
							failedLoadView.setVisibility(View.VISIBLE);
							reportLoadResult(false);
							categoryLoaded = false;
							KJLoger.debug("errorcode ="
									+ apiResponse.getCode()
									+ " when getCategoryList");
						}
					}

					@Override
					public void onError(Throwable throwable) {
                        emptyView.dismiss();

						failedLoadView.setVisibility(View.VISIBLE);
						KJLoger.debug("onError when getCategoryList");
						reportLoadResult(false);
						categoryLoaded = false;
					}
				});
	}

	/**
	 * Logs one success or failure event for the store page load.
	 */
	private void reportLoadResult(boolean succeeded) {
		if (succeeded) {
			ActionLogger.logEvent(activity,
					ActionLogger.ActionType.loadShopPageSuccess.toString());
		} else {
			ActionLogger.logEvent(activity,
					ActionLogger.ActionType.loadShopPageFail.toString());
		}
	}

	@Override
	public void onThreadDataReady() {
		super.onThreadDataReady();
	}

	/**
	 * 先把已经下载的packageid读取，随后刷新界面，显示下载状态
	 */
	private void loadPackageStatesInBackground(){
		// Each call starts a new thread that reads the downloaded packages off the main thread,
		// then posts them as message 74502 so the list is changed on the UI thread.
		new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg1 = new Message();
                msg1.obj = fetchDownloadedGuids();
                msg1.what = 74502;
                messageHandler
                        .sendMessage(msg1);
            }
        }).start();
	}
	/**
	 * Shared entry point for observer updates and freshly loaded categories.
	 */
	void refreshPackages() {
		loadPackageStatesInBackground();
	}
	
	/**
	 * For each package: any state other than "2" is reset to "0", a cached "downloading" mark sets
	 * "2", and membership in the downloaded list sets "1", which wins. Example: a package at "2"
	 * whose guid is in the list ends at "1".
	 */
	void applyDownloadStates(List<String> packages_downloaded){
		for (int i = 0; i < categories.size(); i++) {
			PackageCategoryBean pc = categories.get(i);
			for (int j = 0; j < pc.getEmojiPackages().size(); j++) {
				EmojiPackage emojipackage = (EmojiPackage) pc.getEmojiPackages().get(j);
				// 不在下载中的先重置为未下载
				if (emojipackage.getDownstate() == null) {
					((EmojiPackage) pc.getEmojiPackages().get(j))
							.setDownstate("0");
				} else if (!emojipackage.getDownstate().equals("2")) {
					((EmojiPackage) pc.getEmojiPackages().get(j))
							.setDownstate("0");
				}
				// 如果缓存中标记为下载中，则显示状态为下载中
				String downstate = SdkCacheManager.getInstance().getPackageDownState(emojipackage.getGuid());
			
				if (downstate != null && downstate.equals("downloading")) {
					emojipackage.setDownstate("2");
				}
				if (packages_downloaded.contains(emojipackage.getGuid())) {
					emojipackage.setDownstate("1");
				}
			}
		}
		// The first call creates the adapter over the shared categories list; later calls only
		// notify it, since that list is refilled in place.
		if(categoryAdapter == null){
			categoryAdapter = new com.ixdetec.bqmmsdk.adapter.PackageCategoryAdapter(this,categories);
			expandableListView.setAdapter(categoryAdapter);
			// Every group is expanded, which flatIndexOf relies on when it counts all children of
			// earlier groups.
			for (int i = 0; i < categories.size(); i++) {
				expandableListView.expandGroup(i);
			}
		}else{
			categoryAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs on the background thread from loadPackageStatesInBackground and returns only the guids.
	 */
	List<String> fetchDownloadedGuids(){
		List<EmojiPackage> packages = LocalPackageManager.getInstance().getDownloadedPackages();
		List<String> guids = new ArrayList<>();
		for(int i = 0;i<packages.size();i++){
			guids.add(packages.get(i).getGuid());
		}
		return guids;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(messageHandler!=null){
			// onStop shut down the previous executor, so a new one is made; it posts an advance
			// every 4 s after a 4 s delay.
			autoScrollExecutor = Executors.newSingleThreadScheduledExecutor();
	        autoScrollExecutor.scheduleAtFixedRate(new AutoScrollTask(this), 4, 4, TimeUnit.SECONDS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so row updates from download events happen
		// only while the screen is in front.
		DownloadEventBus.getInstance()
            .register(downloadListener);
		// Restarts the timed visit on each return, once the first full load has started it.
		if( !visitTimePending){
			ActionLogger.beginTimedEvent(activity,
                ActionLogger.ActionType.visitTimeOnShopPage.toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadEventBus.getInstance()
                .unregister(
				downloadListener);
		// Ends the timed visit that onResume or the load callbacks began.
		ActionLogger.endTimedEvent(activity,
                ActionLogger.ActionType.visitTimeOnShopPage.toString());
	}

	@Override
	protected void onDestroy() {
		// Removed so LocalPackageManager stops notifying this activity after it is destroyed.
		LocalPackageManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}
	/**
	 * Runs on the executor thread and only posts an empty message (what 0) to messageHandler, so
	 * the page change happens on the UI thread. The WeakReference lets the activity be collected
	 * while the task is still scheduled.
	 */
	private static class AutoScrollTask implements Runnable{

		private WeakReference<EmojiPackageList> listRef;

        public AutoScrollTask(EmojiPackageList instance) {
            listRef = new WeakReference<EmojiPackageList>(instance);
        }

        @Override
        public void run() {
        	EmojiPackageList instance = listRef.get();
            if(instance !=null){
            	synchronized (instance.bannerPager) {
            		instance.messageHandler.obtainMessage().sendToTarget();
    			}
            }
        }
	}

	private class BannerPageChangeListener implements ViewPager.OnPageChangeListener{
		
		private ArrayList<ImageView> images;

        public BannerPageChangeListener(ArrayList<ImageView> images) {
            this.images = images;
        }
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case ViewPager.SCROLL_STATE_IDLE:
				// After the pager settles, auto-scroll restarts once; the flag stops later idle
				// events from starting more executors.
				if (autoScrollEnabled) {
					autoScrollEnabled = false;
					autoScrollExecutor = Executors.newSingleThreadScheduledExecutor();
	                autoScrollExecutor.scheduleAtFixedRate(new AutoScrollTask(EmojiPackageList.this), 4, 4, TimeUnit.SECONDS);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				// 开始界面切换
				autoScrollEnabled = true;
				if(autoScrollExecutor!=null){
					autoScrollExecutor.shutdown();
	    			messageHandler.removeMessages(0);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Maps the virtual position to a real image, e.g. page 7 with 3 images is image 1.
			arg0 %= images.size();
			bannerText.setText(introTexts[arg0]);
			pointButtons[arg0].setChecked(true);
			currentBannerIndex = arg0;
		}
		
	}
	private class BannerPagerAdapter extends PagerAdapter{
		
		private ArrayList<ImageView> images;
		
		public BannerPagerAdapter(ArrayList<ImageView> images) {
			super();
			this.images = images;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView serves many virtual positions, so it is detached from any
			// previous parent before being added again.
			View view = images.get(position% images.size());
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		public void destroyItem(ViewGroup container, int position, Object object) {
	          container.removeView((View) object);
	        }
		@Override
		public int getCount() {
			// With no images the count stays 0, so the pager shows no pages.
			int count = 0;
			// 当只有1或2张图片的时候，不能滑动。大于2的时候，直接正负无穷大，这样不管它有多少张图片，我们都可以通过getCount()在中间位置上滑动了。
			if (images.size() == 1 || images.size() == 2) {
				count = images.size();
			} else if (images.size() > 2) {
				count = Integer.MAX_VALUE;
			}
			return count;
		}
		
		/**
		 * Older overload of the same job: the position is reduced by modulo, and a negative result
		 * is wrapped, e.g. -1 with 3 images gives 3 + (-1) = 2.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			if(images.size()==1) autoScrollExecutor.shutdown();
			if (null != images && images.size() > 0) {
				
				arg1  = arg1 % images.size();
			}
			if (arg1 < 0) {
				arg1 = (images.size() + arg1);
			}
			ImageView imageView = images.get(arg1);
			ViewParent vp = imageView.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(imageView);
			}
			((ViewPager) arg0).addView(imageView);
			return images.get(arg1);
		}
		
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state.
			return null;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
		// The tapped package object goes to the detail screen as a serializable extra under
		// "EmojiPackages".
		Intent intent = new Intent(this, EmojiPackageDetail.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("EmojiPackages", (Serializable) categories
				.get(groupPosition).getEmojiPackages().get(childPosition));
		intent.putExtras(bundle);
		showActivityWithIntent(this, intent);
		// Returning false leaves the click unmarked as handled.
		return false;
	}
	
	@Override
	public void onStop() {
		// Stops auto-scroll while hidden; onRestart starts a new executor.
		if(autoScrollExecutor!=null)
        autoScrollExecutor.shutdown();
		super.onStop();
	}
}
