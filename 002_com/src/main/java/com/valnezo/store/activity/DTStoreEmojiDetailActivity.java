/*
 * Shows the detail page for one sticker, a web page or a video, choosing the mode in setRootView
 * from the launching intent's extras. initWidget then sets up that mode. The sticker path looks
 * the emoji up locally by code, falls back to the store API, resolves its package through
 * loadPackage and renders it with updateView. The download button moves between download,
 * downloading and downloaded states, driven by its click handler, loadPackageDetail and
 * downloadListener, which is registered only between onResume and onPause. The video path builds a
 * VideoPreviewView whose callbacks report playback events, switch orientation and write progress
 * back into the intent extras.
 */
package com.valnezo.store.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.sdk.widget.video.VideoPlayerLayout;
import com.valnezo.store.DTStoreManager;
import com.valnezo.store.api.StoreCallback;
import com.valnezo.store.api.endpoint.EmojiApi;
import com.valnezo.store.api.endpoint.PackageApi;
import com.valnezo.store.api.model.EmojiResponse;
import com.valnezo.store.api.model.PackageResponse;
import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.baseframe.utils.NetworkUtil;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.core.EmojiPackageRepository;
import com.ixdetec.bqmmsdk.core.download.DownloadListener;
import com.ixdetec.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmsdk.packages.EmojiDataManager;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.resourceutil.ResourceStrings;
import com.ixdetec.bqmmsdk.ui.DownloadButton;
import com.ixdetec.bqmmsdk.ui.EmojiPreviewView;
import com.ixdetec.bqmmsdk.ui.ResourceUtils;
import com.ixdetec.bqmmsdk.util.CacheManager;
import com.ixdetec.bqmmsdk.utils.ClickGuard;
import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.ixdetec.bqmmsdk.util.PackageParser;
import com.ixdetec.bqmmsdk.view.EmojiDetailView;
import com.ixdetec.bqmmsdk.view.VideoPreviewView;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 表情详情Activity
 */

public class DTStoreEmojiDetailActivity extends KJActivity {
	/**
	 * Page modes; pageType holds one of these, and every lifecycle override branches on it.
	 */
	public enum PreviewType {
		STICKER,
		GIF,
		WEB,
		VIDEO,
	};

	/**
	 * Emoji code from the "Emoji_Detail_Code" extra; it is sent with every tracked event and
	 * passed to reportEmojiView.
	 */
	private String emojiCode;
	private String webUrl ="";
	private ImageView coverImage;
	private TextView nameView;
	private TextView introView;
	private ImageView promotionBadge;
	private DownloadButton downloadButton;
	private RelativeLayout contentLayout;
	private RelativeLayout errorLayout;
	/**
	 * Set only on the sticker path of initWidget; reportEmojiView writes the emoji codes and size
	 * into it.
	 */
	private EmojiPreviewView detailHelper;
	private EmojiDetailView previewView;
	private VideoPreviewView videoPlayer;

	/**
	 * Package resolved by loadPackage; it stays null until that lookup succeeds, and updateView,
	 * the click handlers and downloadListener all test it first.
	 */
	private EmojiPackage emojiPackage;
	private Emoji currentEmoji;
	private ProgressBar progressBar;
	/**
	 * Replaced by loadPackageDetail with the parsed emoji list before the package is handed to the
	 * download repository.
	 */
	private List<Emoji> emojis = new ArrayList<>();
	private EmojiDataManager localEmojiStore;

	private String gifId = "";
	private String gifUrl = "";

	/**
	 * Stays null when the intent carries none of the emoji code, video URL or web URL extras, so
	 * no lifecycle branch runs and initWidget only wires the back button.
	 */
	private PreviewType pageType;
	// action tracker
	private String sessionId;

