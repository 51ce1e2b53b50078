package com.ixdetec.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.baseframe.utils.NetUtils;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.download.event.DownloadEvent;
import com.ixdetec.bqmmsdk.download.event.DownloadListener;
import com.ixdetec.bqmmsdk.layout.DrawableLoader;
import com.ixdetec.bqmmsdk.layout.LayoutBuilder;
import com.ixdetec.bqmmsdk.resourceutil.ResourceIds;
import com.ixdetec.bqmmsdk.sdk.EmojiStore;
import com.ixdetec.bqmmsdk.sdk.stats.EventTracker;
import com.ixdetec.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmsdk.utils.MessageUtils;
import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.widget.ResourceColors;
import com.ixdetec.sop.api.client.ResponseCallback;
import com.ixdetec.sop.api.client.impl.open.packages.PackageDetailRequest;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements the grid's press listener so the preview popup can move as the pressed cell changes.
 */
public class EmojiPackageDetail extends KJActivity implements EmojiGridView.OnItemPressListener {
	/**
	 * Its downstate string picks the button state in bindPackageInfo: "0" offers a download, "1"
	 * shows downloaded, "2" shows loading.
	 */
	private EmojiPackage emojiPackage;
	/**
	 * Replaced wholesale by the local store lookup or the converted server response;
	 * showEmojiPreview indexes it by grid position, so it must match the adapter's list.
	 */
	private List<Emoji> emojis = new ArrayList<>();
	private EmojiGridView emojiGridView;

	private FailedLoadView failedLayout;

	/**
	 * A new popup is created for each preview; this keeps only the latest one so dismissPopup can
	 * close it.
	 */
	private PopupWindow popupWindow;
	private View rootView;
	private LinearLayout backButton;
	private TextView titleTextView;
	private ImageView bannerView;
	private TextView packageNameView;
	private TextView introView;
	private TextView declarationView;
	private TextView copyrightView;
	private DownloadButton downloadButton;

	/**
	 * DownloadManager delivers events for every package, so each event is filtered by guid before
	 * the button is touched.
	 */
	private DownloadListener downloadListener = new DownloadListener() {
		// Fraction of the download done; scaled by 100 and rounded for the button, e.g. 0.375
		// becomes 37.5 and then 38.
		private float progress;

		@Override
		public void onDownloadEvent(DownloadEvent event) {
			// Events for other packages are ignored.
			if (event.getEmojiPackage().getGuid().equals(emojiPackage.getGuid())) {

				if (event.state.equals(DownloadEvent.DownloadState.DOWNLOADING)) {

					// Mode 1 is the progress display and mode 0 the plain label, as in
					// bindPackageInfo; the button stays disabled for the whole download.
					downloadButton.setEnabled(false);
					downloadButton.setMode(1);
					progress = event.getCurrent() / event.getTotal();
					downloadButton.setProgress(ResourceIds.Strings.downloading, Math.round(progress * 100));
					downloadButton.setProgressColor(ResourceColors.getColor("bqmm_emoji_package_detail_download_button_progress_color", Color.TRANSPARENT));
					downloadButton.setProgressBackgroundColor(ResourceColors.getColor("bqmm_emoji_package_detail_download_button_progress_background_color",Color.TRANSPARENT));

				} else if (event.state.equals(DownloadEvent.DownloadState.DONE)) {
					// Reset so a later download starts from zero.
					progress = 0;

					downloadButton.setProgress(ResourceIds.Strings.downloadComplete, 0);
					downloadButton.setLabel(ResourceIds.Strings.downloaded);
					downloadButton.setTextColor(ResourceColors.getColor("bqmm_download_button_text_color_downloaded", Color.parseColor("#bcbcbc")));
					downloadButton.setBorderColor( ResourceColors.getColor( "bqmm_download_button_border_color_downloaded", Color.parseColor("#bcbcbc")));
					downloadButton.setBackgroundColor(ResourceColors.getColor("bqmm_download_button_background_color_downloaded", Color.WHITE));

					downloadButton.setMode(0);
					downloadButton.setEnabled(false);
					// Marks the package downloaded in memory, so a later bindPackageInfo (e.g.
					// from retry) shows the downloaded state and loadLocalEmojis reads the store.
					emojiPackage.setDownstate("1");

				} else if (event.state.equals(DownloadEvent.DownloadState.FAIL)) {
					// On failure the button returns to the enabled download look so the user can
					// try again.
					downloadButton.setMode(0);
					downloadButton.setLabel("下载");
					downloadButton.setTextColor(ResourceColors.getColor("bqmm_download_button_text_color_download", Color.parseColor("#36cab6")));
					downloadButton.setBorderColor(ResourceColors.getColor("bqmm_download_button_border_color_download", Color.parseColor("#bcbcbc")));
					downloadButton.setBackgroundColor(ResourceColors.getColor("bqmm_download_button_background_color_download", Color.TRANSPARENT));
					downloadButton.setEnabled(true);

				}
			}

		}

	};

