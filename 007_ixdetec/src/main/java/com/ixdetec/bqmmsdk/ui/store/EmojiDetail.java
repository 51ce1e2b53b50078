/*
 * Android activity that previews one sticker, chosen by a code passed in the launching intent,
 * together with the package it belongs to and a download button for that package. initWidget finds
 * its views through name-to-id maps stored as view tags, then looks the emoji up locally. If its
 * package is among the downloaded packages the page renders at once; otherwise it fetches the
 * package details, or the emoticon itself, from the network, and each callback ends in updateView
 * or showErrorLayout. The emoji and emojiPackage fields are shared by these callbacks and by the
 * click listeners, and responses may replace them. Between onResume and onPause a DownloadListener
 * is registered, and it restyles the button as a download of this package reports progress,
 * completion or failure.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.baseframe.utils.SystemTool;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.download.event.DownloadEvent;
import com.ixdetec.bqmmsdk.download.event.DownloadListener;
import com.ixdetec.bqmmsdk.layout.ViewFactory;
import com.ixdetec.bqmmsdk.resourceutil.StringResources;
import com.ixdetec.bqmmsdk.sdk.EmojiDataManager;
import com.ixdetec.bqmmsdk.sdk.EmojiPackageStore;
import com.ixdetec.bqmmsdk.sdk.analytics.EventTracker;
import com.ixdetec.bqmmsdk.utils.DownloadStateStore;
import com.ixdetec.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmsdk.utils.ModelConverter;
import com.ixdetec.bqmmsdk.utils.NoticeUtils;
import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmsdk.widget.DownloadProgressButton;
import com.ixdetec.bqmmsdk.widget.ThemeColors;
import com.ixdetec.sop.api.client.ResponseCallback;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 表情预览页
 **/
@SuppressLint("NewApi")
public class EmojiDetail extends KJActivity {
	/**
	 * Read from the "Emoji_Detail_Code" intent extra; used both for the local and network lookups
	 * and for drawing the sticker.
	 */
	private String emojiCode;
	private RelativeLayout bottomLayout;
	/**
	 * Set by the local lookup in initWidget or by loadEmoticon; the loadPackageDetail callbacks
	 * dereference it, so it must be assigned before that request is made.
	 */
	private Emoji emoji;
	private BQMMMessageText stickerView;
	/**
	 * Null until a lookup or response resolves the package; a downstate of "1" marks it as
	 * downloaded for onResume and the package detail page.
	 */
	private EmojiPackage emojiPackage;
	/**
	 * Replaced with the converted emoticon list in downloadPackage; initWidget declares a local
	 * list of the same name that shadows this field.
	 */
	private List<Emoji> emojis = new ArrayList<>();
	private DownloadProgressButton downloadButton;

	private RelativeLayout packageInfoLayout;
	private RelativeLayout errorLayout;
	private ImageView packageImageView;
	private TextView nameTextView;
	private TextView infoTextView;
	private ImageView newEmojiPrompt;
	private ProgressBar progressBar;
	private View rootView;
	private EmojiDataManager sdkManager;
	private LinearLayout backButton;

	@Override
	public void setRootView() {
		// The view is built in code, and its tag carries the map from view names to ids that
		// initWidget reads.
		rootView = ViewFactory.createEmojiDetailView(this);
		setContentView(rootView);
	}

	@Override
	public void initData() {
		sdkManager = EmojiDataManager.getInstance();
		// If the extra is missing, emojiCode stays null and is passed as null to the lookups and
		// to showSticker.
		emojiCode = getIntent().getStringExtra("Emoji_Detail_Code");
		super.initData();
	}

