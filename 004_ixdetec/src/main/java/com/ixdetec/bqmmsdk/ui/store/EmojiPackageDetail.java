package com.ixdetec.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetec.baseframe.KJActivity;
import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.baseframe.utils.NetworkUtils;
import com.ixdetec.baseframe.utils.StringUtils;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.observer.PackageObservable;
import com.ixdetec.bqmmsdk.resource.ResourceHelper;
import com.ixdetec.bqmmsdk.sdk.BQMMSdkCore;
import com.ixdetec.bqmmsdk.sdk.SdkContext;
import com.ixdetec.bqmmsdk.sdk.analytics.AnalyticsAgent;
import com.ixdetec.bqmmsdk.sdk.analytics.AnalyticsEvent;
import com.ixdetec.bqmmsdk.utils.DeleteState;
import com.ixdetec.bqmmsdk.utils.DeleteTask;
import com.ixdetec.bqmmsdk.utils.DownloadState;
import com.ixdetec.bqmmsdk.utils.DownloadTask;
import com.ixdetec.bqmmsdk.utils.PackageChangeObserver;
import com.ixdetec.bqmmsdk.utils.PackageDownloader;
import com.ixdetec.bqmmsdk.utils.TipsTask;
import com.ixdetec.bqmmsdk.utils.ToastUtils;
import com.ixdetec.bqmmsdk.viewfactory.DrawableFactory;
import com.ixdetec.bqmmsdk.viewfactory.LayoutFactory;
import com.ixdetec.bqmmsdk.widget.DownloadProgressButton;
import com.ixdetec.bqmmsdk.widget.EmojiPackageDetailGridView;
import com.ixdetec.bqmmsdk.widget.GifMovieView;
import com.ixdetec.bqmmsdk.widget.PreviewGridView;
import com.ixdetec.sop.api.models.IracMessageListener;
import com.ixdetec.sop.api.models.TracObjectResponse;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.service.impl.PackageService;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmojiPackageDetail extends KJActivity implements EmojiPackageDetailGridView {
	private LinearLayout backButton;
	
	private TextView titleText;
	
	private ImageView coverImage;
	
	private TextView packageTitle;
	
	private TextView introText;
	
	private TextView copyrightText;

    private TextView declarationText;

    /**
     * Set from the intent in loadArguments and replaced by the refreshed package after an update
     * check. Every other method reads it, so it must be non-null before bindViews runs.
     */
    EmoticonPackage emoticonPackage;
	
	/**
	 * Chosen from the package in updateLargeLayoutFlag, it picks the adapter mode and 5 versus 4
	 * columns. showPreviewPopup derives each cell's column from the same count, so the two places
	 * must agree.
	 */
	private boolean largeLayout = false;

	/**
	 * Starts empty and is replaced only by a non-null list from the detail request. The grid, the
	 * previews and the download task's count all read this list.
	 */
	List<Emoticon> emoticons = new ArrayList<Emoticon>();

	DownloadProgressButton downloadButton;
	
	FailedLoadLayout failedLayout;
	
	private View rootView;
	
	/**
	 * Gets its adapter and listeners only in setupGrid, after the detail request succeeds; until
	 * then nothing is bound to it.
	 */
	PreviewGridView gridView;
	
	/**
	 * Holds the newest preview so dismissPopup can close it; it is null until the first preview.
	 */
	private PopupWindow popupWindow;
	
/**
 * Registered in onResume and removed in onPause, so button updates arrive only while the page is
 * in the foreground. Each handler posts its view work through runOnUiThread.
 */
private PackageChangeObserver listener = new PackageChangeObserver() {

		@Override
		public void onDownloadPackageProgress(final DownloadTask task) {
			// Events for other packages are ignored by comparing guids.
			if (emoticonPackage.getGuid().equals(task.getPackage().getGuid())) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only the DOWNLOADING and SUCCESS states change the button, which stays
						// disabled in both; any other state leaves it as it was.
						if (task.state.equals(DownloadState.DOWNLOADING)) {
							downloadButton.setState(1);
							downloadButton.setEnabled(false);
							downloadButton.setCurrentText("下载中");
						} else if (task.state.equals(DownloadState.SUCCESS)) {
							downloadButton.setState(0);
							downloadButton.setEnabled(false);
							downloadButton.setCurrentText("已下载");
						}
					}
				});
			}
		}
		
		@Override
		public void onDeletePackageProgress(DeleteTask task) {
			// Only a successful delete of this same package resets the button to its clickable
			// download label.
			if (emoticonPackage.getGuid().equals(task.getPackage().getGuid()))
			if (task.state.equals(DeleteState.SUCCESS)){
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						downloadButton.setState(0);
						downloadButton.setCurrentText("下载");
						downloadButton.setClickable(true);
						downloadButton.setEnabled(true);
					}
				});
			}
		}

		
		@Override
		public void onCheckForUpdateFinished(List<DownloadTask> tasks,
				List<String> packageIds) {
			// A null guid is skipped before contains is tried. Otherwise the task whose package
			// matches this guid supplies the fresh package object, and updateViews redraws from
			// it.
			if (emoticonPackage.getGuid()!=null &&packageIds.contains(emoticonPackage.getGuid())) {
				DownloadTask currentTask = null;
				for (DownloadTask downloadTask : tasks) {
					if (downloadTask.getPackage().getGuid().equals(emoticonPackage.getGuid())) {
						currentTask = downloadTask;
						break;
					}
				}
				// When the package is listed but no task carries it, the page is left unchanged.
				if (currentTask != null) {
					emoticonPackage = currentTask.getPackage();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							updateViews();
						}
					});
				}
			}
		}

		// Forced update checks do nothing on this page.
		@Override
        public void onForceCheckForUpdateFinished(List<DownloadTask> tasks, List<String> currentPackageIds,
        		List<DeleteTask> deleteTasks, List<String> deletePackageIds, List<TipsTask> tipsTasks) {
		}
	};
	
	
	@Override
	public void inflateLayout() {
		// The root view's tag carries a map from view names to ids, which bindViews reads back.
		rootView=LayoutFactory.createPackageDetailLayout(this);
		setContentView(rootView);
	}
	
	@Override
	public void loadArguments(){
		// The key must match the sender's; EmojiDetail puts its server package under this same
		// key.
		emoticonPackage = (EmoticonPackage) getIntent().getSerializableExtra("EmoticionPackages");
		super.loadArguments();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The begin and end page-timer calls use the same event name, pairing the resume and pause
		// of one visit.
		PackageObservable.getInstance().addObserver(listener);
		AnalyticsAgent.beginPageTimer(activity, AnalyticsEvent.visitTimeOnPackageDetailPage.toString());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PackageObservable.getInstance().removeObserver(listener);
		AnalyticsAgent.endPageTimer(activity, AnalyticsEvent.visitTimeOnPackageDetailPage.toString());
	}

	@Override
	public void bindViews() {
		super.bindViews();
		// Views are found by name through the id maps on the tags rather than fixed resource ids;
		// the title bar's own tag holds a second map for its children.
		Map<String,Integer> views = (Map<String, Integer>) rootView.getTag();
		Map<String,Integer> topTitleViews = (Map<String, Integer>) findViewById(views.get("emojiDetailTitleView")).getTag();
		backButton = (LinearLayout)rootView.findViewById(topTitleViews.get("titleViewButtonBack"));
		backButton.setClickable(true);
		titleText = (TextView)rootView.findViewById(topTitleViews.get("titleViewTextViewText"));
		gridView = (PreviewGridView) rootView.findViewById(views.get("emojiDetailGridview"));
		coverImage = (ImageView) rootView.findViewById(views.get("emojiDetailImageViewTitle")); 
		packageTitle = (TextView) rootView.findViewById(views.get("emojiDetailPackageTitle"));
		introText = (TextView) rootView.findViewById(views.get("emojiDetailTextViewIntroduction"));
		copyrightText = (TextView)rootView.findViewById(views.get("emojiDetailTextViewCopyright"));
		declarationText = (TextView)rootView.findViewById(views.get("emojiDetailTextViewDeclaration"));
		copyrightText.setText("copyright © "+emoticonPackage.getCopyright());  
		downloadButton = (DownloadProgressButton) rootView.findViewById(views.get("emojiDetailButtonDownload"));
		failedLayout = (FailedLoadLayout) rootView.findViewById(views.get("emojiDetailFailedlLoadLayout"));
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EmojiPackageDetail.this.finish();
			}
		});
		
		titleText.setText("表情mm");
		// Retrying runs updateViews again, which checks the network and repeats the detail
		// request.
		failedLayout.reloadButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateViews();
			}
		});
		
		downloadButton.setClickable(true);
		downloadButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadPackage();
			}
		});
		
		declarationText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmojiPackageDetail.this, EmojiPackageDeclare.class);
				intent.putExtra("declaration", emoticonPackage.getIntro());
				startActivity(intent);
			}
		});
		// The first render happens only after every listener above is attached.
		updateViews();
	}

	/**
	 * 更新view信息
	 */
	final void updateViews(){
		// Offline, only a toast and the failed layout appear, and the header, button and grid keep
		// whatever they showed. The failed layout stays visible until a detail request succeeds.
		if(!NetworkUtils.isNetworkAvailable(EmojiPackageDetail.this)){
			ToastUtils.showToast(EmojiPackageDetail.this, "请检查您的网络连接");
			failedLayout.setVisibility(View.VISIBLE);
		}else{
			Glide.with(activity).load(emoticonPackage.getCover()).placeholder(ResourceHelper.getIdentifier(activity, "drawable", "bqmm_pic_bg")).into(coverImage);
			packageTitle.setText(emoticonPackage.getName()); 
			introText.setText(emoticonPackage.getIntro());
			
			// State "0" gives an enabled button with the download label, "1" a disabled one with
			// the downloaded label, and "2" a disabled in-progress one. Any other value leaves the
			// button untouched.
			if(emoticonPackage.getDownloadState().equals("0")){
				downloadButton.setState(0);
				downloadButton.setEnabled(true);
				
				int textcolordownloadId = ResourceHelper.getIdentifier(activity, "color", "bqmm_download_button_text_color_download");
				// An id of 0 means the lookup found no such color, so the built-in value is used;
				// the same fallback repeats for border and background in both branches.
				if(textcolordownloadId == 0){
					downloadButton.setTextColor(0xff36cab6);
				}else{
					downloadButton.setTextColor(activity.getResources().getColor(textcolordownloadId));
				}
				
				int bordercolordownloadId = ResourceHelper.getIdentifier(activity, "color", "bqmm_download_button_border_color_download");
				if(bordercolordownloadId == 0){
					downloadButton.setStockColor(0xffbcbcbc);
				}else{
					downloadButton.setStockColor(activity.getResources().getColor(bordercolordownloadId));
				}
				
				int backgroundcolordownloadId = ResourceHelper.getIdentifier(activity, "color", "bqmm_download_button_background_color_download");
				if(backgroundcolordownloadId == 0){
					downloadButton.setBackgroundColor(Color.TRANSPARENT);
				}else{
					downloadButton.setBackgroundColor(activity.getResources().getColor(backgroundcolordownloadId));
				}
				
				
				downloadButton.setCurrentText("下载");
				
			}else if (emoticonPackage.getDownloadState().equals("1")) {
				downloadButton.setState(0);
				downloadButton.setEnabled(false);
				
				int textcolordownloadedId = ResourceHelper.getIdentifier(activity, "color", "bqmm_download_button_text_color_downloaded");
				if(textcolordownloadedId == 0){
					downloadButton.setTextColor(0xffbcbcbc);
				}else{
					downloadButton.setTextColor(activity.getResources().getColor(textcolordownloadedId));
				}
				
				int bordercolordownloadedId = ResourceHelper.getIdentifier(activity, "color", "bqmm_download_button_border_color_downloaded");
				if(bordercolordownloadedId == 0){
					downloadButton.setStockColor(0xffbcbcbc);
				}else{
					downloadButton.setStockColor(activity.getResources().getColor(bordercolordownloadedId));
				}
				
				int backgroundcolordownloadedId = ResourceHelper.getIdentifier(activity, "color", "bqmm_download_button_background_color_downloaded");
				if(backgroundcolordownloadedId == 0){
					downloadButton.setBackgroundColor(Color.TRANSPARENT);
				}else{
					downloadButton.setBackgroundColor(activity.getResources().getColor(backgroundcolordownloadedId));
				}
				
				
				downloadButton.setCurrentText("已下载");
			}else if (emoticonPackage.getDownloadState().equals("2")) {
				// This state sets only the progress look and label, so the colors stay from the
				// previous render.
				downloadButton.setState(1);
				downloadButton.setEnabled(false);
				downloadButton.setCurrentText("下载中");
			}
			
			// Every online call, including retries and post-update redraws, ends in a fresh detail
			// request.
			updateLargeLayoutFlag();
			
		}
	}
	
	/**
	 * 更新大图模式标记并请求表情包详情
	 */
	private void updateLargeLayoutFlag() {
		// The flag is copied before the request, so setupGrid, run from the response, sees the
		// current layout.
		if (emoticonPackage.isLargeLayout()) {
			largeLayout = true;
		}else {
			largeLayout = false;
		}
		requestPackageDetail(emoticonPackage.getGuid());
	}
	
	private void requestPackageDetail(String packageId) {
		PackageService packageFactory = (PackageService) SdkContext.getInstance().getService(PackageService.class.getName());
		packageFactory.getPackageDetail(packageId, SdkContext.getAppId(), SdkContext.getAppSecret(), SdkContext.getUserId(),new IracMessageListener<EmoticonPackage>() {

			@Override
			public void onSuccess(TracObjectResponse<EmoticonPackage> traObjectResponse) {
				// Success clears any failure view, even one left by an earlier offline attempt.
				failedLayout.setVisibility(View.GONE);
				EmoticonPackage detailPackage = traObjectResponse.getResult();
				// A null result or null list keeps the previous emoticons, so the grid is still
				// built, possibly empty.
				if (detailPackage != null && detailPackage.getEmoticons() != null) {
					emoticons = detailPackage.getEmoticons();
				}
				setupGrid();
			}

			@Override
			public void onFailure(Object error) {
				// Failure only shows the retry layout; a grid already built is left in place.
				failedLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 处理gridview显示
	 */
	final void setupGrid(){
		// Each call builds a fresh adapter over the current list. For example, 12 emoticons fill 3
		// rows of 5 in large layout (12/5 rounded up), and 3 rows of 4 otherwise.
		if (largeLayout) {
			EmojiGridAdapter adapter = new EmojiGridAdapter(emoticons,this,largeLayout);
			gridView.setAdapter(adapter);
			gridView.setNumColumns(5);
		}else {
			EmojiGridAdapter adapter = new EmojiGridAdapter(emoticons,this,largeLayout);
			gridView.setAdapter(adapter);
			gridView.setNumColumns(4);
		}
		gridView.setVisibility(View.VISIBLE);
		gridView.setOnCheckChangeListener(this);
		gridView.setSelector(DrawableFactory.getGridSelector(this));
		// Returning true consumes the long press, so no click follows it.
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showPreviewPopup(view, position);
				return true;
			}
		});
	}
	
	/**
	 * 长按表情弹出预览popupwindow
	 * 
	 * @param view  点击位置
	 */
	@SuppressLint({ "ResourceAsColor", "NewApi" })  private void showPreviewPopup(View view,int position){
		// Padding is 5dp on three sides and 15dp at the bottom, inside a popup that is a 120dp
		// square.
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(DrawableFactory.getAssetDrawable("bqmm_pop_1.9.png", this));
		layout.setPadding(DensityUtils.dip2px(activity, 5), DensityUtils.dip2px(activity, 5), DensityUtils.dip2px(activity, 5), DensityUtils.dip2px(activity, 15));
		// The main image's suffix picks the view: ".png" uses an ImageView, and anything else is
		// played as a GIF.
		if(emoticons.get(position).getMainImage().endsWith(".png")){
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			imageView.setLayoutParams(params);
			
			// For a package in state "1", the stored emoji of the same guid supplies its thumbnail
			// file; with no stored match, the remote main image is loaded instead. Either way the
			// image is scaled to 90dp.
			if(emoticonPackage.getDownloadState().equals("1")){
				BQMMSdkCore dao = new BQMMSdkCore(activity);
				List<Emoji> emojis = dao.getEmojisByGuid(emoticons.get(position).getGuid());
				if (emojis!=null && emojis.size()>0) {
					Glide.with(activity).load(emojis.get(0).getPathofThumb()).override(DensityUtils.dip2px(activity, 90), DensityUtils.dip2px(activity, 90)).into(imageView);
				}else {
					Glide.with(activity).load(emoticons.get(position).getMainImage()).override(DensityUtils.dip2px(activity, 90), DensityUtils.dip2px(activity, 90)).into(imageView);
				}
			}else {
			Glide.with(activity).load(emoticons.get(position).getMainImage()).override(DensityUtils.dip2px(activity, 90), DensityUtils.dip2px(activity, 90)).into(imageView);
			}
			layout.addView(imageView);
		}else {
			GifMovieView gifMovieView = new GifMovieView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER;
			gifMovieView.setLayoutParams(params);
			// A downloaded GIF plays from its stored image path; otherwise the main image string
			// goes through StringUtils.decodestr before playback.
			if(emoticonPackage.getDownloadState().equals("1")){
				BQMMSdkCore dao = new BQMMSdkCore(activity);
				List<Emoji> emojis = dao.getEmojisByGuid(emoticons.get(position).getGuid());
				if (emojis!=null && emojis.size()>0) {
					gifMovieView.setMovieResourceByUri(emojis.get(0).getPathofImage());
				}else {
					gifMovieView.setResource(StringUtils.decodestr(emoticons.get(position).getMainImage()));
				}
			}else {
			gifMovieView.setResource(StringUtils.decodestr(emoticons.get(position).getMainImage()));
			}
			layout.addView(gifMovieView);
		}

		// Each call builds a new popup, and only the reference to the newest is kept.
		popupWindow = new PopupWindow(layout,DensityUtils.dip2px(activity, 120),DensityUtils.dip2px(activity, 120));
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		// location receives the cell's top-left corner in screen coordinates, which the placement
		// below offsets from.
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		
		// Column is taken as position modulo the grid's column count. Column 0 aligns the popup's left edge with the cell,
		// the last column aligns the right edges, and other columns centre it. For example, with a 240px
		// popup and a 160px cell, the last column shifts left by 80px and middle columns by 40px. The
		// popup's bottom sits at the cell's top.
		int columns = largeLayout ? 5 : 4;
		if(position % columns == 0){
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
		}else if(position % columns == columns - 1){
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]- (popupWindow.getWidth() -  view.getWidth()), location[1] - popupWindow.getHeight());
		}else{
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]- (popupWindow.getWidth() -  view.getWidth()) / 2, location[1] - popupWindow.getHeight());
		}
		
		// Every preview is logged with the package guid and the emoji's guid.
		BQMMEventParam params = new BQMMEventParam();
		params.setPackageId(emoticonPackage.getGuid());
		params.setEmojiId(emoticons.get(position).getGuid());
		AnalyticsAgent.trackEvent(activity, AnalyticsEvent.longPressEmojiOnPackageDetailPage.toString(), params);
		
	}
	
	/**
	 * 隐藏弹出窗口
	 */
	private void dismissPopup(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	
	@Override
	public void onCheckChanged(int position) {
		// A position of -1 from the grid means no cell is checked, so the preview just closes.
		if(position == -1){
			dismissPopup();
			return;
		}
		// The position is used as a child index of the grid, and the old preview is closed before
		// the new one opens.
		View view = gridView.getChildAt(position);
		dismissPopup();
		showPreviewPopup(view, position);
	}
	
	final void downloadPackage(){
		// The task carries the package with the emoticon list fetched here attached, progress 0
		// and the DOWNLOADING state.
		DownloadTask task = new DownloadTask();
		task.setPackage(emoticonPackage);
		task.setName(emoticonPackage.getName());
		task.getPackage().setEmoticons(emoticons);
		task.setPercent((float) 0);
		// The total count is twice the emoticon count plus one, so 16 emoticons give 33 and an
		// empty list gives 1.
		task.setTotalCount(emoticons.size() * 2 + 1);
		task.state = DownloadState.DOWNLOADING;
		task.setType("1");
		// 发布对象，通知外面更新
		PackageObservable.getInstance().publishDownloadTask(task);
		PackageDownloader.getInstance().addTask(task);
	}

}