	@Override
	public void initContentView() {
		// The built layout carries a name-to-id map in its tag, which initViews reads.
		rootView = LayoutBuilder.createPackageDetailLayout(this);
		setContentView(rootView);
	}

	@Override
	public void initData() {
		// Every method below dereferences emojiPackage, so the extra under "EmojiPackages" must be
		// present.
		this.emojiPackage = (EmojiPackage) getIntent().getSerializableExtra("EmojiPackages");
		super.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Events raised while the page is paused never reach this listener; the timing started
		// here is stopped in onPause.
		DownloadManager.getInstance().addListener(downloadListener);
		EventTracker.startTiming(EventTracker.EventType.visitTimeOnPackageDetailPage.toString());
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadManager.getInstance().removeListener(downloadListener);
		EventTracker.stopTiming(EventTracker.EventType.visitTimeOnPackageDetailPage.toString());
	}

	@Override
	public void initViews() {
		super.initViews();
		// 获取元素
		Map<String, Integer> ids = (Map<String, Integer>) rootView.getTag();

		// The title bar has its own nested tag map for its back button and text.
		View emojiTitleViewAlias = (View) findViewById(ids.get("emojiDetailTitleView"));
		Map<String, Integer> emojiDetailTitleView = (Map<String, Integer>) emojiTitleViewAlias.getTag();
		backButton = (LinearLayout) rootView.findViewById(emojiDetailTitleView.get("titleViewButtonBack"));
		backButton.setClickable(true);
		titleTextView = (TextView) rootView.findViewById(emojiDetailTitleView.get("titleViewTextViewText"));

		emojiGridView = (EmojiGridView) rootView.findViewById(ids.get("emojiDetailGridview"));
		bannerView = (ImageView) rootView.findViewById(ids.get("emojiDetailImageViewTitle"));
		packageNameView = (TextView) rootView.findViewById(ids.get("emojiDetailPackageTitle"));
		introView = (TextView) rootView.findViewById(ids.get("emojiDetailTextViewIntroduction"));
		copyrightView = (TextView) rootView.findViewById(ids.get("emojiDetailTextViewCopyright"));
		declarationView = (TextView) rootView.findViewById(ids.get("emojiDetailTextViewDeclaration"));
		// Set once here rather than in bindPackageInfo, so a retry leaves it as is.
		copyrightView.setText("copyright © " + emojiPackage.getCopyright());
		downloadButton = (DownloadButton) rootView.findViewById(ids.get("emojiDetailButtonDownload"));
		failedLayout = (FailedLoadView) rootView.findViewById(ids.get("emojiDetailFailedlLoadLayout"));

		// 事件监听
		backButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Navigation happens first, then the back click is logged.
				onBackPressed();
				EventTracker.logEvent(EventTracker.EventType.clickBackOnPackageDetailPage.toString());
			}
		});
		titleTextView.setText(ResourceIds.Strings.packageDetailTitle);

		// Retry hides the failure view and reruns the whole binding, including the button state
		// and the emoji load.
		failedLayout.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				failedLayout.setVisibility(View.GONE);
				bindPackageInfo();
			}
		});

		downloadButton.setClickable(true);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: download restriction, network, then a loaded emoji list; an
				// empty list returns silently because there is nothing to download yet.
				if (MessageUtils.isDownloadRestricted()) {
					MessageUtils.showToast(activity, ResourceIds.Strings.downloadRestrictedTip);
					return;
				}
				if (!NetUtils.isNetworkAvailable(EmojiPackageDetail.this)) {
					MessageUtils.showToast(EmojiPackageDetail.this, ResourceIds.Strings.networkUnavailable);
					return;
				}

				if (emojis.size() <= 0) {
					return;
				}
				// The download works from the package, so the loaded emojis are attached to it
				// first.
				emojiPackage.setEmojis(emojis);
				DownloadManager.getInstance().download(emojiPackage);
				// The button switches to progress mode at once, before the first DOWNLOADING event
				// arrives.
				downloadButton.setMode(1);// for button loading

				downloadButton.setProgress(ResourceIds.Strings.download,0);// for button loading;
				downloadButton.setEnabled(false);

				downloadButton.setTextColor(ResourceColors.getColor("bqmm_download_button_text_color_download", Color.parseColor("#36cab6")));
				downloadButton.setBorderColor(ResourceColors.getColor("bqmm_download_button_border_color_download", Color.parseColor("#bcbcbc")));
				downloadButton.setBackgroundColor(ResourceColors.getColor("bqmm_download_button_background_color_download", Color.TRANSPARENT));
				BQMMEventParam param = new BQMMEventParam();
				param.setPackageId(emojiPackage.getGuid());
				EventTracker.logEventWithParam(EventTracker.EventType.downloadPackageOnPackageDetailPage.toString(), param);
			}
		});

		declarationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the service declaration page.
				Intent intent = new Intent(EmojiPackageDetail.this, ServiceDeclaration.class);
				showActivity(EmojiPackageDetail.this, intent);
			}
		});

		// First load of the package content; retry calls the same method again.
		bindPackageInfo();
	}

	private void bindPackageInfo() {

		// The banner shows a placeholder until the image loads.
		ImageLoader.with(bannerView).placeholder("bqmm_ui_image_bg").load((Object) emojiPackage.getBanner());

		packageNameView.setText(emojiPackage.getName());
		introView.setText(emojiPackage.getIntro());

		// A downstate other than "0", "1" or "2" leaves the button as the layout built it.
		if (emojiPackage.getDownstate().equals("0")) {
			downloadButton.setMode(0);
			downloadButton.setEnabled(true);
			downloadButton.setTextColor(ResourceColors.getColor("bqmm_download_button_text_color_download", Color.parseColor("#36cab6")));
			downloadButton.setBorderColor(ResourceColors.getColor("bqmm_download_button_border_color_download", Color.parseColor("#bcbcbc")));
			downloadButton.setBackgroundColor(ResourceColors.getColor("bqmm_download_button_background_color_download", Color.TRANSPARENT));
			downloadButton.setLabel(ResourceIds.Strings.download);
		} else if (emojiPackage.getDownstate().equals("1")) {
			downloadButton.setMode(0);
			downloadButton.setEnabled(false);
			downloadButton.setTextColor(ResourceColors.getColor("bqmm_download_button_text_color_downloaded", Color.parseColor("#bcbcbc")));
			downloadButton.setBorderColor(ResourceColors.getColor("bqmm_download_button_border_color_downloaded", Color.parseColor("#bcbcbc")));
			downloadButton.setBackgroundColor(ResourceColors.getColor("bqmm_download_button_background_color_downloaded", Color.TRANSPARENT));
			downloadButton.setLabel(ResourceIds.Strings.downloaded);
		} else if (emojiPackage.getDownstate().equals("2")) {
			// Mode 1 with a downloading label shows a download already in progress.
			downloadButton.setMode(1);
			downloadButton.setEnabled(false);
			downloadButton.setLabel(ResourceIds.Strings.downloading);
		}

		// Emoji loading always follows the button setup.
		loadEmojis();
	}

	/**
	 * Set in loadEmojis; chooses the adapter mode, the grid's 5 or 4 columns and the preview's
	 * column arithmetic.
	 */
	private boolean isEmojiPackage = false;

	// 加载Emoji
	private void loadEmojis() {
		if (emojiPackage.is_emoji()) {// is emoji package
			isEmojiPackage = true;
		} else {
			isEmojiPackage = false;
		}

		// Stored emojis are used first; only when none are found is the network checked, and
		// without it the failure view with its retry button is shown.
		if (loadLocalEmojis()) {
			return;
		} else {
			if (!NetUtils.isNetworkAvailable(EmojiPackageDetail.this)) {
				MessageUtils.showToast(EmojiPackageDetail.this, ResourceIds.Strings.networkUnavailable);
				failedLayout.setVisibility(View.VISIBLE);
			} else {
				// 加载emoji列表
				fetchPackageDetail(emojiPackage.getGuid());
			}
		}
	}

	/**
	 * Returns true only when the package is downloaded and the store returns a non-empty list;
	 * either way emojis may already hold the store's result.
	 */
	private boolean loadLocalEmojis() {
		if (emojiPackage.getDownstate().equals("1")) {
			emojis = EmojiStore.getInstance().getPackageEmojis(emojiPackage.getGuid());
			if (emojis != null && emojis.size() > 0) {
				showEmojiGrid();
				return true;
			}
		}
		return false;
	}

	private void fetchPackageDetail(String guid) {
		PackageDetailRequest api = new PackageDetailRequest();
		// The callbacks below update the failure view and the grid from the response.
		api.request(guid, new ResponseCallback<EmoticonPackage>() {

			@Override
			public void onError(Throwable error) {
				failedLayout.setVisibility(View.VISIBLE);
				EventTracker.logEvent(EventTracker.EventType.loadPackageDetailPageFail.toString());
			}

			@Override
			public void onResponse(ApiResponse<EmoticonPackage> response) {
				// Code 0 with data is success; null data shows the failure view without logging,
				// while a non-zero code also logs a failure event.
				if (response.getCode() == 0) {
					if (response.getData() != null) {
						List serverEmojis = response.getData().getEmoticions();
						// Server emoticons are converted to Emoji and also put on the package, so
						// a later download uses this list.
						emojis = EmojiConverter.fromEmoticons(serverEmojis);
						emojiPackage.setEmojis(emojis);
						failedLayout.setVisibility(View.GONE);
						showEmojiGrid();

						EventTracker.logEvent(EventTracker.EventType.loadPackageDetailPageSuccess.toString());
					} else {
						failedLayout.setVisibility(View.VISIBLE);
					}

				} else {
					failedLayout.setVisibility(View.VISIBLE);
					KJLoger.debug("errorcode=" + response.getCode() + "when getPackageDetail");
					EventTracker.logEvent(EventTracker.EventType.loadPackageDetailPageFail.toString());
				}
			}

		});
	}

	private void showEmojiGrid() {
		// Both branches build the same adapter with the flag; only the column count differs.
		if (isEmojiPackage) {
			EmojiGridAdapter emojiAdapter = new EmojiGridAdapter(emojis, EmojiPackageDetail.this,isEmojiPackage);
			emojiGridView.setAdapter(emojiAdapter);
			emojiGridView.setNumColumns(5);

		} else {
			EmojiGridAdapter emojiAdapter = new EmojiGridAdapter(emojis, EmojiPackageDetail.this, isEmojiPackage);
			emojiGridView.setAdapter(emojiAdapter);
			emojiGridView.setNumColumns(4);
		}

		emojiGridView.setVisibility(View.VISIBLE);
		emojiGridView.setOnItemPressListener(EmojiPackageDetail.this);
		emojiGridView.setSelector(DrawableLoader.createSelector(EmojiPackageDetail.this));

		// Returning true consumes the long press; later moves of the press reach
		// onPressedItemChanged.
		emojiGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The preview is shown before the grid marks the pressed position.
				showEmojiPreview(view, position);
				
				emojiGridView.setPressedPosition(position);
				return true;

			}
		});
	}

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	private void showEmojiPreview(View v, int position) {
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(DrawableLoader.loadDrawable("bqmm_pop_1.9.png", this));
		layout.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(15));

		Emoji e = emojis.get(position);
		BQMMMessageText textView = new BQMMMessageText(this);
		// Sticker and emoji sizes are set before the content is shown.
		textView.setStickerSize(DensityUtils.dip2px(90));//gif贴纸大小
		textView.setEmojiSize(DensityUtils.dip2px(40));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		textView.setLayoutParams(lp);
		JSONArray ja = new JSONArray();
		JSONArray element = new JSONArray();
		element.put(e.getEmoCode());
		element.put("2");
		ja.put(element);
		textView.showSticker(ja);
		// Tapping inside the preview does not open emoji details.
		textView.setDisableEmojiDetail(true);
		layout.addView(textView);

		// 120dp square; not focusable, and a touch outside closes it.
		popupWindow = new PopupWindow(layout, DensityUtils.dip2px(120), DensityUtils.dip2px(120));
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);

		int[] location = new int[2];
		// Screen coordinates of the cell's top-left corner.
		v.getLocationOnScreen(location);

		// A cell in column 0 gets a popup aligned to its left edge, the last column to its right edge,
		// and any other column a centered popup; the popup sits its own height above the cell top.
		int columns = isEmojiPackage ? 5 : 4;
		// With 5 columns, position 9 gives 9 % 5 = 4, the last column, so it takes the
		// right-aligned branch.
		if (position % columns == 0) {// left
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
		} else if (position % columns == columns - 1) {// right
			// With a 300px popup, a 150px cell and the cell at x=900, the popup starts at 750 so
			// both right edges sit at 1050; the centered branch would give 825.
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - (popupWindow.getWidth() - v.getWidth()), location[1] - popupWindow.getHeight());
		} else {
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - (popupWindow.getWidth() - v.getWidth()) / 2, location[1] - popupWindow.getHeight());
		}

		// Each preview is logged with both the package and emoji ids.
		BQMMEventParam param = new BQMMEventParam();
		param.setPackageId(emojiPackage.getGuid());
		param.setEmojiId(e.getGuid());
		EventTracker.logEventWithParam(EventTracker.EventType.longPressEmojiOnPackageDetailPage.toString(), param);
	}

	private void dismissPopup() {
		// Null until the first preview has been shown.
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	// position -1 means no item is pressed any more
	@Override
	public void onPressedItemChanged(int position) {
		if (position == -1) {
			dismissPopup();
			return;
		}
		// The old popup is closed before a new one opens, so a single preview follows the finger
		// from cell to cell.
		View v = emojiGridView.getChildAt(position);
		dismissPopup();
		showEmojiPreview(v, position);

	}

}
