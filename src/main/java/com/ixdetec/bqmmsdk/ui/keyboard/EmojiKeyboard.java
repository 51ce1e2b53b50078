/*
 * Lists downloadable packages in a ViewPager, three rows per page, with a row of radio dots under
 * it. setPackages stores the list and posts an UpdateMessageRunnable to a main-thread handler.
 * When a message with what 74503 arrives, it carries a built page list to showPages, which makes
 * the dots and sets the adapter. Each row's DownloadButton is kept in rowButtons at its package's
 * index. A tap asks the server for the package's emojis, then starts the download and registers
 * the entry with DownloadStatusObservable. downloadListener observes that observable while the
 * view is attached. The static helpers indexOfPackage and showDownloadState map a guid back to its
 * row and redraw the row's button.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawableLoader;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.sdk.EmojiSdkReporter;
import com.ixdetec.bqmmsdk.utils.DownloadStatusObservable;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownloadManager;
import com.ixdetec.bqmmsdk.widget.DownloadButton;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.ApiCallback;
import com.ixdetec.sop.api.sdk.impl.EmoticonPackageApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Packages offered for download, three to a page with a dot per page; each row has its download
 * button, which follows the package's download.
 */
public class EmojiKeyboard extends LinearLayout {

	/**
	 * For example, 7 packages give pages of 3, 3 and 1 rows.
	 */
	private static final int ROWS_PER_PAGE = 3;

	/**
	 * Replaced by setPackages; after buildPages, package i matches rowButtons entry i.
	 */
	List<EmoticonPackage> emoticonPackages = new ArrayList<EmoticonPackage>();
	RadioButton[] pageIndicators;
	final Context context;
	private final ViewPager pager;
	private final RadioGroup indicatorRow;
	/**
	 * Filled by buildRow in package order and cleared at the start of each buildPages, so indexes
	 * match emoticonPackages.
	 */
	private final List<DownloadButton> rowButtons = new ArrayList<DownloadButton>();
	private final EmojiDownloadListener downloadListener = new EmojiDownloadListener(this);