	/**
	 * Reads the intent extras and picks the page mode and the content view; initWidget depends on
	 * pageType and previewView, which are set here.
	 */
	@Override
	public void setRootView() {
		emojiCode = getIntent().getStringExtra("Emoji_Detail_Code");
		gifUrl = getIntent().getStringExtra("gif_url");
		//use for webview
		webUrl = getIntent().getStringExtra("url");
		gifId = getIntent().getStringExtra("gif_id");

		final String videoUrl = getIntent().getStringExtra("video_url");
		sessionId = getIntent().getStringExtra("session_id");

		// A non-empty emoji code selects the sticker mode, but the checks below can still override
		// it.
		if (!TextUtils.isEmpty(emojiCode)) {
			pageType = PreviewType.STICKER;
			BQMMEventParam eventParam = new BQMMEventParam();
			eventParam.setEmojiCode(emojiCode);
			DTStoreManager.trackEvent("emojiDetail", eventParam);
		}
		// A video URL takes priority over the emoji code; without one, a non-empty web URL turns
		// the page into WEB mode.
		if (!TextUtils.isEmpty(videoUrl)) {
			pageType = PreviewType.VIDEO;
			// Defaults of -1 mean the size extras were absent; onEnterFullscreen compares these
			// two values to choose the orientation.
			final int videoWidth = getIntent().getIntExtra("video_width", -1);
			final int videoHeight = getIntent().getIntExtra("video_height", -1);
			final String videoTitle = getIntent().getStringExtra("video_title");
			final boolean isEnteringFullscreen = getIntent().getBooleanExtra("is_entering_video_fullscreen", false);
			// Progress saved into the intent by the fullscreen callbacks, so playback resumes from
			// that point when setRootView reads the extras again.
			int savedProgress = getIntent().getIntExtra("saved_video_progress", 0);
			final String detailUrl = getIntent().getStringExtra("video_detail_url");

			// Each callback reports a tracking event carrying the session id, emoji code and video
			// URL; only onReplay adds the fullscreen flag, taken from the extra read above.
			VideoPlayerLayout.PlaybackListener listener = new VideoPlayerLayout.PlaybackListener() {
				@Override
				public void onPauseClick() {
					BQMMEventParam eventParam = new BQMMEventParam();
					eventParam.setSessionId(sessionId);
					eventParam.setEmojiCode(emojiCode);
					eventParam.setUrl(videoUrl);
					DTStoreManager.trackEvent("videoPauseButtonClicked", eventParam);
				}

				@Override
				public void onPlayClick() {
					BQMMEventParam eventParam = new BQMMEventParam();
					eventParam.setSessionId(sessionId);
					eventParam.setEmojiCode(emojiCode);
					eventParam.setUrl(videoUrl);
					DTStoreManager.trackEvent("videoPlayButtonClicked", eventParam);
				}

				@Override
				public void onPlayEnd() {
					BQMMEventParam eventParam = new BQMMEventParam();
					eventParam.setSessionId(sessionId);
					eventParam.setEmojiCode(emojiCode);
					eventParam.setUrl(videoUrl);
					DTStoreManager.trackEvent("videoPlayToEnd", eventParam);
				}

				@Override
				public void onReplay() {
					BQMMEventParam eventParam = new BQMMEventParam();
					eventParam.setSessionId(sessionId);
					eventParam.setEmojiCode(emojiCode);
					eventParam.setUrl(videoUrl);
					eventParam.setFullscreen(isEnteringFullscreen ? 1 : 0);
					DTStoreManager.trackEvent("videoReplay", eventParam);
				}
			};
			// videoPlayer keeps a reference to the player so onDestroy can release it if onClose
			// has not already done so.
			final VideoPreviewView videoLayout = new VideoPreviewView(this, videoWidth, videoHeight, videoTitle, listener);
			videoPlayer = videoLayout;
			if (isEnteringFullscreen) {
				videoLayout.isPaused();
			}
			setContentView(videoLayout);
			// The source is set after setContentView, starting at savedProgress (0 on a first
			// launch).
			videoLayout.setVideoSource(videoUrl, savedProgress);
			if (detailUrl == null || detailUrl.isEmpty()) {
				videoLayout.getCurrentPosition();
			}
			// The control callbacks run after setRootView returns, so they read the final captured
			// values of the extras.
			videoLayout.setControlListener(new VideoPreviewView.ControlListener() {
				@Override
				public void onClose(int progress) {
					// Releasing here and clearing videoPlayer stops onDestroy from releasing the
					// same player a second time.
					videoLayout.release();
					videoPlayer = null;
					DTStoreEmojiDetailActivity.this.finish();
				}

				@Override
				public void onEnterFullscreen(int progress) {
					// Only wider-than-tall videos rotate the screen; for example, 1920 by 1080
					// switches to landscape and records the fullscreen flag and current progress
					// in the intent.
					if (videoWidth > videoHeight) {
						DTStoreEmojiDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						DTStoreEmojiDetailActivity.this.getIntent().putExtra("is_entering_video_fullscreen", true);
						DTStoreEmojiDetailActivity.this.getIntent().putExtra("saved_video_progress", progress);
					} else {
						videoLayout.isPaused();
					}
					BQMMEventParam eventParam = new BQMMEventParam();
					eventParam.setSessionId(sessionId);
					eventParam.setEmojiCode(emojiCode);
					eventParam.setUrl(videoUrl);
					eventParam.setFullscreen(1);
					DTStoreManager.trackEvent("videoFullScreenTrigger", eventParam);
				}

				@Override
				public void onExitFullscreen(int progress) {
					// isEnteringFullscreen is the value captured when the page was built, so only
					// a page that started in fullscreen restores portrait and saves progress here.
					if (isEnteringFullscreen) {
						DTStoreEmojiDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						DTStoreEmojiDetailActivity.this
								.getIntent().putExtra("is_entering_video_fullscreen", false);
						DTStoreEmojiDetailActivity.this.getIntent().putExtra("saved_video_progress", progress);
					} else {
						videoLayout.hideDetailButton();
					}
					BQMMEventParam eventParam = new BQMMEventParam();
					eventParam.setSessionId(sessionId);
					eventParam.setEmojiCode(emojiCode);
					eventParam.setUrl(videoUrl);
					eventParam.setFullscreen(0);
					DTStoreManager.trackEvent("videoFullScreenTrigger", eventParam);
				}

				@Override
				public void onDetailClick() {
					// With an empty detail URL the click does nothing and reports no event.
					if (!TextUtils.isEmpty(detailUrl)) {
						Intent intent = new Intent(DTStoreEmojiDetailActivity.this, DTWebViewActivity.class);
						intent.putExtra("url", detailUrl);
						DTStoreEmojiDetailActivity.this.startActivity(intent);
						BQMMEventParam eventParam = new BQMMEventParam();
						eventParam.setSessionId(sessionId);
						eventParam.setEmojiCode(emojiCode);
						eventParam.setUrl(videoUrl);
						eventParam.setVideoDetailUrl(detailUrl);
						DTStoreManager.trackEvent("videoAdButtonClicked", eventParam);
					}
				}
			});
		} else {
			if (!TextUtils.isEmpty(webUrl)) {
				pageType = PreviewType.WEB;
			}
			previewView = new EmojiDetailView(this);
			setContentView(previewView);
		}
	}

