package com.ixdetec.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmsdk.layout.DrawableUtils;
import com.ixdetec.bqmmsdk.layout.EmojiPackageDetailLayout;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.EventCenter;
import com.ixdetec.bqmmsdk.download.event.DownloadEvent;
import com.ixdetec.bqmmsdk.download.event.DownloadEventListener;
import com.ixdetec.bqmmsdk.resourceutil.ResourceStrings.Strings;
import com.ixdetec.bqmmsdk.sdk.analytics.Analytics;
import com.ixdetec.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmsdk.utils.MessageUtils;
import com.ixdetec.bqmmsdk.widget.ColorResources;
import com.ixdetec.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.widget.EmojiPreviewView;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Class Name:				EmojiPackageDetail
 * Function: 				The activity to show detail of an emoji package.
 *
 */
public class EmojiPackageDetail extends KJActivity implements EmojiGridView.EmojiGridListener {
	
	private EmojiGridView emojiGrid;
	private ImageView bannerImage;
	private TextView nameText, introText;
	private DownloadButton downloadButton;
	/**
	 * Holds the most recently created preview popup so dismissPopup can close it; it stays null
	 * until the first preview is shown.
	 */
	private PopupWindow popupWindow;
	
	FailedLayout failedLayout;
	
	EmojiPackage emojiPackage;
	/**
	 * Starts empty, and nothing in this class adds to it; it is package-visible, and the download
	 * click does nothing while it is still empty.
	 */
	List<Emoji> emojis = new ArrayList<>();
	
	/**
	 * initWidget reads every child view from this layout, so setRootView must assign it first.
	 */
	EmojiPackageDetailLayout contentLayout;

	@Override
	public void setRootView() {
		contentLayout = new EmojiPackageDetailLayout(this);
		setContentView(contentLayout);
	}

	@Override
	public void initData() {
		// initWidget and refreshView use emojiPackage without a null check, so the Intent has to
		// carry a serialized EmojiPackage under this key.
		emojiPackage = (EmojiPackage) getIntent().getSerializableExtra("EmojiPackages");
		super.initData();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the button reacts to download events only
        // while the page is in the foreground.
        EventCenter.getInstance().register(eventListener);

		// Starts the page-visit timer, which onPause ends, so each resume-to-pause span is timed
		// on its own.
		Analytics.beginTimedEvent(Analytics.Event.visitTimeOnPackageDetailPage.toString());
    }

	@Override
    protected void onPause() {
		super.onPause();
	    EventCenter.getInstance().unregister(eventListener);
	    
	    Analytics.endTimedEvent(Analytics.Event.visitTimeOnPackageDetailPage.toString());
	}