	/**
	 * Reacts only to events whose package guid equals the previewed package's guid; events for
	 * other packages are ignored.
	 */
	private DownloadListener downloadListener = new DownloadListener() {
		private float progress;

		@Override
		public void onDownloadEvent(DownloadEvent event) {
			// Events that arrive before any package is resolved are dropped.
			if (emojiPackage == null) {
				return;
			}
			if (event.getEmojiPackage().getGuid().equals(emojiPackage.getGuid())) {
					if (event.state.equals(DownloadEvent.State.DOWNLOADING)) {
						downloadButton.setEnabled(false);
						downloadButton.setState(1);
						// The ratio is scaled by 100 and rounded for the label, so a ratio of
						// 0.254 shows as 25.
						progress = event.getProgress() / event.getTotal();
						downloadButton.setProgressText(StringResources.Text.downloading,
								Math.round(progress * 100));
						downloadButton.setProgressColor(ThemeColors.getColor(
								"bqmm_emoji_detail_download_button_progress_color",
								0));
						downloadButton.setProgressBackgroundColor(ThemeColors.getColor(
								"bqmm_emoji_detail_download_button_progress_background_color",
								0));
					} else if (event.state.equals(DownloadEvent.State.DONE)) {
						progress = 0.0F;
						downloadButton.setProgressText(StringResources.Text.downloadComplete, 0.0F);
						downloadButton.setLabel(StringResources.Text.downloaded);
						downloadButton.setTextColor(ThemeColors.getColor(
								"bqmm_download_button_text_color_downloaded",
								0xFFbcbfbc));
						downloadButton.setBorderColor(ThemeColors.getColor(
								"bqmm_download_button_border_color_downloaded",
								0xFFbcbfbc));
						downloadButton.setBackgroundColor(ThemeColors.getColor(
								"bqmm_download_button_background_color_downloaded",
								0));
						downloadButton.setState(0);
						downloadButton.setEnabled(false);
						// Marking the package as downloaded makes the check in onResume skip
						// refreshDownloadedState later.
						emojiPackage.setDownstate("1");
					} else if (event.state.equals(DownloadEvent.State.FAIL)) {
						downloadButton.setState(0);
						downloadButton.setLabel("下载");
						downloadButton.setTextColor(ThemeColors.getColor(
								"bqmm_download_button_text_color_download",
								0xFF36CAB6));
						downloadButton.setBorderColor(ThemeColors.getColor(
								"bqmm_download_button_border_color_download",
								0xFFbcbfbc));
						downloadButton.setBackgroundColor(ThemeColors.getColor(
								"bqmm_download_button_background_color_download",
								0));
						downloadButton.setEnabled(true);
					}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so download events are only received while the
		// page is in the foreground.
		DownloadManager.getInstance().addListener(downloadListener);
		EventTracker.startPageTimer(
				EventTracker.EventType.visitTimeOnEmojiPreviewPage.toString());

		// Covers a download that finished while the listener was removed: if the package is not
		// yet marked downloaded but the data manager now finds it by guid, the button is switched
		// to its downloaded look.
		if (emojiPackage != null
				&& !TextUtils.equals(emojiPackage.getDownstate(), "1")) {
			List<EmojiPackage> packages = EmojiDataManager.getInstance()
					.findPackagesByGuid(
							emojiPackage.getGuid());
			if (packages != null && packages.size() > 0) {
				refreshDownloadedState();
			}
		}
	}

	/**
	 * Gives the button the same final appearance as the DONE branch of downloadListener and marks
	 * the package as downloaded.
	 */
	private void refreshDownloadedState() {
		downloadButton.setProgressText(StringResources.Text.downloadComplete, 0.0F);
		downloadButton.setLabel(StringResources.Text.downloaded);
		downloadButton.setTextColor(ThemeColors.getColor(
				"bqmm_download_button_text_color_downloaded", 0xFFbcbfbc));
		downloadButton.setBorderColor(ThemeColors.getColor(
				"bqmm_download_button_border_color_downloaded", 0xFFbcbfbc));
		downloadButton.setBackgroundColor(ThemeColors.getColor(
				"bqmm_download_button_background_color_downloaded", 0));
		downloadButton.setState(0);
		downloadButton.setEnabled(false);
		emojiPackage.setDownstate("1");
	}


	@Override
	protected void onPause() {
		super.onPause();
		DownloadManager.getInstance()
				.removeListener(downloadListener);
		EventTracker.stopPageTimer(
				EventTracker.EventType.visitTimeOnEmojiPreviewPage.toString());
	}

	/**
	 * Fetches metadata for a package that is not downloaded, converts it with false as the last
	 * argument, and calls updateView(false) so that the download button is offered.
	 */
	private void loadPackageDetail(String id) {
		new com.ixdetec.sop.api.client.impl.open.packages.PackageDetailRequest().getPackageDetail(id, new ResponseCallback<EmoticonPackage>() {
			@Override
			public void onResponse(final com.ixdetec.sop.api.models.ApiResponse<EmoticonPackage> response) {
				// The spinner is hidden on every outcome, whether success, error code or failure.
				progressBar.setVisibility(View.GONE);
				if (response.getCode() == 0) {
					// If the code is 0 but there is no data, no view update and no event are made.
					if (response.getData() != null && response.getData() instanceof EmoticonPackage) {
						EmoticonPackage responseEmojiPackage = (EmoticonPackage) response.getData();
						emojiPackage = ModelConverter.toEmojiPackage(EmojiDetail.this, responseEmojiPackage, false);
						updateView(false);
						trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(), emoji.getGuid(), true);
					}
				} else {
					KJLoger.debug("errorcode=" + response.getCode() + "when getPackageDetail");
					// With a non-zero code, only the sticker and the error layout are shown.
					// onFailure does not redraw the sticker itself and relies on the earlier
					// updateView call having drawn it.
					showSticker(emojiCode);
					showErrorLayout();
					trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(), emoji.getGuid(), false);
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				progressBar.setVisibility(View.GONE);
				showErrorLayout();
				trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(), emoji.getGuid(), false);
			}
		});
	}