	/**
	 * Sets localEmojiStore, which the sticker path of initWidget queries, before the parent's own
	 * initialisation runs.
	 */
	@Override
	public void initData() {

		localEmojiStore = EmojiDataManager.getInstance();

		super.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The listener is registered only for stickers and onPause removes it, so download
		// progress is received only while the page is in the foreground.
		if (pageType == PreviewType.STICKER) {
			//注册下载事件监听器
			EmojiPackageRepository.getInstance().addDownloadListener(downloadListener);
			// A download may finish while the page is paused and the listener is removed; if the
			// local store now holds emojis for this package, the button is switched to its
			// downloaded state.
			if (emojiPackage != null && !TextUtils.equals(emojiPackage.getDownstate(), "1")) {
				List<Emoji> emojis = EmojiDataManager.getInstance().getEmojisByPackage(emojiPackage.getGuid());
				if (emojis != null && emojis.size() > 0) {
					this.restoreDownloadedState();
				}
			}
		} else if (pageType == PreviewType.WEB) {
			previewView.webView.resumeTimers();
			previewView.webView.onResume();
		}
	}

	/**
	 * 将下载按钮切换为已下载状态
	 */
	private void restoreDownloadedState() {
		// Mirrors the DONE branch of downloadListener and also marks the package's downstate as
		// "1", so the check in onResume does not run this again.
		downloadButton.setProgress(ResourceStrings.StringKeys.DOWNLOAD_FINISHED, 0.0F);
		downloadButton.setLabel(ResourceStrings.StringKeys.DOWNLOADED);
		downloadButton.setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloaded", 0xffbcbcbc));
		downloadButton.setBorderColor(ResourceUtils.getColor("bqmm_download_button_border_color_downloaded", 0xffbcbcbc));
		downloadButton.setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_downloaded", 0xffffffff));
		downloadButton.setMode(0);
		downloadButton.setEnabled(false);
		emojiPackage.setDownstate("1");
	}

