/*
 * Previews one emoji, the package it belongs to, a download button and a link to the package's
 * store page. The emoji comes serialized in the intent or as a bare code, which findEmojiByCode
 * resolves locally or keeps as a code-only emoji. bindViews picks the package source: a stored
 * package counts as downloaded, and a code-only emoji goes through fetchEmoji, requestPackageById
 * and requestPackageDetail. A package id not stored locally goes straight to requestPackageById
 * when online. updateView draws the bottom bar, updateImage shows the emoji from its local file or
 * remote image, and while resumed a PackageChangeObserver redraws on download, delete and
 * update-check events.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.baseframe.utils.NetworkUtils;
import com.ixdetec.baseframe.utils.PreferenceHelper;
import com.ixdetec.baseframe.utils.StringUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.observer.PackageObservable;
import com.ixdetec.bqmmsdk.resource.ResourceHelper;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMSdkCore;
import com.ixdetec.bqmmsdk.sdk.EmojiSdkReporter;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.sdk.analytics.AnalyticsAgent;
import com.ixdetec.bqmmsdk.sdk.analytics.AnalyticsEvent;
import com.ixdetec.bqmmsdk.utils.DeleteState;
import com.ixdetec.bqmmsdk.utils.DeleteTask;
import com.ixdetec.bqmmsdk.utils.DownloadState;
import com.ixdetec.bqmmsdk.utils.DownloadTask;
import com.ixdetec.bqmmsdk.utils.PackageChangeObserver;
import com.ixdetec.bqmmsdk.utils.PackageDownloader;
import com.ixdetec.bqmmsdk.utils.TipsTask;
import com.ixdetec.bqmmsdk.codexml.LayoutFactory;
import com.ixdetec.bqmmsdk.widget.DownloadProgressButton;
import com.ixdetec.bqmmsdk.widget.GifMovieView;
import com.ixdetec.sop.api.models.IracMessageListener;
import com.ixdetec.sop.api.models.TracObjectResponse;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.impl.EmoticonPackageApi;
import com.ixdetec.sop.api.service.impl.PackageService;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class EmojiDetail extends KJActivity {
	
	/**
	 * Set in loadArguments, which falls back to a code-only emoji, and replaced by the server's
	 * emoji in fetchEmoji.
	 */
	Emoji emoji;
	
	/**
	 * Non-null means package info can be shown. It is either the stored package or one built from
	 * the server detail with only cover, name and intro, and it gates updateView's package branch
	 * and the bottom-bar click.
	 */
	EmojiPackage emojiPackage;
	
	/**
	 * Set only from the server detail. The download button does nothing while it is null, which is
	 * the case for a stored package.
	 */
	EmoticonPackage emoticonPackage;
	
	/**
	 * Only its size is used here, for the download task's count.
	 */
	List<Emoticon> emoticons = new ArrayList<Emoticon>();
	
	DownloadProgressButton downloadButton;
	
	RelativeLayout bottomPackageInfo;
	
	RelativeLayout errorLayout;
	
	View loadingLayout;
	
	View failedLayout;
	
	/**
	 * Created in loadArguments; bindViews asks it for the stored package of the emoji's package
	 * id.
	 */
	private BQMMSdkCore packageDao;
	
	private ImageView newEmojiPrompt;
	
	private LinearLayout backButton;
	
	private ImageView pngView;
	
	private ImageView packageImage;
	
	private TextView nameView;
	
	private TextView infoView;
	
	private GifMovieView gifView;
	
	private RelativeLayout bottomLayout;
	
	private View rootView;
	
	/**
	 * Registered in onResume and removed in onPause. It can also remove itself after one matching
	 * event, after which the page gets no further updates until the next resume.
	 */
	private PackageChangeObserver listener = new PackageChangeObserver() {

		@Override
		public void onDownloadPackageProgress(DownloadTask task) {
			// Only a successful download of the emoji's own package redraws the bar as downloaded.
			if (task.state.equals(DownloadState.SUCCESS) && task.getPackage().getGuid().equals(emoji.getPackageId())){
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateView(true);
					}
				});
				// The observer removes itself after its package's success, so later events no
				// longer refresh this page.
				PackageObservable.getInstance().removeObserver(this);
			}
		}
		
		@Override
		public void onDeletePackageProgress(DeleteTask task) {
			// Any successful delete, whichever package it names, redraws the bar as not
			// downloaded.
			if (task.state.equals(DeleteState.SUCCESS)){
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateView(false);
					}
				});
			}
		}

		@Override
		public void onCheckForUpdateFinished(List<DownloadTask> tasks,
				List<String> packageIds) {
			// An update check that lists the emoji's package redraws it as downloaded and then
			// unregisters.
			if (packageIds.contains(emoji.getPackageId())){
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateView(true);
					}
				});
				PackageObservable.getInstance().removeObserver(this);
			}
		}

		// Forced update checks are ignored here.
		@Override
		public void onForceCheckForUpdateFinished(List<DownloadTask> tasks, List<String> currentPackageIds,
				List<DeleteTask> deleteTasks,List<String> deletePackageIds, List<TipsTask> tipsTasks) {
		}
	};
	
	@Override
	public void inflateLayout() {
		rootView=LayoutFactory.createEmojiDetailLayout(this);
		setContentView(rootView);
	}
	
	@Override
	public void loadArguments(){
		// The store is created before the emoji is resolved, while the code path looks emojis up
		// through EmojiDao's own instance.
		packageDao = new BQMMSdkCore(activity);
		emoji = (Emoji)getIntent().getSerializableExtra("Emoji_Detail");
		// The serialized emoji wins, and the code extra is read only when it is absent.
		if (emoji == null) {
			emoji = findEmojiByCode(getIntent().getStringExtra("Emoji_Detail_Code"));
		}
		super.loadArguments();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PackageObservable.getInstance().addObserver(listener);
		AnalyticsAgent.beginPageTimer(activity, AnalyticsEvent.visitTimeOnEmojiPreviewPage.toString());		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PackageObservable.getInstance().removeObserver(listener);
		AnalyticsAgent.endPageTimer(activity, AnalyticsEvent.visitTimeOnEmojiPreviewPage.toString());
	}
	
	private void requestPackageById(String packageId) {
		// The returned emoji is checked only for null. A non-null result leads to the package
		// detail request, while null or failure shows the image alone, with the error layout in
		// place of the package info.
		PackageService modelFactory = (PackageService) EmojiSdkReporter.getInstance().getApi(PackageService.class.getName());
		modelFactory.getEmojiPackage(packageId, EmojiSdkReporter.getAppId(), EmojiSdkReporter.getAppSecret(), EmojiSdkReporter.getUserId(), new IracMessageListener<com.ixdetec.sop.api.models.open.modelinfos.Emoji>() {
			
			@Override
			public void onSuccess(
					TracObjectResponse<com.ixdetec.sop.api.models.open.modelinfos.Emoji> traObjectResponse) {
				if (traObjectResponse.getResult()==null) {
					trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(), emoji.getGuid(), false);
					updateImage();
					bottomPackageInfo.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}else {
					requestPackageDetail(emoji.getPackageId());
				}
			}
			
			@Override
			public void onFailure(Object error) {
				trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(), emoji.getGuid(), false);
				updateImage();
				bottomPackageInfo.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * A success event records the emoji's guid and a failure records its code, both with the
	 * package id.
	 */
	final void trackPreviewEvent(String packageId, String emoCode, String guid, boolean bsuccess){
		BQMMEventParam params = new BQMMEventParam();
		params.setPackageId(packageId);
		if(bsuccess){
			params.setEmojiId(guid);
			AnalyticsAgent.trackEvent(activity, AnalyticsEvent.loadEmojiPreviewPageSuccess.toString(), params);
		}else{
			params.setEmojiCode(emoCode);
			AnalyticsAgent.trackEvent(activity, AnalyticsEvent.loadPackageEmojiPreviewPageFail.toString(), params);
		}
	}
	
	@Override
	public void bindViews() {
		super.bindViews();
		Map<String,Integer> views = (Map<String, Integer>) rootView.getTag();
		// As on the package page, views are found through name-to-id maps on the view tags, and
		// the title bar holds its own map.
		Map<String,Integer> topTitleviews = (Map<String, Integer>) findViewById(views.get("singleEmojiDetailRootTitleView")).getTag(); 
		backButton = (LinearLayout)rootView.findViewById(topTitleviews.get("titleViewButtonBack"));
		backButton.setClickable(true);
		packageImage = (ImageView)rootView.findViewById(views.get("singleEmojiDetailPackageImageView"));
		nameView = (TextView)rootView.findViewById(views.get("singleEmojiDetailTextViewName"));
		infoView = (TextView)rootView.findViewById(views.get("singleEmojiDetailTextViewInfo"));
		gifView = (GifMovieView)rootView.findViewById(views.get("singleEmojiDetailGifMovieView"));
		pngView = (ImageView)rootView.findViewById(views.get("singleEmojiDetailImageViewPNG"));
		newEmojiPrompt = (ImageView)rootView.findViewById(views.get("singleEmojiDetailNewEmojiPrompt"));
		downloadButton = (DownloadProgressButton)rootView.findViewById(views.get("singleEmojiDetailButtonDownload"));
		bottomLayout = (RelativeLayout)rootView.findViewById(views.get("singleEmojiDetailButtomLayout"));
		bottomPackageInfo = (RelativeLayout)rootView.findViewById(views.get("singleEmojiDetailButtomPackageInfo"));
		errorLayout = (RelativeLayout)rootView.findViewById(views.get("singleEmojiDetailButtomErrorLayout"));
		loadingLayout = bottomPackageInfo;
		failedLayout = errorLayout;
		
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EmojiDetail.this.finish();
			}
		});
		
		// An emoji that knows only its code is fetched from the server, with its package after it.
		if (emoji.getPackageId() == null && "".equals(emoji.getMainImage())) {
			fetchEmoji(emoji.getEmoCode());
		}
		// For a code-only emoji this block is skipped, since its package id is still null.
		if (emoji.getPackageId() != null) {
			List<EmojiPackage> packages = packageDao.getPackagesById(emoji.getPackageId());
			// With no stored package, offline shows just the image and the error layout and
			// returns, leaving the bottom-bar click unset and updateView uncalled; online asks the
			// server.
			if (packages.size() <= 0) {
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					updateImage();
					bottomPackageInfo.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					return;
				}else {
					requestPackageById(emoji.getPackageId());
				}
			}else {
				// A stored package is treated as downloaded, and its preview counts as loaded at
				// once.
				emojiPackage = packages.get(0);
				trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(), emoji.getGuid(), true);
			}
		}
		
		bottomLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the package's detail once the package is known: the server's, not yet
				// downloaded, else the local one, downloaded.
				if (emojiPackage!=null) {
					Intent intent = new Intent(EmojiDetail.this, EmojiPackageDetail.class);
					Bundle bundle = new Bundle();
					if (emoticonPackage != null) {
						if (emoticonPackage.getDownstate() == null) {
							emoticonPackage.setDownstate("0");
						}
						bundle.putSerializable("EmoticionPackages", emoticonPackage);
					} else {
						if (emojiPackage.getDownstate() == null) {
							emojiPackage.setDownstate("1");
						}
						bundle.putSerializable("EmojiPackages", emojiPackage);
					}
					intent.putExtras(bundle);
					showActivity(EmojiDetail.this, intent);
				}
			}
		});
		
		// While the package is still being fetched, emojiPackage is null here, so this draws the
		// no-package state; requestPackageDetail later redraws with isDownloaded false. For a
		// code-only emoji the empty main image matches neither suffix, so no image appears until
		// the fetch completes.
		updateView(true);
	}
	
	 	/**
		 * 表情详情界面更新操作
		 * isDownloaded  区分是下载过 还是没下载
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) private void updateView(boolean isDownloaded){
			
			// Every redraw first shows the package-info area and hides the error layout, undoing
			// an earlier failure.
			bottomPackageInfo.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			
			/**
			 * 表情包界面更新操作
			 *
			 */
			if (emojiPackage != null) {
				packageImage.setVisibility(View.VISIBLE);
				nameView.setVisibility(View.VISIBLE);
				infoView.setVisibility(View.VISIBLE);   
				downloadButton.setVisibility(View.VISIBLE);
				if(!isDownloaded){
						// A not-downloaded package is still shown as in progress when the stored
						// preference for its guid reads "downloading". With no server package, the
						// preference is not read.
						String packageDownloadState = emoticonPackage == null ? null : PreferenceHelper.readString(EmojiDetail.this, "package_downstate", emoticonPackage.getGuid());
						if(packageDownloadState!=null && packageDownloadState.equals("downloading")){
							downloadButton.setEnabled(false);
							downloadButton.setState(1);
							downloadButton.setCurrentText("下载中");
						} else {
							downloadButton.setCurrentText("下载");
							
							int textcolordownloadId = ResourceHelper.getIdentifier(activity, "color", "bqmm_download_button_text_color_download");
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
							
							
							// The click starts a download only when a server package is known; a
							// stored package has none, so the button does nothing.
							downloadButton.setClickable(true);
							downloadButton.setEnabled(true);
							downloadButton.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (emoticonPackage != null) startDownload();

								}
							});
						}
				}else{
					// The downloaded look falls back to a white background, unlike the transparent
					// fallback of the download look.
					downloadButton.setEnabled(false);
					downloadButton.setState(0);
					downloadButton.setCurrentText("已下载");
					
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
						downloadButton.setBackgroundColor(Color.WHITE);
					}else{
						downloadButton.setBackgroundColor(activity.getResources().getColor(backgroundcolordownloadedId));
					}
				}
				
				// Glide rejects loads for a destroyed activity, so a redraw after destruction
				// stops here. isDestroyed exists only from API 17, so older devices skip the
				// check.
				if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) return;
				
				Glide.with(activity).load(emojiPackage.getCover()).placeholder(ResourceHelper.getIdentifier(activity, "drawable", "bqmm_pic_bg")).into(packageImage);
				nameView.setText(emojiPackage.getName());
				infoView.setText(emojiPackage.getIntro());
				// Promotion 1 shows the new-emoji badge and 0 hides it; any other value leaves the
				// badge as it was.
				if (emojiPackage.getPromotion()==1) {
					newEmojiPrompt.setVisibility(View.VISIBLE);
				}else if (emojiPackage.getPromotion()==0) {
					newEmojiPrompt.setVisibility(View.GONE);
				}
				updateImage();
			}else {
				packageImage.setVisibility(View.GONE);
				nameView.setVisibility(View.GONE);
				infoView.setVisibility(View.GONE);  
				// INVISIBLE hides the button but keeps its space in the layout.
				downloadButton.setVisibility(View.INVISIBLE);
				// Without package info the remote main image is shown directly, and a suffix other
				// than ".png" or ".gif" shows nothing.
				if (emoji.getMainImage().endsWith(".png")) {
					pngView.setVisibility(View.VISIBLE);
					gifView.setVisibility(View.GONE);
					Glide.with(activity).load(emoji.getMainImage()).into(pngView);
				}else if (emoji.getMainImage().endsWith(".gif")) {
					pngView.setVisibility(View.GONE);
					gifView.setVisibility(View.VISIBLE);
					gifView.setResource(StringUtils.decodestr(emoji.getMainImage()));
				}
			}
		}
	 	
	 	final void updateImage(){
	 		// A local file at the stored image path is preferred; otherwise the remote main image
	 		// is loaded after StringUtils.decodestr.
	 		File file = new File(emoji.getPathofImage());
	 		if (emoji.getMainImage().endsWith(".png")) {
				pngView.setVisibility(View.VISIBLE);
				gifView.setVisibility(View.GONE);
				if (file.exists()) {
					Glide.with(activity).load(file).into(pngView);
				}else {
					Glide.with(activity).load(StringUtils.decodestr(emoji.getMainImage())).into(pngView);
				}
			}else if (emoji.getMainImage().endsWith(".gif") && !emoji.getPathofImage().equals("")) {
				pngView.setVisibility(View.GONE);
				gifView.setVisibility(View.VISIBLE);
				if (file.exists()) {
					gifView.setMovieResourceByUri(emoji.getPathofImage());
				}else {
					gifView.setResource(StringUtils.decodestr(emoji.getMainImage()));
				}
			}
		}
	 	
	 	/**
	 	 * BQMM.startOpenEmojiDetail hands over only the code: the emoji is the stored one of that
	 	 * code, or one that knows nothing but its code until fetchEmoji has it from the server.
	 	 */
	 	private static Emoji findEmojiByCode(String code) {
	 		// When several stored emojis share the code, the first one returned is used.
	 		List<Emoji> emojis = EmojiDao.getInstance().getEmojisByCode(code);
	 		if (emojis != null && emojis.size() > 0) {
	 			return emojis.get(0);
	 		}
	 		// bindViews tests this emoji's empty main image, together with its null package id, to
	 		// send it to fetchEmoji.
	 		Emoji codeOnly = new Emoji();
	 		codeOnly.setEmoCode(code);
	 		codeOnly.setMainImage("");
	 		codeOnly.setPathofImage("");
	 		return codeOnly;
	 	}
	 	
	 	/**
	 	 * Fetches the emoji of the code as received messages do, then its package; a code the
	 	 * server doesn't know shows the error layout.
	 	 */
	 	final void fetchEmoji(String code){
	 		BQMM.getInstance().fetchEmojisByCodeList(Collections.singletonList(code), new IFetchEmojisByCodeListCallback() {

	 			@Override
	 			public void onSuccess(final List<Emoji> emojis) {
	 				// Both callbacks switch to the UI thread before touching the emoji or the
	 				// views.
	 				runOnUiThread(new Runnable() {

	 					@Override
	 					public void run() {
	 						// An empty result or an emoji without a package id is handled as an
	 						// error.
	 						if (!emojis.isEmpty() && emojis.get(0).getPackageId() != null) {
	 							emoji = emojis.get(0);
	 							requestPackageById(emoji.getPackageId());
	 						} else {
	 							onError(null);
	 						}
	 					}
	 				});
	 			}

	 			@Override
	 			public void onError(Throwable t) {
	 				runOnUiThread(new Runnable() {

	 					@Override
	 					public void run() {
	 						// The failure is logged by code alone, since no package id or guid is
	 						// known.
	 						trackPreviewEvent(null, emoji.getEmoCode(), null, false);
	 						bottomPackageInfo.setVisibility(View.GONE);
	 						errorLayout.setVisibility(View.VISIBLE);
	 					}
	 				});
	 			}
	 		});
	 	}
	 	
	 	/**
	 	 * Requests the package's emojis from EmoticonPackageApi, passing this activity to
	 	 * EmojiDetailEmoticonCallback for the response.
	 	 */
	 	final void loadPackageEmoticons(String guid){
	 		EmoticonPackageApi emoticonPackageApi = (EmoticonPackageApi) EmojiSdkReporter.getInstance().getApi(EmoticonPackageApi.class.getName());
	 		emoticonPackageApi.getPackageEmojis(guid, EmojiSdkReporter.getAppId(), EmojiSdkReporter.getAppSecret(),
	 				EmojiSdkReporter.getUserId(), new EmojiDetailEmoticonCallback(this));
	 	}
	 	
	 	/**
	 	 * Draws the package as not downloaded and logs the preview as loaded.
	 	 */
	 	final void showPackageInfo(){
	 		updateView(false);
	 		trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(), emoji.getGuid(), true);
	 	}
	 	
	 	/**
	 	 * Logs a failed preview and shows the emoji image, leaving the bottom layouts unchanged.
	 	 */
	 	final void onPackageLoadFailed(){
	 		trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(), emoji.getGuid(), false);
	 		updateImage();
	 	}
	 	
	 	/**
	 	 * Unlike the package page's download, this does not attach the emoticon list to the
	 	 * package. The list only sets the count, twice the emoticons plus one, so 8 emoticons give
	 	 * 17 and none gives 1.
	 	 */
	 	final void startDownload(){
			DownloadTask task = new DownloadTask();
			task.setPackage(emoticonPackage);
			task.setName(emoticonPackage.getName());
			task.setPercent((float) 0);
			task.setTotalCount(emoticons.size() * 2 + 1);
			task.state = DownloadState.DOWNLOADING;
			task.setType("1");
			// 发布对象，通知外面更新
			PackageObservable.getInstance().publishDownloadTask(task);
			PackageDownloader.getInstance().addTask(task);
		}
	 	
	 	final void requestPackageDetail(String packageId){
			PackageService modelFactory = (PackageService) EmojiSdkReporter.getInstance().getApi(PackageService.class.getName());
			modelFactory.getPackageDetail(packageId, EmojiSdkReporter.getAppId(), EmojiSdkReporter.getAppSecret(), EmojiSdkReporter.getUserId(), new IracMessageListener<EmoticonPackage>() {

				@Override
				public void onSuccess(TracObjectResponse<EmoticonPackage> traObjectResponse) {
					// A null detail is handled like a failure: a failed preview event, the image
					// only, and the error layout instead of the package info.
					EmoticonPackage detailPackage = traObjectResponse.getResult();
					if (detailPackage==null) {
						trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(),emoji.getGuid(), false);
						updateImage();
						bottomPackageInfo.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
					}else {
						// The server package enables downloading, and a null emoticon list keeps
						// the previous one.
						emoticonPackage = detailPackage;
						if (detailPackage.getEmoticons() != null) {
							emoticons = detailPackage.getEmoticons();
						}
						// Only cover, name and intro are copied into the package that updateView
						// reads, and the page is drawn as not downloaded.
						EmojiPackage loadedPackage = new EmojiPackage();
						loadedPackage.setCover(detailPackage.getCover());
						loadedPackage.setName(detailPackage.getName());
						loadedPackage.setIntro(detailPackage.getIntro());
						emojiPackage = loadedPackage;
						updateView(false);
						trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(), emoji.getGuid(), true);
					}
				}

				@Override
				public void onFailure(Object error) {
					// Failure is handled the same way as a null detail.
					trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(),emoji.getGuid(), false);
					updateImage();
					bottomPackageInfo.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			});
		} 
}