	@Override
	public void initWidget() {
		super.initWidget();

		View titleRoot = contentLayout.root;
		// The layout keeps a map from view names to generated ids in the root's tag, and each
		// lookup casts the stored value to Integer for findViewById.
		Map resIds= (Map) titleRoot.getTag();
		LinearLayout backButton = (LinearLayout) titleRoot.findViewById((Integer)resIds.get("titleViewButtonBack"));
		backButton.setClickable(true);
		backButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				onBackPressed();
				
				Analytics.logEvent(Analytics.Event.clickBackOnPackageDetailPage.toString());
			}
		});
		TextView titleText = (TextView) titleRoot.findViewById((Integer)resIds.get("titleViewTextViewText"));
		titleText.setText(Strings.TITLE_PACKAGE_DETAIL);
		
		emojiGrid = contentLayout.emojiGrid;
		bannerImage = contentLayout.bannerImage;
		nameText = contentLayout.nameText;
		introText = contentLayout.introText;
		downloadButton = contentLayout.downloadButton;
		failedLayout = contentLayout.failedLayout;
		
		// Retry hides the failure view and reruns refreshView, which also starts the emoji lookup
		// again.
		failedLayout.button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				failedLayout.setVisibility(View.GONE);
				refreshView();
			}
		});

		downloadButton.setClickable(true);
		downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: login requirement, then network, then whether any
				// emojis have loaded; a download starts only when all three pass.
				if (MessageUtils.isLoginRequired()) {
					MessageUtils.showMessage(EmojiPackageDetail.this.activity, Strings.DOWNLOAD_NOT_ALLOWED);
					return;
				}
				if (!NetworkUtils.isNetworkAvailable(EmojiPackageDetail.this))
					MessageUtils.showMessage(EmojiPackageDetail.this, Strings.NETWORK_UNAVAILABLE);
				else {
					if (emojis.size() <= 0)
						return;
					
					// The loaded emojis are attached to the package before it is handed to
					// EventCenter, so the download carries the full emoji list.
					emojiPackage.setEmojis(emojis);
					EventCenter.getInstance().startDownload(emojiPackage);
					// The button switches at once to a disabled zero-progress state, so it cannot
					// be pressed again before the first DOWNLOADING event arrives.
					downloadButton.setProgressVisibility(1);
					downloadButton.setProgress(Strings.DOWNLOAD, 0);
					downloadButton.setEnabled(false);
					downloadButton.setTextColor(ColorResources.getColor("bqmm_download_button_text_color_download", -13186378));
					downloadButton.setBorderColor(ColorResources.getColor("bqmm_download_button_border_color_download", -4408132));
					downloadButton.setBackgroundColor(ColorResources.getColor("bqmm_download_button_background_color_download", Color.TRANSPARENT));
					
					BQMMEventParam params = new BQMMEventParam();
					params.setPackageId(emojiPackage.getGuid());
					Analytics.logEventWithParam(Analytics.Event.downloadPackageOnPackageDetailPage.toString(), params);
				}
			}
		});

		
		String copyrightText = "copyright " + '\u00A9' + " " + emojiPackage.getCopyright();
		contentLayout.copyrightText.setText(copyrightText);
		contentLayout.declarationView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent declarationIntent = new Intent(EmojiPackageDetail.this, ServiceDeclaration.class);
				showActivity(EmojiPackageDetail.this, declarationIntent);
			}
		});
		// The first refresh runs after every listener above is attached, so the retry and download
		// handlers are in place before content loads.
		refreshView();
	}
	
	/**
	 * Only events whose package guid equals this page's package change the button; events for
	 * other packages are ignored.
	 */
	private DownloadEventListener eventListener = new DownloadEventListener() {
		@Override
		public void onDownloadEvent(DownloadEvent event) {
			if (event.getPackage().getGuid().equals(emojiPackage.getGuid())) {
				if (event.state.equals(DownloadEvent.DownloadState.DOWNLOADING)) {
					downloadButton.setEnabled(false);
					downloadButton.setProgressVisibility(1);
					// The downloaded-to-total ratio is multiplied by 100 and rounded to a whole
					// percentage for the button label.
					float progress = event.getDownloaded() / event.getTotal();
					downloadButton.setProgress(Strings.DOWNLOADING, Math.round(progress * 100));
					downloadButton.setProgressColor(ColorResources.getColor("bqmm_emoji_package_detail_download_button_progress_color", 0));
					downloadButton.setProgressBackgroundColor(ColorResources.getColor("bqmm_emoji_package_detail_download_button_progress_background_color", 0));
				} else if (event.state.equals(DownloadEvent.DownloadState.DONE)) {
					downloadButton.setProgress(Strings.PROGRESS_DONE, 0);
					downloadButton.setLabel(Strings.DOWNLOADED);
					downloadButton.setTextColor(ColorResources.getColor("bqmm_download_button_text_color_downloaded", -4408132));
					downloadButton.setBorderColor(ColorResources.getColor("bqmm_download_button_border_color_downloaded", -4408132));
					downloadButton.setBackgroundColor(ColorResources.getColor("bqmm_download_button_background_color_downloaded", Color.WHITE));
					downloadButton.setProgressVisibility(0);
					downloadButton.setEnabled(false);
					// Recording the state on the package means a later refreshView takes the
					// downloaded branch of its switch.
					emojiPackage.setDownstate("1");
				} else if (event.state.equals(DownloadEvent.DownloadState.FAIL)) {
					// A failed download returns the button to its enabled download look, so the
					// user can press it again.
					downloadButton.setProgressVisibility(0);
					downloadButton.setLabel("下载");
					downloadButton.setTextColor(ColorResources.getColor("bqmm_download_button_text_color_download", -13186378));
					downloadButton.setBorderColor(ColorResources.getColor("bqmm_download_button_border_color_download", -4408132));
					downloadButton.setBackgroundColor(ColorResources.getColor("bqmm_download_button_background_color_download", Color.TRANSPARENT));
					downloadButton.setEnabled(true);
				}
			}
		}
	};
	
	private void refreshView() {
		// The banner is loaded through ImageLoader, with the named placeholder drawable given for
		// the image view.
		ImageLoader.with(bannerImage).placeholder("bqmm_ui_image_bg").load((Object) emojiPackage.getBanner());
		
		nameText.setText(emojiPackage.getName());
		introText.setText(emojiPackage.getIntro());

		// A package already held locally counts as downloaded, whatever state the Intent carried;
		// TextUtils.equals lets either guid be null without throwing.
		List<EmojiPackage> localPackages = EmojiPackageManager.getInstance().getPackages();
		for (EmojiPackage ep : localPackages) {
			if (TextUtils.equals(ep.getGuid(), emojiPackage.getGuid())) {
				emojiPackage.setDownstate("1");
				break;
			}
		}
		
		// Downstate codes: "1" is downloaded (disabled), "2" is downloading (disabled, progress
		// shown), "0" is not downloaded (enabled); any other value leaves the button untouched.
		switch (emojiPackage.getDownstate()) {
		case "1":
			downloadButton.setProgressVisibility(0);
			downloadButton.setEnabled(false);
			downloadButton.setTextColor(ColorResources.getColor("bqmm_download_button_text_color_downloaded", -4408132));
			downloadButton.setBorderColor(ColorResources.getColor("bqmm_download_button_border_color_downloaded", -4408132));
			downloadButton.setBackgroundColor(ColorResources.getColor("bqmm_download_button_background_color_downloaded", Color.TRANSPARENT));
			downloadButton.setLabel(Strings.DOWNLOADED);
			break;
		case "2": // downloading
			downloadButton.setProgressVisibility(1);
			downloadButton.setEnabled(false);
			downloadButton.setLabel(Strings.DOWNLOADING);
			break;
		case "0": // not downloaded
			downloadButton.setProgressVisibility(0);
			downloadButton.setEnabled(true);
			downloadButton.setTextColor(ColorResources.getColor("bqmm_download_button_text_color_download", -13186378));
			downloadButton.setBorderColor(ColorResources.getColor("bqmm_download_button_border_color_download", -4408132));
			downloadButton.setBackgroundColor(ColorResources.getColor("bqmm_download_button_background_color_download", Color.TRANSPARENT));
			downloadButton.setLabel(Strings.DOWNLOAD);
			break;
		}
		
		// Every refresh, including the one from the failure retry, fetches the emoji list again.
		loadEmojis();
	}
	
	private void loadEmojis() {
		// Looks up the package by guid through EmojiPackage.findByGUID, passing a
		// PackageDetailCallback built around this activity; emojis and showEmojiGrid are
		// package-visible, so that callback can reach them.
		EmojiPackage.findByGUID(this, emojiPackage.getGuid(), new PackageDetailCallback(this));
	}
	
	/*
	 * Fill the data and show the grid view.
	 */
	final void showEmojiGrid() {
		// Packages flagged by is_emoji get 5 columns and the rest get 4; showEmojiPopup recomputes
		// the same count to find a cell's column, so the two must stay in step.
		boolean isBigEmoji = emojiPackage.is_emoji();
		emojiGrid.setAdapter(new EmojiGridAdapter(emojis, this, isBigEmoji));
		if (isBigEmoji)
			emojiGrid.setNumColumns(5);
		else 
			emojiGrid.setNumColumns(4);
		emojiGrid.setVisibility(View.VISIBLE);
		emojiGrid.setGridListener(this);
		emojiGrid.setSelector(DrawableUtils.getSelector(this));
		// Returning true consumes the long press, so no item click fires after it.
		emojiGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showEmojiPopup(view, position);
				emojiGrid.setHighlightPosition(position);
				return true;
			}
		});
	}

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	private void showEmojiPopup(View view, int position) {
		//初始化popup的布局，并填充数据
		LinearLayout popupLayout = new LinearLayout(this);
		popupLayout.setGravity(Gravity.CENTER);
		popupLayout.setBackgroundDrawable(DrawableUtils.getDrawable("bqmm_pop_1.9.png", this));
		// Bottom padding is 15dp against 5dp on the other sides, which leaves extra room below the
		// preview inside the 9-patch background.
		popupLayout.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5), 
				DensityUtils.dip2px(5), DensityUtils.dip2px(15));
		// position indexes emojis directly, so it must be a valid index into that list.
		Emoji emoji = emojis.get(position);
		EmojiPreviewView preview = new EmojiPreviewView(this);
		preview.setWidth(DensityUtils.dip2px(90));
		preview.setHeight(DensityUtils.dip2px(40));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		preview.setLayoutParams(params);
		// The preview takes an array of entries, each a two-item array of the emoji code followed
		// by the string "2"; here it holds one entry.
		JSONArray content = new JSONArray();
		JSONArray emojiContent = new JSONArray();
		emojiContent.put(emoji.getEmoCode());
		emojiContent.put("2");
		content.put(emojiContent);
		preview.setContent(content);
		popupLayout.addView(preview);
		//设置popup，显示在长按的emoji上方
		popupWindow = new PopupWindow(
	            popupLayout,
	            DensityUtils.dip2px(120),
	            DensityUtils.dip2px(120));
		// Not focusable, so the window underneath keeps focus while the preview shows;
		// setOutsideTouchable lets touches outside its bounds reach the popup.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		// These are the screen coordinates of the cell's top-left corner; each placement below
		// subtracts the popup height from y so the popup sits directly above the cell.
		view.getLocationOnScreen(location);
		// Horizontal placement depends on the cell's column. The first column aligns the left
		// edges, the last column aligns the right edges, and anything else centres the popup. For example, a 120dp popup
		// centred over an 80dp cell starts 20dp left of the cell.
		int columns = emojiPackage.is_emoji() ? 5 : 4;
		if (position % columns == 0) {
			popupWindow.showAtLocation(view, 0, location[0], location[1] - popupWindow.getHeight());
		} else if (position % columns == columns - 1) {
			popupWindow.showAtLocation(view, 0, 
					location[0] - (popupWindow.getWidth() - view.getWidth()), 
					location[1] - popupWindow.getHeight());
		} else {
			popupWindow.showAtLocation(view, 0, 
					location[0] - (popupWindow.getWidth() - view.getWidth()) / 2, 
					location[1] - popupWindow.getHeight());
		}
		
		BQMMEventParam eventParams = new BQMMEventParam();
		eventParams.setPackageId(emojiPackage.getGuid());
		eventParams.setEmojiId(emoji.getGuid());
		Analytics.logEventWithParam(Analytics.Event.longPressEmojiOnPackageDetailPage.toString(), 
				eventParams);
	}

	/**
	 * Dismiss popup
	 */
	private void dismissPopup() {
		// The check covers the case before any preview exists; dismissing a popup that is already
		// closed does nothing.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	@Override
	public void onEmojiPreview(int position) {
		// A position of -1 ends the preview; any other value moves it to that cell, closing the
		// old popup before the field is overwritten by the new one.
		if (position == -1) {
			dismissPopup();
		} else {
			View emoji = emojiGrid.getChildAt(position);
			dismissPopup();
			showEmojiPopup(emoji, position);
		}
	}
}