	@Override
	protected void onPause() {
		// Undoes the registration or web view resume done in onResume, mode for mode.
		if (pageType == PreviewType.STICKER) {
			//注销下载事件监听器
			EmojiPackageRepository.getInstance().removeDownloadListener(downloadListener);
		} else if (pageType == PreviewType.WEB) {
			previewView.webView.onPause();
			previewView.webView.pauseTimers();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// In video mode the player is released only when onClose has not already released it and
		// cleared the field.
		if (pageType == PreviewType.WEB) {
			previewView.webView.destroy();
		} else if (pageType == PreviewType.VIDEO && videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 从dt store里面通过guid加载package
	 */
	private void loadPackage(String guid) {
		// On success the progress bar is hidden and updateView receives the package's isIshaddown
		// flag; on failure the emoji preview is still shown before the error layout.
		EmojiPackage.findByGUID(this, guid, new EmojiPackage.FindOneCallback() {
			@Override
			public void onSuccess(EmojiPackage item) {
				progressBar.setVisibility(View.GONE);
				emojiPackage = item;
				updateView(item.isIshaddown());
			}

			@Override
			public void onFailure(String errorMessage) {
				Logger.log(errorMessage);
				reportEmojiView(emojiCode);
				showErrorView();
			}
		});
	}

	@Override
	public void initWidget() {
		super.initWidget();
		//视频页面的话，到此结束，不需要再进行初始化逻辑了
		if (pageType == PreviewType.VIDEO) {
			return;
		}

		// The status bar's tag holds a map from widget names to view ids, used here to find the
		// back button.
		Map<String,Integer> widgetsIdMap = (Map<String,Integer>)previewView.statusBar.getTag();
		LinearLayout backButton = previewView.findViewById(widgetsIdMap.get("titleViewButtonBack"));
		backButton.setClickable(true);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				DTStoreManager.trackEvent(EmojiEvent.Type.clickBackOnEmojiPreviewPage.toString());
			}
		});

		// The web page loads only after the web view is made visible; onResume, onPause and
		// onDestroy manage its timers and lifetime.
		if(pageType == PreviewType.WEB) {
			previewView.webView.setVisibility(View.VISIBLE);
			previewView.webView.loadUrl(webUrl);
		} else if (pageType == PreviewType.STICKER) {
			coverImage = previewView.iconView;
			nameView = previewView.titleView;
			introView = previewView.subtitleView;
			detailHelper = previewView.emojiView;
			promotionBadge = previewView.newBadge;
			downloadButton = previewView.downloadButton;
			contentLayout = previewView.bottomLayout;
			errorLayout = previewView.errorLayout;
			progressBar = previewView.progressBar;
			progressBar.setVisibility(View.VISIBLE);

			//首先从本地表情数据中通过emojiCode查找表情, 找不到时再从Store获取
			boolean needLoad = false;
			// A local hit with a package id goes straight to loadPackage; a miss, a null first
			// entry or an empty package id falls back to the store API.
			List<Emoji> emojis = localEmojiStore.getEmojisByCode(emojiCode);
			if (emojis != null && emojis.size() > 0) {
				currentEmoji = emojis.get(0);
				if (currentEmoji != null) {
					if (!TextUtils.isEmpty(currentEmoji.getPackageId())) {
						loadPackage(currentEmoji.getPackageId());
					} else {
						needLoad = true;
					}
				} else {
					needLoad = true;
				}
			} else {
				needLoad = true;
			}

			if (needLoad) {
				this.loadEmojiByCode(emojiCode);
			}

			// Opens the package detail page with the package serialised under "EmojiPackages";
			// before a package has loaded the click is ignored.
			previewView.infoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (emojiPackage != null) {
						// A null downstate is replaced with "0" before the package is serialised
						// into the bundle.
						if (emojiPackage.getDownstate() == null) {
							emojiPackage.setDownstate("0");
						}
						Intent emojiDetail = new Intent(DTStoreEmojiDetailActivity.this,
								DTStorePackageDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("EmojiPackages", emojiPackage);
						emojiDetail.putExtras(bundle);
						showActivity(DTStoreEmojiDetailActivity.this, emojiDetail);
						BQMMEventParam eventParam = new BQMMEventParam();
						eventParam.setPackageId(emojiPackage.getGuid());
						eventParam.setEmojiId(currentEmoji.getGuid());
						DTStoreManager.trackEvent(EmojiEvent.Type.clickPackageItemOnEmojiPreviewPage.toString(), eventParam);
					}
				}
			});