	/**
	 * Bound to the main looper, so showPages runs on the UI thread whichever thread sends the
	 * message.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored; obj must be the list of page views.
			if (msg.what == 74503) {
				showPages((List<View>) msg.obj);
			}
		}
	};

	public EmojiKeyboard(Context context) {
		this(context, null);
	}

	public EmojiKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		pager = new ViewPager(context);
		// Gives the pager a unique id without an XML resource.
		pager.setId(View.generateViewId());
		// A height of 0 with weight 1 lets the pager take all height above the 16dp dot row.
		addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		indicatorRow = new RadioGroup(context);
		indicatorRow.setOrientation(HORIZONTAL);
		indicatorRow.setGravity(Gravity.CENTER);
		addView(indicatorRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(16)));
	}

	private int dp(float value) {
		// For example, 8dp at density 3 gives 24 px.
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}

	public void setPackages(List<EmoticonPackage> packages) {
		// A null list becomes an empty one, so later loops just see size 0.
		emoticonPackages = packages == null ? new ArrayList<EmoticonPackage>() : packages;
		// Posting defers the work to a later turn of the main thread, even when called from it.
		handler.post(createLoadTask());
	}

	Runnable createLoadTask() {
		return new UpdateMessageRunnable(this);
	}

	ViewPager.OnPageChangeListener createPageChangeListener() {
		return new PageSelectListener(this);
	}

	final List<View> buildPages() {
		// Without this, buttons from an earlier build would shift every index by the old count.
		rowButtons.clear();
		List<View> pages = new ArrayList<View>();
		LinearLayout page = null;
		for (int i = 0; i < emoticonPackages.size(); i++) {
			// Starts a new page every third package; i = 0 makes the first page, so page is never
			// null below.
			if (i % ROWS_PER_PAGE == 0) {
				page = new LinearLayout(context);
				page.setOrientation(VERTICAL);
				pages.add(page);
			}
			page.addView(buildRow(i), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		return pages;
	}

	private View buildRow(final int index) {
		EmoticonPackage emoticonPackage = emoticonPackages.get(index);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(8), 0, dp(8), 0);
		ImageView cover = new ImageView(context);
		// The cover is used first and the chat icon as a fallback; with neither, the row shows no
		// image.
		String image = emoticonPackage.getCover() != null ? emoticonPackage.getCover() : emoticonPackage.getChatIcon();
		if (image != null) {
			Glide.with(context).load(image).into(cover);
		}
		row.addView(cover, new LayoutParams(dp(40), dp(40)));
		TextView name = new TextView(context);
		name.setText(emoticonPackage.getName());
		name.setTextColor(Color.parseColor("#333333"));
		name.setPadding(dp(8), 0, dp(8), 0);
		row.addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		DownloadButton button = new DownloadButton(context);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling at once and showing indeterminate progress (-1) keeps a second tap
				// from sending a second request while the first waits.
				v.setEnabled(false);
				((DownloadButton) v).setProgress(ResourceHolder.strings.downloading, -1);
				requestPackage(index);
			}
		});
		// The button must be in rowButtons before the next call, which looks it up by index to
		// show its starting state.
		rowButtons.add(button);
		showDownloadState(this, index, null, false, -1);
		row.addView(button, new LayoutParams(dp(64), dp(28)));
		return row;
	}

	final void showPages(List<View> pages) {
		// The dots are rebuilt on every call; an empty page list leaves no dots and none checked.
		pageIndicators = new RadioButton[pages.size()];
		indicatorRow.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			RadioButton point = new RadioButton(context);
			point.setButtonDrawable(null);
			point.setBackgroundDrawable(BqmmDrawableLoader.createPointSelector(context));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(dp(6), dp(6));
			params.leftMargin = dp(6);
			indicatorRow.addView(point, params);
			pageIndicators[i] = point;
		}
		pager.setAdapter(new ViewListPagerAdapter(this, pages));
		pager.setOnPageChangeListener(createPageChangeListener());
		if (pages.size() > 0) {
			pageIndicators[0].setChecked(true);
		}
	}

	/**
	 * Reads the package's emojis, then downloads it.
	 */
	void requestPackage(final int index) {
		final EmoticonPackage emoticonPackage = emoticonPackages.get(index);
		EmoticonPackageApi api = (EmoticonPackageApi) EmojiSdkReporter.getInstance().getApi(EmoticonPackageApi.class.getName());
		api.getPackageEmojis(emoticonPackage.getGuid(), EmojiSdkReporter.getAppId(), EmojiSdkReporter.getAppSecret(),
				EmojiSdkReporter.getUserId(), new ApiCallback<EmoticonPackage>() {
					@Override
					public void onResponse(ApiResponseObject<EmoticonPackage> response) {
						// A non-zero error code puts the row back to its normal state so the user
						// can tap again.
						if (response.getErrorCode().intValue() != 0) {
							KJLoger.debug("errorcode=" + response.getErrorCode() + " when getPackageEmoticion");
							showDownloadState(EmojiKeyboard.this, index, null, false, -1);
							return;
						}
						// The server's emojis are copied onto the listed package object, which
						// then goes into the entry.
						emoticonPackage.setEmoticions(response.getData().getEmoticions());
						EmojiDownEntry entry = new EmojiDownEntry();
						entry.setEmoticonPackage(emoticonPackage);
						entry.setName(emoticonPackage.getName());
						entry.setProgress(0.0f);
						// One plus two per emoji; for example, 10 emojis give 21.
						entry.setTotal_size(1 + emoticonPackage.getEmoticions().size() * 2);
						entry.status = EmojiDownEntry.DownLoadStatus.DOWNLOADING;
						entry.setIsDefaultPackage("1");
						EmojiDownloadManager.getInstance().startDownload(context, entry);
						DownloadStatusObservable.getInstance().addDownloadEntry(entry);
					}

					@Override
					public void onError(Throwable throwable) {
						showDownloadState(EmojiKeyboard.this, index, null, false, -1);
					}
				});
	}

	/**
	 * The index of the package with this guid, or -1.
	 */
	static int indexOfPackage(EmojiKeyboard keyboard, String guid) {
		for (int i = 0; i < keyboard.emoticonPackages.size(); i++) {
			// Packages without a guid are skipped, and the first match wins.
			if (keyboard.emoticonPackages.get(i).getGuid() != null && keyboard.emoticonPackages.get(i).getGuid().equals(guid)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shows a package's download state on its row: the progress while downloading, else
	 * downloaded or not.
	 */
	static void showDownloadState(EmojiKeyboard keyboard, int index, EmojiDownEntry entry, boolean downloading, float progress) {
		// Does nothing for -1 from indexOfPackage or for a row not yet built.
		if (index < 0 || index >= keyboard.rowButtons.size()) {
			return;
		}
		DownloadButton button = keyboard.rowButtons.get(index);
		if (downloading) {
			button.setEnabled(false);
			// The progress is scaled by 100 and rounded, so 0.426 shows as 43.
			button.setProgress(ResourceHolder.strings.downloading, Math.round(progress * 100));
		} else if ("1".equals(keyboard.emoticonPackages.get(index).getDownstate())) {
			button.reset();
			button.setLabel(ResourceHolder.strings.downloaded);
			button.setEnabled(false);
		} else {
			button.reset();
			button.setLabel(ResourceHolder.strings.download);
			button.setEnabled(true);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Observes download changes only while attached, so a detached keyboard gets no updates.
		DownloadStatusObservable.getInstance().addObserver(downloadListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before super so no update reaches the view after it leaves the window.
		DownloadStatusObservable.getInstance().deleteObserver(downloadListener);
		super.onDetachedFromWindow();
	}
}