	/**
	 * A success event carries the emoji guid as its emoji id; a failure event carries the emoji
	 * code instead. Both carry the package id.
	 */
	private void trackPreviewEvent(String packageId, String emojiCode, String guid, boolean success) {
		BQMMEventParam param = new BQMMEventParam();
		param.setPackageId(packageId);
		if (success) {
			param.setEmojiId(guid);
			EventTracker.trackEvent(EventTracker.EventType.loadEmojiPreviewPageSuccess.toString(), param);
		} else {
			param.setEmojiCode(emojiCode);
			EventTracker.trackEvent(EventTracker.EventType.loadPackageEmojiPreviewPageFail.toString(), param);
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// Each map translates a view name into the id generated by ViewFactory; the title view
		// keeps its own map in its tag.
		Map<String, Integer> viewCodeMaps = (Map<String, Integer>) rootView.getTag();
		Map<String, Integer> titleMap = (Map<String, Integer>) findViewById(
				Integer.valueOf(viewCodeMaps
						.get("singleEmojiDetailRootTitleView")))
				.getTag();
		backButton = (LinearLayout) rootView
				.findViewById(Integer.valueOf(titleMap
						.get("titleViewButtonBack")));
		backButton.setClickable(true);

		packageImageView = (ImageView) rootView.findViewById(Integer
				.valueOf(viewCodeMaps.get("singleEmojiDetailPackageImageView")));
		nameTextView = (TextView) rootView.findViewById(Integer
				.valueOf(viewCodeMaps.get("singleEmojiDetailTextViewName")));
		infoTextView = (TextView) rootView.findViewById(Integer
				.valueOf(viewCodeMaps.get("singleEmojiDetailTextViewInfo")));
		stickerView = (BQMMMessageText) rootView.findViewById(Integer
				.valueOf(viewCodeMaps.get("singleEmojiDetailGifMovieView")));
		newEmojiPrompt = (ImageView) rootView.findViewById(Integer
				.valueOf(viewCodeMaps.get("singleEmojiDetailNewEmojiPrompt")));
		downloadButton = (DownloadProgressButton) rootView
				.findViewById(Integer.valueOf(viewCodeMaps
						.get("singleEmojiDetailButtonDownload")));
		bottomLayout = (RelativeLayout) rootView.findViewById(Integer
				.valueOf(viewCodeMaps
						.get("singleEmojiDetailButtomLayout")));

		packageInfoLayout = (RelativeLayout) rootView.findViewById(Integer
				.valueOf(viewCodeMaps
						.get("singleEmojiDetailButtomPackageInfo")));
		errorLayout = (RelativeLayout) rootView.findViewById(Integer
				.valueOf(viewCodeMaps
						.get("singleEmojiDetailButtomErrorLayout")));
		progressBar = (ProgressBar) rootView.findViewById(Integer
				.valueOf(viewCodeMaps
						.get("singleEmojiDetailProgressView")));
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				EventTracker.trackClick(
						EventTracker.EventType.clickBackOnEmojiPreviewPage.toString());
			}
		});
		// Becomes true when the local lookup gives no emoji, or gives an emoji with an empty
		// package id; the emoticon is then fetched by code.
		Boolean isFromNetwork = false;
		List<Emoji> emojis = sdkManager.findEmojisByCode(emojiCode);
		if (emojis != null && emojis.size() > 0) {
			emoji = emojis.get(0);
			if (emoji != null) {
				if (!TextUtils.isEmpty(emoji.getPackageId())) {
					Boolean isPackageDownloaded = false;
					// A linear scan over the downloaded packages, matching on guid; the first
					// match becomes emojiPackage.
					for (EmojiPackage package1 : EmojiPackageStore.getInstance().getDownloadedPackages()) {
						if (package1.getGuid().equals(emoji.getPackageId())) {
							isPackageDownloaded = true;
							emojiPackage = package1;
							break;
						}
					}
					if (!isPackageDownloaded) {
						// Offline with a package that is not downloaded: the sticker is shown
						// alone with the error layout, and the early return skips the
						// bottom-layout listener and the final updateView.
						if (!SystemTool.checkNet(aty)) {
							showSticker(emojiCode);
							showErrorLayout();
							return;
						}
						progressBar.setVisibility(View.VISIBLE);
						// This request is asynchronous. The spinner stays visible until its
						// callback hides it, while the final updateView below shows the sticker in
						// the meantime.
						loadPackageDetail(emoji.getPackageId());
					} else {
						progressBar.setVisibility(View.GONE);
						// A locally downloaded package is marked "1" before updateView(true) draws
						// the downloaded button.
						emojiPackage.setDownstate("1");
						updateView(true);
						trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(), emoji.getGuid(), true);
					}
				} else {
					isFromNetwork = true;
				}
			} else {
				isFromNetwork = true;
			}
		} else {
			isFromNetwork = true;
		}
		if (isFromNetwork) {
			if (!SystemTool.checkNet(aty)) {
				showSticker(emojiCode);
				showErrorLayout();
				return;
			}
			// loadEmoticon checks the network again on its own, so it is also safe to call from
			// other paths.
			loadEmoticon(emojiCode);
		}
		// Opens the package detail page for the resolved package; taps made before any package is
		// known do nothing.
		bottomLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emojiPackage == null) {
					return;
				}
				EmojiPackage downEmojiPackage = emojiPackage;
				// downEmojiPackage is the same object as emojiPackage, so setting the default "0"
				// here also changes the field.
				if (emojiPackage.getDownstate() == null) {
					downEmojiPackage.setDownstate("0");
				}
				Intent intent = new Intent(EmojiDetail.this,
						EmojiPackageDetail.class);
				Bundle mBundle = new Bundle();
				// The package is passed to the next page as a Serializable extra under
				// "EmojiPackages".
				mBundle.putSerializable("EmojiPackages", downEmojiPackage);
				intent.putExtras(mBundle);
				showActivity(EmojiDetail.this, intent);
				BQMMEventParam param = new BQMMEventParam();
				param.setPackageId(downEmojiPackage.getGuid());
				param.setEmojiId(emoji.getGuid());
				EventTracker.trackEvent(
						EventTracker.EventType.clickPackageItemOnEmojiPreviewPage.toString(), param);
			}
		});
		// Runs after every branch but the offline returns. While emojiPackage is still null, this
		// hides the package views and shows only the sticker until a network callback calls
		// updateView again.
		updateView(true);
	}

	/**
	 * Fetches the emoticon by code when it was not found locally, then resolves its package: a
	 * package the data manager already holds is shown as downloaded, and any other package goes
	 * through loadPackageDetail.
	 */
	private void loadEmoticon(String code) {
		if (!SystemTool.checkNet(aty)) {
			showSticker(emojiCode);
			showErrorLayout();
			return;
		}
		new com.ixdetec.sop.api.client.impl.open.emoticons.EmoticonRequest().getEmoticon(code, new ResponseCallback<Emoticon>() {
			@Override
			public void onResponse(com.ixdetec.sop.api.models.ApiResponse<Emoticon> response) {
				Boolean isError = false;
				if (response.getCode() == 0) {
					Emoticon responseEmoticon = response.getData();
					if (responseEmoticon != null) {
						emoji = ModelConverter.toEmoji(responseEmoticon);
						// Only a null package id is treated as an error here, whereas initWidget
						// also treats an empty one as missing.
						if (emoji.getPackageId() != null) {
							List<EmojiPackage> packages = sdkManager
									.findPackagesByGuid(
											emoji.getPackageId());
							if (packages == null || packages.size() == 0) {
								loadPackageDetail(emoji.getPackageId());
							} else {
								// Only the first package found is used, and it is treated as
								// downloaded.
								emojiPackage = packages.get(0);
								emojiPackage.setDownstate("1");
								updateView(true);
								trackPreviewEvent(emoji.getPackageId(), emoji.getEmoCode(), emoji.getGuid(), true);
							}
						} else {
							isError = true;
						}
					} else {
						isError = true;
					}
				} else {
					isError = true;
				}
				// Errors show the error layout without redrawing the sticker, since updateView at
				// the end of initWidget has already drawn it.
				if (isError) {
					showErrorLayout();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				showErrorLayout();
			}
		});
	}

	/**
	 * Swaps the package info area for the error area; updateView does the reverse.
	 */
	private void showErrorLayout() {
		packageInfoLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * With true, the button takes its disabled downloaded look. With false, DownloadStateStore
	 * decides between an in-progress button and a clickable download button. With a null package,
	 * the package views are hidden and only the sticker is shown.
	 */
	@TargetApi(17)
	private void updateView(boolean isPackageDownState) {
		packageInfoLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		if (emojiPackage != null) {
			packageImageView.setVisibility(View.VISIBLE);
			nameTextView.setVisibility(View.VISIBLE);
			infoTextView.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			if (!isPackageDownState) {
				String packageDownState = DownloadStateStore.getInstance().getState(
						emojiPackage.getGuid());
				// A stored "downloading" state for this guid means a download is already under
				// way, so the button is disabled in its progress state instead of offering a new
				// download.
				if (packageDownState != null && packageDownState.equals("downloading")) {
					downloadButton.setEnabled(false);
					downloadButton.setState(1);
					downloadButton.setLabel(StringResources.Text.downloading);
				} else {
					downloadButton.setLabel(StringResources.Text.download);
					downloadButton.setTextColor(ThemeColors.getColor(
							"bqmm_download_button_text_color_download", 0xFF36CAB6));
					downloadButton.setBorderColor(ThemeColors.getColor(
							"bqmm_download_button_border_color_download", 0xFFbcbfbc));
					downloadButton.setBackgroundColor(ThemeColors.getColor(
							"bqmm_download_button_background_color_download", 0));
					downloadButton.setClickable(true);
					downloadButton.setEnabled(true);
					// A new listener is attached on every updateView(false) call and replaces the
					// previous one.
					downloadButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The guards run in order: download restriction first, then an empty
							// guid, then the network; each one stops the click before any request
							// is made.
							if (NoticeUtils.isDownloadRestricted()) {
								NoticeUtils.showNotice(aty,
										StringResources.Text.downloadRestricted);
								return;
							}
							if (emojiPackage.getGuid() == null || emojiPackage.getGuid().equals("")) {
								return;
							}
							if (!SystemTool.checkNet(aty)) {
								NoticeUtils.showNotice(aty,
										StringResources.Text.networkUnavailable);
								return;
							}
							// The download starts asynchronously. The button is disabled at once,
							// and is re-enabled by the failure paths of downloadPackage or by the
							// FAIL event in downloadListener.
							downloadPackage(emojiPackage.getGuid());
							downloadButton.setState(1);
							downloadButton.setProgressText(StringResources.Text.download, 0.0F);
							downloadButton.setEnabled(false);
							downloadButton.setTextColor(ThemeColors.getColor(
									"bqmm_download_button_text_color_download", 0xFF36CAB6));
							downloadButton.setBorderColor(ThemeColors.getColor(
									"bqmm_download_button_border_color_download", 0xFFbcbfbc));
							downloadButton.setBackgroundColor(ThemeColors.getColor(
									"bqmm_download_button_background_color_download", 0));

							BQMMEventParam param = new BQMMEventParam();
							param.setPackageId(emojiPackage.getGuid());
							EventTracker.trackEvent(
									EventTracker.EventType.downloadPackageOnEmojiPreviewPage.toString(), param);
						}
					});
				}
			} else {
				downloadButton.setEnabled(false);
				downloadButton.setState(0);
				downloadButton.setLabel(StringResources.Text.downloaded);
				downloadButton.setTextColor(ThemeColors.getColor(
						"bqmm_download_button_text_color_downloaded", 0xFFbcbfbc));
				downloadButton.setBorderColor(ThemeColors.getColor(
						"bqmm_download_button_border_color_downloaded", 0xFFbcbfbc));
				downloadButton.setBackgroundColor(ThemeColors.getColor(
						"bqmm_download_button_background_color_downloaded", 0xFFFFFFFF));
			}
			// isDestroyed exists only from API 17, so on older devices the short-circuit skips the
			// check and the image is always loaded.
			if(Build.VERSION.SDK_INT >= 17 && aty.isDestroyed()){
				return;
			}

			ImageLoader.with(packageImageView)
					.placeholder("bqmm_ui_image_bg").load((Object) emojiPackage.getCover());
			nameTextView.setText(emojiPackage.getName());
			infoTextView.setText(emojiPackage.getIntro());
			// Only a promotion value of 1 or 0 changes the badge; any other value leaves its
			// visibility as it was.
			if (emojiPackage.getPromotion() == 1) {
				newEmojiPrompt.setVisibility(View.VISIBLE);
			} else if (emojiPackage.getPromotion() == 0) {
				newEmojiPrompt.setVisibility(View.GONE);
			}
			showSticker(emojiCode);
		} else {
			packageImageView.setVisibility(View.GONE);
			nameTextView.setVisibility(View.GONE);
			infoTextView.setVisibility(View.GONE);
			downloadButton.setVisibility(View.INVISIBLE);
			showSticker(emojiCode);
		}
	}

	/**
	 * Wraps the code in a nested JSON array with "2" as the second entry; for example, code "abc"
	 * becomes [["abc","2"]]. The sticker size is 120dp converted to pixels.
	 */
	private void showSticker(String code) {
		JSONArray stickList = new JSONArray();
		JSONArray minEmoinList = new JSONArray();
		minEmoinList.put(code);
		minEmoinList.put("2");
		stickList.put(minEmoinList);
		stickerView.showSticker(stickList);
		stickerView.setStickerSize(DensityUtils
				.dip2px(120.0f));
		// Called after every render, so the previewed sticker never opens another emoji detail
		// page.
		stickerView.setDisableEmojiDetail(true);
	}

	/**
	 * Requests the package details again to get its emoticon list, attaches the converted list to
	 * emojiPackage and hands the package to DownloadManager; progress then arrives through
	 * downloadListener.
	 */
	private void downloadPackage(String packageId) {
		new com.ixdetec.sop.api.client.impl.open.packages.PackageDetailRequest().getPackageDetail(packageId, new ResponseCallback<EmoticonPackage>() {
			@Override
			public void onResponse(final com.ixdetec.sop.api.models.ApiResponse<EmoticonPackage> response) {
				if (response.getCode() == 0) {
					if (response.getData() != null) {
						EmoticonPackage responseEmojiPackage = response.getData();
						List<Emoticon> responseEmoji = responseEmojiPackage.getEmoticions();
						// The converted list replaces the field and becomes the package's emoji
						// list before the download is queued.
						emojis = ModelConverter.toEmojis(responseEmoji);
						emojiPackage.setEmojis(emojis);
						DownloadManager.getInstance()
								.download(emojiPackage);
					}
				} else {
					// A non-zero code restores the enabled download button, just as onFailure does
					// below, so the user can try again.
					KJLoger.debug("errorcode=" + response.getCode() + "when getPackageDetail");
					downloadButton.setState(0);
					downloadButton.setLabel(StringResources.Text.download);
					downloadButton.setEnabled(true);
					downloadButton.setTextColor(ThemeColors.getColor(
							"bqmm_download_button_text_color_download", 0xFF36CAB6));
					downloadButton.setBorderColor(ThemeColors.getColor(
							"bqmm_download_button_border_color_download", 0xFFbcbfbc));
					downloadButton.setBackgroundColor(ThemeColors.getColor(
							"bqmm_download_button_background_color_download", 0));
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				KJLoger.debug("there are a error when getPackageDetail");
				downloadButton.setState(0);
				downloadButton.setLabel(StringResources.Text.download);
				downloadButton.setEnabled(true);
				downloadButton.setTextColor(ThemeColors.getColor(
						"bqmm_download_button_text_color_download", 0xFF36CAB6));
				downloadButton.setBorderColor(ThemeColors.getColor(
						"bqmm_download_button_border_color_download", 0xFFbcbfbc));
				downloadButton.setBackgroundColor(ThemeColors.getColor(
						"bqmm_download_button_background_color_download", 0));
			}
		});
	}
}