			// Shows the content at once; while the package lookup is still pending, emojiPackage
			// is null, so only the emoji preview appears and the package widgets are hidden.
			updateView(true);

		} else if (pageType == PreviewType.GIF) {
			// The content layout is made invisible and only the GIF preview is shown, drawn at
			// 120dp square.
			previewView.contentLayout.setVisibility(View.INVISIBLE);
			loadGifPreview(gifUrl);
		}
	}

	/**
	 * 通过code从Store获取Emoji
	 */
	private void loadEmojiByCode(String code) {
		// Without a network the emoji preview is still requested from the local code before the
		// error layout is shown.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			reportEmojiView(emojiCode);
			showErrorView();
			return;
		}

		// onSuccess casts the result to EmojiResponse; a parsed emoji with a null package id shows
		// the error layout instead of loading a package.
		new EmojiApi().getEmojiByCode(code, new StoreCallback() {
			public void onEmojiLoaded(EmojiResponse emojiResponse, long invokeTime) {
				currentEmoji = PackageParser.parseEmoji(emojiResponse);
				if (currentEmoji.getPackageId() != null) {
					loadPackage(currentEmoji.getPackageId());
				} else {
					showErrorView();
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				showErrorView();
			}

			@Override
			public void onSuccess(Object item, long invokeTime) {
				onEmojiLoaded((EmojiResponse) item, invokeTime);
			}
		});
	}

	/**
	 * Hides the package content and shows the error layout; updateView reverses this.
	 */
	private void showErrorView() {
		contentLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * downloaded selects the button state. For false, the cached download state decides:
	 * "downloading" disables the button in progress mode, and any other value, null included,
	 * makes it a clickable download button.
	 */
	private void updateView(boolean downloaded) {
		contentLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		if (emojiPackage != null) {
			coverImage.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			introView.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			if (!downloaded) {
				//通过缓存的下载状态来判断当前是否正在下载
				String state = CacheManager.getInstance().getDownloadState(emojiPackage.getGuid());

				if (state != null && state.equals("downloading")) {
					downloadButton.setEnabled(false);
					downloadButton.setMode(1);//显示进度
					downloadButton.setLabel(ResourceStrings.StringKeys.DOWNLOADING);
				} else {
					downloadButton.setLabel(ResourceStrings.StringKeys.DOWNLOAD);
					downloadButton.setTextColor(
						ResourceUtils.getColor("bqmm_download_button_text_color_download", 0xff1ac6df));
					downloadButton.setBorderColor(
						ResourceUtils.getColor("bqmm_download_button_border_color_download", 0xffbcbcbc));
					downloadButton.setBackgroundColor(
						ResourceUtils.getColor("bqmm_download_button_background_color_download", 0xffffffff));
					downloadButton.setClickable(true);
					downloadButton.setEnabled(true);

					downloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The checks run in order: click guard, then a non-empty package guid,
							// then network; each failure shows a toast or does nothing and keeps
							// the button enabled.
							if (ClickGuard.isBlocked()) {
								ClickGuard.showToast(activity, ResourceStrings.StringKeys.BLOCKED_HINT);
								return;
							}
							if (emojiPackage.getGuid() != null && !emojiPackage.getGuid().equals("")) {
								if (!NetworkUtil.isNetworkAvailable(activity)) {
									ClickGuard.showToast(activity, ResourceStrings.StringKeys.NETWORK_UNAVAILABLE);
									return;
								}
								// The package detail request starts before the button switches to
								// progress mode; a failure in that request restores the button in
								// loadPackageDetail.
								loadPackageDetail(emojiPackage.getGuid());

								downloadButton.setMode(1);//显示进度
								downloadButton.setProgress(ResourceStrings.StringKeys.DOWNLOAD, 0.0F);
								downloadButton.setEnabled(false);
								downloadButton.setTextColor(
									ResourceUtils.getColor("bqmm_download_button_text_color_download", 0xff1ac6df));
								downloadButton.setBorderColor(
									ResourceUtils.getColor("bqmm_download_button_border_color_download", 0xffbcbcbc));
								downloadButton.setBackgroundColor(
									ResourceUtils.getColor("bqmm_download_button_background_color_download", 0xffffffff));

								BQMMEventParam  evt = new BQMMEventParam();
								evt.setPackageId(emojiPackage.getGuid());
								DTStoreManager.trackEvent(EmojiEvent.Type.downloadPackageOnEmojiPreviewPage.toString(), evt);
							}
						}
					});
				}
			} else {
				// Already-downloaded packages get a disabled button with the downloaded label and
				// colours.
				downloadButton.setEnabled(false);
				downloadButton.setMode(0);
				downloadButton.setLabel(ResourceStrings.StringKeys.DOWNLOADED);
				downloadButton.setTextColor(
					ResourceUtils.getColor("bqmm_download_button_text_color_downloaded", 0xffbcbcbc));
				downloadButton.setBorderColor(
					ResourceUtils.getColor("bqmm_download_button_border_color_downloaded", 0xffbcbcbc));
				downloadButton.setBackgroundColor(
					ResourceUtils.getColor("bqmm_download_button_background_color_downloaded", 0xffffffff));
			}
			// On API 17 and above, a destroyed activity returns here, skipping the cover image,
			// texts, badge and emoji preview.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
				return;
			}
			String url = emojiPackage.getCover();
			ImageLoader.with(coverImage)
				.placeholder("bqmm_ui_image_bg")
				.load((Object)url);

			nameView.setText(emojiPackage.getName());
			introView.setText(emojiPackage.getIntro());
			// Promotion 1 shows the badge and 0 hides it; any other value leaves its visibility
			// unchanged.
			if (emojiPackage.getPromotion() == 1) {//是否显示new
				promotionBadge.setVisibility(View.VISIBLE);
			} else if (emojiPackage.getPromotion() == 0) {
				promotionBadge.setVisibility(View.GONE);
			}
			reportEmojiView(emojiCode);
		} else {
			// With no package, only the emoji preview stays; the button is made invisible and not
			// gone, so it still takes up layout space.
			coverImage.setVisibility(View.GONE);
			nameView.setVisibility(View.GONE);
			introView.setVisibility(View.GONE);
			downloadButton.setVisibility(View.INVISIBLE);
			reportEmojiView(emojiCode);
		}

	}

	/**
	 * Builds a nested JSON array holding one pair, [[emojiCode, "2"]], and hands it to
	 * detailHelper with a 120dp size; it must run after initWidget has set detailHelper.
	 */
	private void reportEmojiView(String emojiCode) {
		//刷新表情显示
		JSONArray emojiCodes = new JSONArray();
		JSONArray emoji = new JSONArray();
		emoji.put(emojiCode);
		emoji.put("2");
		emojiCodes.put(emoji);
		detailHelper.setEmojiCodes(emojiCodes);
		detailHelper.setEmojiSize(DensityUtil.dpToPx(120.0F));
	}

	/**
	 * Uses gifId from the intent together with the given URL, drawn at the same 120dp used for
	 * sticker previews.
	 */
	private void loadGifPreview(String gifUrl) {
		int size = DensityUtil.dpToPx(120.0F);
		previewView.emojiView.showGif(gifId, gifUrl, size, size, 1);
	}

	/**
	 * Fetches the package's emoji list, attaches it to emojiPackage and starts the repository
	 * download; progress then comes back through downloadListener.
	 */
	private void loadPackageDetail(String pkgId) {
		new PackageApi().getPackage(pkgId, new StoreCallback() {
			public void onPackageLoaded(PackageResponse packageResponse, long invokeTime) {
				List emojiList = packageResponse.getEmojis();
				emojis = PackageParser.parseEmojis(emojiList);

				emojiPackage.setEmojis(emojis);
				EmojiPackageRepository.getInstance().download(emojiPackage);
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				// A failed fetch returns the button to its enabled download state so the user can
				// retry.
				Logger.log("errorcode=" + errorCode + ' ' + errorMessage + " when getPackageDetail");
				downloadButton.setMode(0);
				downloadButton.setLabel(ResourceStrings.StringKeys.DOWNLOAD);
				downloadButton.setEnabled(true);
				downloadButton.setTextColor(
					ResourceUtils.getColor("bqmm_download_button_text_color_download", 0xff1ac6df));
				downloadButton.setBorderColor(
					ResourceUtils.getColor("bqmm_download_button_border_color_download", 0xffbcbcbc));
				downloadButton.setBackgroundColor(
					ResourceUtils.getColor("bqmm_download_button_background_color_download", 0xffffffff));

			}

			@Override
			public void onSuccess(Object item, long invokeTime) {
				onPackageLoaded((PackageResponse) item, invokeTime);
			}
		});
	}

	/**
	 * Receives state changes for every download task and ignores any whose package guid differs
	 * from the page's package.
	 */
	private DownloadListener downloadListener = new DownloadListener() {

		// Last computed fraction; it is recalculated on each DOWNLOADING event and reset on DONE.
		private float progress;

		@Override
		public void onDownloadStateChanged(DownloadTask task) {

			// Events can arrive before loadPackage has set the package; these are dropped.
			if (emojiPackage == null) return;

			if (task.getPackage().getGuid().equals(emojiPackage.getGuid())) {
				if (task.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
					downloadButton.setEnabled(false);
					downloadButton.setMode(1);//显示进度
					// The fraction of progress over max is scaled to a rounded percentage for the
					// button; for example, a fraction of 0.37 is shown as 37.
					progress = task.getProgress() / task.getMax();
					downloadButton.setProgress(ResourceStrings.StringKeys.DOWNLOADING, Math.round(progress * 100));
					downloadButton.setProgressColor(
							ResourceUtils.getColor("bqmm_emoji_detail_download_button_progress_color",
									0xffffffff));
					downloadButton.setProgressBackgroundColor(
							ResourceUtils.getColor("bqmm_emoji_detail_download_button_progress_background_color",
									0xffffffff));
				} else if (task.state.equals(DownloadTask.DownloadState.DONE)) {
					// DONE sets the same downloaded state as restoreDownloadedState, including
					// downstate "1" on the package.
					progress = 0;
					downloadButton.setProgress(ResourceStrings.StringKeys.DOWNLOAD_FINISHED, progress);
					downloadButton.setLabel(ResourceStrings.StringKeys.DOWNLOADED);
					downloadButton.setTextColor(
							ResourceUtils.getColor("bqmm_download_button_text_color_downloaded", 0xffbcbcbc));
					downloadButton.setBorderColor(
							ResourceUtils.getColor("bqmm_download_button_border_color_downloaded", 0xffbcbcbc));
					downloadButton.setBackgroundColor(
							ResourceUtils.getColor("bqmm_download_button_background_color_downloaded", 0xffffffff));

					downloadButton.setMode(0);
					downloadButton.setEnabled(false);
					emojiPackage.setDownstate("1");
				} else if (task.state.equals(DownloadTask.DownloadState.FAIL)) {
					downloadButton.setMode(0);
					downloadButton.setLabel("下载");
					downloadButton.setTextColor(
							ResourceUtils.getColor("bqmm_download_button_text_color_download", 0xff1ac6df));
					downloadButton.setBorderColor(
							ResourceUtils.getColor("bqmm_download_button_border_color_download", 0xffbcbcbc));
					downloadButton.setBackgroundColor(
							ResourceUtils.getColor("bqmm_download_button_background_color_download", 0xffffffff));
					downloadButton.setEnabled(true);
				}
			}
		}
	};
}
